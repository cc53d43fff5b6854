/*
 * On a left-button press, sets the logical view's XShift and YShift back to zero and then calls
 * onScrollCPUs. Presses of other buttons are ignored.
 */
package com.hp.asd.mpmu.client.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RewindMouseListener extends MouseAdapter
{
	private final LogicalView logicalView;
	
	RewindMouseListener(LogicalView logicalView)
	{
		this.logicalView = logicalView;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if((e.getModifiers() & MouseEvent.BUTTON1_MASK)
				!=  MouseEvent.BUTTON1_MASK)
			return;
		logicalView.YShift = 0;
		logicalView.XShift = 0;
		logicalView.onScrollCPUs();
	}
}
