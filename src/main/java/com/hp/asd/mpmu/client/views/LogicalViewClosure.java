package com.hp.asd.mpmu.client.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LogicalViewClosure extends MouseAdapter
{
	private final LogicalView logicalView;
	
	LogicalViewClosure(LogicalView logicalView)
	{
		this.logicalView = logicalView;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		logicalView.ClearAll();
	}
}
