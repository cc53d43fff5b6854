/*
 * Builds a firmware dialog from two checkbox-plus-field pairs: one picks the PMU server address,
 * the other the default module file name. Controls are made in getDialogControls and kept in
 * m_DialogControls in a fixed order, which verifyInput and getReturnParameters read back by index,
 * so getDialogControls must run before either. Starting state and the text restored on checking
 * come from the isServerPmu, serverAddress and fileName parameters, and the chosen values are
 * written back under the same keys.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MarvelUtils;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class FirmwareDialog
	extends SmartOptionPaneDialog {
	/**
	 * In order: server checkbox, address label, address field, default checkbox, module label,
	 * module field; indices 0, 2, 3 and 5 are cast back to these control types elsewhere.
	 */
	private Object[] 		m_DialogControls;

	public FirmwareDialog(Frame parentFrame, String title) {
		super(parentFrame, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("host32.gif"));
	}
	
	public FirmwareDialog(Dialog parentFrame, String title) {
		super(parentFrame, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("host32.gif"));
	}
	
	protected String getHelpIDResourceString()
	{
		return "Dialogs.Firmware.HelpID";
	}
	
	protected Object[] getDialogControls()
	{
		// A new array on each call, so controls from an earlier call are dropped.
		m_DialogControls		= new Object[6];
		
		final JCheckBox useServerCkBox = new JCheckBox(MPMU_Client.getResourceString("Dialogs.Firmware.UsePMUServer"),true);
		final JTextField addressText = new SmartTraversableTextField();
		// The true passed to the constructor is overridden here; isServerPmu alone decides the
		// first state.
		if (getParameterAsBoolean("isServerPmu"))
		{
			useServerCkBox.setSelected(true);
			addressText.setEditable(false);
			addressText.setText(getParameterAsString("serverAddress"));
		}
		else
		{
			useServerCkBox.setSelected(false);
			addressText.setEditable(true);
			addressText.setText("");
		}
		useServerCkBox.setEnabled(getParameterAsBoolean("pmuOptionEnabled"));
	
		final JCheckBox useDefault = new JCheckBox(MPMU_Client.getResourceString("Dialogs.Firmware.UseDefault"),true);
		final JTextField moduleText = new SmartTraversableTextField();
		
		// Keyed on isServerPmu too, not a separate flag, so both pairs start in step.
		if (getParameterAsBoolean("isServerPmu"))
		{
			useDefault.setSelected(true);
			moduleText.setEditable(false);
			moduleText.setText(getParameterAsString("fileName"));
		}
		else
		{
			useDefault.setSelected(false);
			moduleText.setEditable(true);
			moduleText.setText("");
		}
		
		useServerCkBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					addressText.setEditable(false);
					addressText.setText(getParameterAsString("serverAddress"));
					// setSelected fires useDefault's own listener when its state changes, so
					// unchecking the server box also unlocks and clears the module field.
					useDefault.setSelected(true);
				}
				else
				{
					addressText.setEditable(true);
					addressText.setText("");
					useDefault.setSelected(false);
				}
			}
		});
		
		useDefault.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					moduleText.setEditable(false);
					moduleText.setText(getParameterAsString("fileName"));
				}
				else
				{
					moduleText.setEditable(true);
					moduleText.setText("");
				}
			}
		});

		m_DialogControls[0] = useServerCkBox;
	
		m_DialogControls[1] = MPMU_Client.getResourceString("Dialogs.Firmware.TFTPAddressText");
		m_DialogControls[2]	= addressText;
		m_DialogControls[3] = useDefault;
		m_DialogControls[4] = MPMU_Client.getResourceString("Dialogs.Firmware.ModuleName");
		m_DialogControls[5]	= moduleText;		

		return m_DialogControls;
	}
	

	public HashMap getReturnParameters()
	{
		// Field text is stored even while locked, so a server choice stores the filled-in
		// serverAddress and fileName.
		setParameter("isServerPmu", ((JCheckBox)this.m_DialogControls[0]).isSelected());
		setParameter("serverAddress", ((JTextField)this.m_DialogControls[2]).getText());
		setParameter("fileName", ((JTextField)this.m_DialogControls[5]).getText());
		return null;
	} 
	
	protected boolean verifyInput()
	{
		JTextField ipAddress;
		JTextField file;

		ipAddress = (JTextField)m_DialogControls[2];
		file = (JTextField)m_DialogControls[5];

		// The address is checked only when typed by hand; a locked, parameter-filled address is
		// not validated.
		if(!((JCheckBox)this.m_DialogControls[0]).isSelected()) { 
			if(!MarvelUtils.isValidIpAddress(ipAddress.getText())) {
				DialogUtils.showWarning(
						this, 
						MPMU_Client.getResourceString("Dialogs.Firmware.Error.InvalidIP"),
						getTitle());
				ipAddress.requestFocus();
				return false;
			}
		}
		
		if(!((JCheckBox)this.m_DialogControls[3]).isSelected()) { 
			String text=file.getText();
			// Trimmed length must be 1 to 127: a blank "   " trims to 0 and fails, as does a
			// 128-character name.
			if(text.trim().length()==0||text.trim().length()>127) {
				DialogUtils.showWarning(
						this, 
						MPMU_Client.getResourceString("Dialogs.Firmware.InvalidModuleName"),
						getTitle());
				file.requestFocus();
				return false;
			}
		}
		return true;
	}
}
