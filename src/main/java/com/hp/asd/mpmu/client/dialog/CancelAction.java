/*
 * Cancels the dialog by storing CANCEL_OPTION as the option pane's value and then hiding the
 * dialog, so code reading that value sees a cancel.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class CancelAction
        extends AbstractAction {

    private final SmartOptionPaneDialog dialog;

    CancelAction(SmartOptionPaneDialog dialog) {
        this.dialog = dialog;
    }


    public void actionPerformed(ActionEvent e) {
        dialog.m_OptionPane.setValue(new Integer(JOptionPane.CANCEL_OPTION));
        dialog.setVisible(false);
    }

}
