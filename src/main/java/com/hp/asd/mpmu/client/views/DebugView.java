/*
 * Shows debug text in a scrolling text area painted with the client background colour. It also
 * echoes text to standard error: the static Debug only prints there, while putMessage prints there
 * and appends to the area.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Debug view behavior
 */

public class DebugView extends BaseView
{
	private JTextArea debug = new JTextArea();
	private JScrollPane debugView = new JScrollPane(debug);

	public DebugView(MainWindow mainWindow)
	{
		super(mainWindow);

		debug.setBackground(MPMU_Client.ColorBG);
	}

	@Override
	public Component getView()
	{
		return debugView;
	}
	
	/**
	 * Prints only to standard error and never touches the text area, so it can be called without a
	 * view instance.
	 */
	public static synchronized void Debug(String message, Throwable throwable) {
		System.err.println(message);
		if (throwable != null)
			throwable.printStackTrace();
	}
	
	/**
	 * Each message is appended with a trailing newline so every call occupies its own line in the
	 * area.
	 */
	public void putMessage(String message) {
		System.err.println(message);
		debug.append(message + "\n");
	}
}
