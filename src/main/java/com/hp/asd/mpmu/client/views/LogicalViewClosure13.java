package com.hp.asd.mpmu.client.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LogicalViewClosure13 extends MouseAdapter
{
	private final LogicalView logicalView;
	
	LogicalViewClosure13(LogicalView logicalView)
	{
		this.logicalView = logicalView;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if((e.getModifiers() & MouseEvent.BUTTON1_MASK)
				!=  MouseEvent.BUTTON1_MASK)
			return;
		logicalView.scrollDown();
		logicalView.TimerDown.start();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if((e.getModifiers() & MouseEvent.BUTTON1_MASK)
				!=  MouseEvent.BUTTON1_MASK)
			return;
		logicalView.TimerDown.stop();
	}
}
