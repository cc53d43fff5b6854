/*
 * Asks the user for one date through an option-pane dialog whose controls are a resource-string
 * label and a date picker. getDialogControls builds and stores those controls, and verifyInput and
 * getReturnParameters read the picker back from index 1, so it must run before either of them.
 * verifyInput turns down any date after the current moment, and the chosen date is returned under
 * the key "date" as year-month-day text.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.dialog.DatePeeker;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DateInputDialog extends SmartOptionPaneDialog {

	private Object[] m_DialogControls;
	/**
	 * Pattern for the returned text: four-digit year, then two-digit month and day, separated by
	 * hyphens.
	 */
	private String m_DateFormat = "yyyy-MM-dd";

	public DateInputDialog(Frame owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("host32.gif"));
	}
	
	public DateInputDialog(Dialog owner, String title) {
		super(owner, title);
		super.getOptionPane().setIcon(ImageManager.GetIcon("host32.gif"));
	}
	
	protected Object[] getDialogControls() {
		DatePeeker dp = new DatePeeker();
		dp.setFutureDateAllowed(false);
		((FlowLayout)dp.getLayout()).setVgap(0);
		((FlowLayout)dp.getLayout()).setHgap(1);
		// Each call builds a new array and a new picker, so later reads see only the newest
		// picker.
		m_DialogControls = new Object[2];
		m_DialogControls[0] = MPMU_Client.getResourceString("Dialogs.DateInput.InputText");
		m_DialogControls[1] = dp;
		return m_DialogControls;
	}
	
	public HashMap getReturnParameters() {
		HashMap map = new HashMap();
		DatePeeker dp = (DatePeeker)m_DialogControls[1];
		Date date = dp.getCalendar().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(m_DateFormat);
		map.put("date", dateFormat.format(date));
		return map;
	}
	
	protected boolean verifyInput() {
		DatePeeker dp = (DatePeeker)m_DialogControls[1];
		Date date = dp.getCalendar().getTime();
		// Compares against the current moment including time of day, so a picker whose calendar
		// holds a later hour today also counts as future.
		if (!dp.isFutureDateAllowed() && date.after(new Date())) {
			DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.DateInput.Error.Future"), this.getTitle());
			((DatePeeker)m_DialogControls[1]).requestFocus();
			return false;
		}
		else
			return true;
	}
	
}
