package com.hp.asd.mpmu.client.dialog.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

class DialogUtils {
	
	/**
	 * Displays message window error box with error message and title;
	 * 
	 * @param parent parent component
	 * @param message error message
	 * @param title window title
	 */
	public static void showWarning(Component parent, String message, String title) {
		JOptionPane.showMessageDialog(parent, message, title,
								JOptionPane.ERROR_MESSAGE);
	}
}
