/*
 * Asks for a memory size in one text field, checks that it is a non-negative integer, and returns
 * it under the key "size". getDialogControls builds the label and field into m_DialogControls.
 * verifyInput and getReturnParameters then read the field by index, so getDialogControls must have
 * run first.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JTextField;

public class AssignMemoryDialog extends SmartOptionPaneDialog {

	private Object[] m_DialogControls;

	public AssignMemoryDialog(Frame owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("systems32.gif"));
	}

	public AssignMemoryDialog(Dialog owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("systems32.gif"));
	}

	protected String getHelpIDResourceString() {
		return "Dialogs.AssignMemory.HelpID";
	}

	protected Object[] getDialogControls() {
		m_DialogControls = new Object[2];
		m_DialogControls[0] = MPMU_Client
				.getResourceString("Dialogs.AssignMemory.SizeText");
		m_DialogControls[1] = new JTextField();
		return m_DialogControls;
	}

	/**
	 * Parses the text again, so it throws NumberFormatException unless the text is an integer; for
	 * example "512" yields Integer 512.
	 */
	public HashMap getReturnParameters() {
		HashMap map = new HashMap();
		map.put("size", Integer.valueOf(((JTextField) m_DialogControls[1])
				.getText()));
		return map;
	}

	/**
	 * Accepts 0 and any positive int. Input such as "-1", "abc" or "" shows the InvalidSize
	 * warning and puts focus back on the field. Numbers larger than Integer.MAX_VALUE fail to
	 * parse and take the same path.
	 */
	protected boolean verifyInput() {
		try {
			int size = Integer.valueOf(((JTextField) m_DialogControls[1]).getText()).intValue();
			if (size >= 0)
				return true;
			else
				DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.AssignMemory.Error.InvalidSize"), getTitle());
				((JTextField)m_DialogControls[1]).requestFocus();
				return false;
		} catch (NumberFormatException e) {
			DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.AssignMemory.Error.InvalidSize"), getTitle());
			((JTextField)m_DialogControls[1]).requestFocus();
			return false;
		}
	}

}
