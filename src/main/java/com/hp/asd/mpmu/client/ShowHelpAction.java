/*
 * Swing action that, when performed, makes the help broker given to its constructor display its
 * help window, whatever the triggering event.
 */
package com.hp.asd.mpmu.client;

import java.awt.event.ActionEvent;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;

/**
 * Action class to show the help.
 */
class ShowHelpAction extends AbstractAction 
{
	private final MainWindow mainWindow;

	private final HelpBroker helpBroker;
	
	ShowHelpAction(MainWindow mainWindow, HelpBroker helpBroker)
	{
		this.mainWindow = mainWindow;
		this.helpBroker = helpBroker;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		helpBroker.setDisplayed(true);
	}
}
