/*
 * On any mouse press, whatever the button, calls ClearAll on the logical view.
 */
package com.hp.asd.mpmu.client.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClearSelectionMouseListener extends MouseAdapter
{
	private final LogicalView logicalView;
	
	ClearSelectionMouseListener(LogicalView logicalView)
	{
		this.logicalView = logicalView;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		logicalView.ClearAll();
	}
}
