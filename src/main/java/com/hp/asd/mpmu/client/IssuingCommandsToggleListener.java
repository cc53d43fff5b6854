package com.hp.asd.mpmu.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse listener that toggles issuing commands in the main window
 * whenever the user presses the mouse.
 */
class IssuingCommandsToggleListener extends MouseAdapter
{
	private final MainWindow mainWindow;
	
	IssuingCommandsToggleListener(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}	
	
	/**
	 * Any mouse button toggles, because no modifier mask is checked here as the scroll listeners
	 * check it.
	 */
	public void mousePressed(MouseEvent e) 
	{
		// The session's current state decides the direction, so each press reverses the previous
		// one.
		if (mainWindow.m_MarvelSession.isIssuingCommands()) 
			mainWindow.endIssuingCommands();
		else
			mainWindow.beginIssuingCommands();
	}
}
