/*
 * Shows a fixed message with OK and Cancel buttons; the caller picks the icon style through one of
 * the five message-type constants. Each constructor stores the message, validates the type and
 * then calls prepareDialog. getDialogControls later hands the stored message back as the only
 * content.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JOptionPane;

public class ConfirmationDialog extends SmartOptionPaneDialog {

	/**
	 * These constants equal the JOptionPane message types, so they can be passed straight to
	 * setMessageType.
	 */
	public static final int ERROR = JOptionPane.ERROR_MESSAGE;
	public static final int WARNING = JOptionPane.WARNING_MESSAGE;
	public static final int INFORMATION = JOptionPane.INFORMATION_MESSAGE;
	public static final int PLAIN = JOptionPane.PLAIN_MESSAGE;
	public static final int QUESTION = JOptionPane.QUESTION_MESSAGE;
	
	private Object[] m_DialogControls;
	private String m_Message;
	private int m_DialogType;

	public ConfirmationDialog(Frame owner, String title, String message, int type) {
		super(owner, title);
		this.m_Message = message;
		this.setResizable(false);
		// Any other int, for example 42, throws RuntimeException after the superclass constructor
		// has already run.
		if(isValidType(type)) {
			this.m_DialogType = type;
			prepareDialog();
		}
		else {
			throw new RuntimeException("The type must be one of following: InformationDialog.ERROR, InformationDialog.WARNING," +
					" InformationDialog.INFORMATION, InformationDialog.PLAIN, InformationDialog.QUESTION");
		}
	}

	public ConfirmationDialog(Dialog owner, String title, String message, int type) {
		super(owner, title);
		this.m_Message = message;
		this.setResizable(false);
		if(isValidType(type)) {
			this.m_DialogType = type;
			prepareDialog();
		}
		else {
			throw new RuntimeException("The type must be one of following: InformationDialog.ERROR, InformationDialog.WARNING," +
					" InformationDialog.INFORMATION, InformationDialog.PLAIN, InformationDialog.QUESTION");
		}
	}

	private boolean isValidType(int type) {
		if (type == ERROR  ||
			type == WARNING  ||
			type == INFORMATION  ||
			type == PLAIN  ||
			type == QUESTION )
			return true;
		else 
			return false;
	}
	
	/**
	 * Builds a fresh one-element array on each call, holding the message given to the constructor.
	 */
	protected Object[] getDialogControls() {
		m_DialogControls = new Object[1];
		m_DialogControls[0] = m_Message;
		return m_DialogControls;
	}

	private void prepareDialog() {
		super.getOptionPane().setMessageType(m_DialogType);
		super.getOptionPane().setOptionType(JOptionPane.OK_CANCEL_OPTION);
	}

}
