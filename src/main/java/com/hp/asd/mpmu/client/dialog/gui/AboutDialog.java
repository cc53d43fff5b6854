/*
 * Shows a one-button, non-resizable about box whose message is the text from Version.about(), with
 * a plain message type and the hp.gif icon. Both constructors call prepareDialog once the
 * superclass constructor has run. getDialogControls supplies the message, and getOptions replaces
 * the default buttons with a single OK.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;
import com.hp.asd.mpmu.util.Version;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class AboutDialog extends SmartOptionPaneDialog {

	private Object[] m_DialogControls;

	public AboutDialog(Frame owner, String title) {
		super(owner, title);
		prepareDialog();
	}
	
	public AboutDialog(Dialog owner, String title) {
		super(owner, title);
		prepareDialog();
	}
	
	/**
	 * If Version.about() throws, the message becomes a fixed greeting followed by the exception's
	 * message, so the dialog still has text to show.
	 */
	protected Object[] getDialogControls() {
		String about;
		m_DialogControls = new Object[1];
		try {
			about = Version.about();
		}
		catch (Exception e) {
			about = "Hello, Alex Sample!\n" +
				    " We got your exception:\n" + 
				    e.getMessage();
		}
		m_DialogControls[0] = about;
		return m_DialogControls;
	}
	
	/**
	 * this dialog must return button Ok instead of default two buttons - Ok & Cancel
	 */
	protected Object[] getOptions() {
		JButton btnOK = new JButton("OK");
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Only hides the dialog; it is not disposed here.
				setVisible(false);		}
		});
		return new Object[] { btnOK } ;
	}

	private void prepareDialog() {
		super.getOptionPane().setMessageType(JOptionPane.PLAIN_MESSAGE);
		super.getOptionPane().setIcon(ImageManager.GetIcon("hp.gif"));
		this.setResizable(false);
	}
	
}
