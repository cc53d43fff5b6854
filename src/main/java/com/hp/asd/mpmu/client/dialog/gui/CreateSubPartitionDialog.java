/*
 * Asks for the name of a new sub-partition in a single text field, prefilled with a default from
 * resources, and returns it under "subPartitionName". The field is created in getDialogControls
 * and read at index 1 by verifyInput and getReturnParameters.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JTextField;

public class CreateSubPartitionDialog extends SmartOptionPaneDialog {

	private Object[] m_DialogControls;

	public CreateSubPartitionDialog(Frame owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("logical32.gif"));
	}
	
	public CreateSubPartitionDialog(Dialog owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("logical32.gif"));
	}
	
	protected Object[] getDialogControls() {
		m_DialogControls = new Object[2];
		m_DialogControls[0] = MPMU_Client.getResourceString("Dialogs.CreateSubPartition.Name");
		m_DialogControls[1] = new JTextField(MPMU_Client.getResourceString("Dialogs.CreateSubPartition.Name.Default"));
		return m_DialogControls;
	}
	
	protected String getHelpIDResourceString() {
		return "Dialogs.CreateSubPartition.HelpID";
	}
	
	public HashMap getReturnParameters() {
		HashMap map = new HashMap();
		// Returns the text untrimmed, so " data " keeps its spaces even though the check trims.
		String inputVal = ((JTextField)m_DialogControls[1]).getText();
		map.put("subPartitionName", inputVal);
		return map;
	}
	
	protected boolean verifyInput() {
		String inputVal = ((JTextField)m_DialogControls[1]).getText();
		// Blank text, or more than 19 characters after trimming, shows the InvalidName warning and
		// refocuses the field; for example a 20-letter name is refused.
		if (inputVal.trim().length() == 0 || inputVal.trim().length() > 19) {
			DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.CreateSubPartition.Error.InvalidName"), this.getTitle());
			((JTextField)m_DialogControls[1]).requestFocus();
			return false;
		}
		else
			return true;
	}
	
}
