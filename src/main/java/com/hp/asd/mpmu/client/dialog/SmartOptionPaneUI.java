package com.hp.asd.mpmu.client.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * 
 * This UI is needed because normal JOptionPanes automatically close the dialog
 * when the user clicks on any of the buttons. For Cancel you do want the dialog
 * to close. But for Help, you definitely don't want it to close.
 */
public class SmartOptionPaneUI extends BasicOptionPaneUI {

	/**
	 * During OK and Cancel processing, we close the dialog so that control
	 * returns to the logic commanding the dialog. For Help processing, we don't
	 * do anything here.
	 */
	protected ActionListener createButtonActionListener(int buttonIndex) {
		// Every button, OK and Cancel included, gets this listener in place of the basic one that
		// closes the pane.
		return new HelpingButtonListener(buttonIndex);
	}

	protected class HelpingButtonListener implements ActionListener {
		protected int buttonIndex;

		public static final int OK_INDEX = 0;
		public static final int CANCEL_INDEX = 1;
		public static final int HELP_INDEX = 2;

		public HelpingButtonListener(int buttonIndex) {
			this.buttonIndex = buttonIndex;
		}

		/**
		 * buttonIndex is the button's position in getOptions(). For OK it is 0, which equals
		 * OK_OPTION. The dialog's listener verifies input before hiding. Help gets its behaviour
		 * from the help broker instead.
		 */
		public void actionPerformed(ActionEvent e) {
			if ((optionPane != null) && (optionPane.getOptions() != null)) {
				if (buttonIndex == HELP_INDEX) {
					// don't want dialog to close so do nothing here
				} else if (buttonIndex == CANCEL_INDEX) {
					optionPane.setValue(new Integer(JOptionPane.CANCEL_OPTION));
				} else {
					optionPane.setValue(new Integer(buttonIndex)); // OK_OPTION
				}
			}
		}
	}

	public static ComponentUI createUI(JComponent x) {
		return new SmartOptionPaneUI();
	}

}
