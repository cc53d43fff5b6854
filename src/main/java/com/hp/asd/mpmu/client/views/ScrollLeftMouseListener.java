/*
 * Scrolls the logical view left while the left button is held. A press calls scrollLeft once
 * straight away and starts TimerLeft, and a left-button release stops TimerLeft. Other buttons are
 * ignored.
 */
package com.hp.asd.mpmu.client.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScrollLeftMouseListener extends MouseAdapter
{
	private final LogicalView logicalView;
	
	ScrollLeftMouseListener(LogicalView logicalView)
	{
		this.logicalView = logicalView;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if((e.getModifiers() & MouseEvent.BUTTON1_MASK)
				!=  MouseEvent.BUTTON1_MASK)
			return;
		logicalView.scrollLeft();
		logicalView.TimerLeft.start();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if((e.getModifiers() & MouseEvent.BUTTON1_MASK)
				!=  MouseEvent.BUTTON1_MASK)
			return;
		logicalView.TimerLeft.stop();
	}
}
