/*
 * Shows one message with a single OK button, in one of five JOptionPane message styles. Both
 * constructors store the message, reject any other type with a RuntimeException, and then set up
 * the option pane. getDialogControls hands the message to the base class as the only control.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class InformationDialog
	extends SmartOptionPaneDialog
{
	/**
	 * These equal the JOptionPane message constants, so callers may pass either form.
	 */
	public static final int ERROR			= JOptionPane.ERROR_MESSAGE;
	public static final int WARNING			= JOptionPane.WARNING_MESSAGE;
	public static final int INFORMATION		= JOptionPane.INFORMATION_MESSAGE;
	public static final int PLAIN			= JOptionPane.PLAIN_MESSAGE;
	public static final int QUESTION		= JOptionPane.QUESTION_MESSAGE;
	
	private Object[] 		m_DialogControls;
	private String			m_Message;
	private int				m_DialogType;
	
	public InformationDialog(Frame parentFrame, String title, String message, int dialogType) {
		super(parentFrame, title);
		m_Message = message;
		setResizable(false);
		if (isValidType(dialogType))
		{
			m_DialogType = dialogType;
			prepareDialog();
		}
		else
		{
			// The check runs after the superclass constructor, so the dialog object already exists
			// when this is thrown.
			throw new RuntimeException("The type must be one of following: InformationDialog.ERROR, InformationDialog.WARNING, InformationDialog.INFORMATION, InformationDialog.PLAIN, InformationDialog.QUESTION");
		}
	}
	public InformationDialog(Dialog parentFrame, String title, String message, int dialogType) {
		super(parentFrame, title);
		m_Message = message;
		setResizable(false);
		if (isValidType(dialogType))
		{
			m_DialogType = dialogType;
			prepareDialog();
		}
		else
		{
			throw new RuntimeException("The type must be one of following: InformationDialog.ERROR, InformationDialog.WARNING, InformationDialog.INFORMATION, InformationDialog.PLAIN, InformationDialog.QUESTION");
		}
	}
	
	private boolean isValidType(int type)
	{
		if (type == ERROR ||
				type == WARNING ||
				type == INFORMATION ||
				type == PLAIN || 
				type == QUESTION)
				return true;
		else
			return false;
	}
	
	protected Object[] getDialogControls()
	{
		m_DialogControls		= new Object[1];
		m_DialogControls[0]		= m_Message;
		return m_DialogControls;
	}
	
	private void prepareDialog()
	{
		super.getOptionPane().setMessageType(m_DialogType);
		super.getOptionPane().setOptionType(JOptionPane.DEFAULT_OPTION);
		// setOptions below replaces the pane's default buttons, so this is the only button, and it
		// simply hides the dialog.
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				setVisible(false);
			}
		});
		
		Object[] options = new Object[1];
		options[0] = okButton;
		
		super.getOptionPane().setOptions(options);
	}
}
