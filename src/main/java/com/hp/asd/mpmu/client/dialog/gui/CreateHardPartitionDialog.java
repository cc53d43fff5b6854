/*
 * Collects the settings for a new hard partition: a name, a maximum CPU count and a striping
 * choice, optionally prefilled from parameters held by the dialog. getDialogControls lays out
 * label/control pairs in an eight-slot array. verifyInput and getReturnParameters read the fields
 * and the combo box back by fixed index (1, 3, 7), so that layout and these indexes must change
 * together. The result map holds the name, the CPU count and two codes built from fixed prefixes.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.MarvelDefines;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class CreateHardPartitionDialog extends SmartOptionPaneDialog {

	private Object[] m_DialogControls;

	public CreateHardPartitionDialog(Frame owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("logical32.gif"));
	}
	
	public CreateHardPartitionDialog(Dialog owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("logical32.gif"));
	}
	
	protected String getHelpIDResourceString() {
		return "Dialogs.CreateHardPartition.HelpID";
	}
	
	protected Object[] getDialogControls() {
		// mDefines maps the codes "sp0" and "sp1" to the display text of the two striping choices.
		MarvelDefines mDefines = MainWindow.getMDefines();
		int i = 0;
		m_DialogControls = new Object[8];
		m_DialogControls[i++] = MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Name");
		// A "hardPartitionName" parameter, when present, replaces the default name taken from
		// resources.
		String hardPartitionName =
			(hasParameter("hardPartitionName")) ?
			getParameterAsString("hardPartitionName") :
			MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Name.Default");
			m_DialogControls[i++] = new JTextField(hardPartitionName);
		m_DialogControls[i++] = MPMU_Client.getResourceString("Dialogs.CreateHardPartition.MaxCPU");
		// The CPU count parameter is turned into text by string concatenation, so 8 becomes "8".
		String maximumProcessors =
			(hasParameter("maximumCPUs")) ?
			"" + getParameterAsInteger("maximumCPUs") :
			MPMU_Client.getResourceString("Dialogs.CreateHardPartition.MaxCPU.Default");
			m_DialogControls[i++] = new JTextField(maximumProcessors);
		
		@SuppressWarnings("unused")
		JComboBox subPartitionType = new JComboBox();
		// slots 4 and 5 stay empty
		i += 2;
		m_DialogControls[i++] = MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Striping");
		JComboBox  striping = new JComboBox();
		// Items are added in code order, so the selected index 0 or 1 rebuilds the same code in
		// getReturnParameters.
		striping.addItem(mDefines.getDefineString("sp0"));
		striping.addItem(mDefines.getDefineString("sp1"));
		m_DialogControls[i++] = striping;
		return m_DialogControls;
	}
	
	public HashMap getReturnParameters() {
		HashMap map = new HashMap();
		String name = ((JTextField)m_DialogControls[1]).getText();
		int maximumProcessors = Integer.valueOf(((JTextField)m_DialogControls[3]).getText()).intValue();
		// The sub-partition type is always reported as "su1", whatever the dialog shows.
		int subPartitionType = 1;
		// For example, choosing the second striping item gives index 1 and the value "sp1".
		int striping = ((JComboBox)m_DialogControls[7]).getSelectedIndex();
		map.put("hardPartitionName", name);
		map.put("maximumCPUs", Integer.valueOf(maximumProcessors));
		map.put("subPartitionType", "su" + subPartitionType);
		map.put("striping", "sp" + striping);
		return map;
	}
	
	protected boolean verifyInput() {
		String inputVal = ((JTextField)m_DialogControls[1]).getText();
		// The name must be 1 to 19 characters once trimmed, so "   " fails. getReturnParameters
		// still returns the untrimmed text.
		if (inputVal.trim().length() == 0 || inputVal.trim().length() > 19) {
			DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Error.InvalidName"), this.getTitle());
			((JTextField)m_DialogControls[1]).requestFocus();
			return false;
		}
		else {
			try{
				int maximumProcessors = Integer.valueOf(((JTextField)m_DialogControls[3]).getText()).intValue();
				// Accepts 0 through 255. Values such as 256, -1 or non-numeric text show the
				// InvalidCPUNumber warning and move focus back to the CPU field.
				if (maximumProcessors >= 0 && maximumProcessors <= 255)
					return true;
				else
					DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Error.InvalidCPUNumber"), this.getTitle());
				((JTextField)m_DialogControls[3]).requestFocus();
				return false;
			} catch (NumberFormatException e) {
				DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.CreateHardPartition.Error.InvalidCPUNumber"), this.getTitle());
				((JTextField)m_DialogControls[3]).requestFocus();
				return false;
			}
		}
	}
	
}
