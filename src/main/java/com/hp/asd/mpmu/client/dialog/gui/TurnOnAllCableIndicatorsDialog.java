/*
 * Asks for a test interval in an option-pane dialog and accepts only integers from 0 to 3600
 * inclusive. The value is returned as an Integer under the key "testInterval". The text field
 * built by getDialogControls is read by both verifyInput and getReturnParameters, so that method
 * must run before either of them.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JTextField;

public class TurnOnAllCableIndicatorsDialog extends SmartOptionPaneDialog {

    private Object[] m_DialogControls;

    public TurnOnAllCableIndicatorsDialog(Frame i_Owner, String i_Title) {
        super(i_Owner, i_Title);

        super.getOptionPane().setIcon(ImageManager.GetIcon("systems32.gif"));
    }

    public TurnOnAllCableIndicatorsDialog(Dialog i_Owner, String i_Title) {
        super(i_Owner, i_Title);

        super.getOptionPane().setIcon(ImageManager.GetIcon("systems32.gif"));
    }

    protected String getHelpIDResourceString() {
        return ("Dialogs.CableIndicators.HelpID");
    }

    protected Object[] getDialogControls() {
        m_DialogControls = new Object[2];

        // The label
        m_DialogControls[0] = MPMU_Client.getResourceString("Dialogs.CableIndicators.TestIntervalText");

        // The text field
        m_DialogControls[1] = new JTextField();

        return (m_DialogControls);
    }

    public HashMap getReturnParameters() {
        HashMap myReturnParameters = new HashMap();

        // The text is parsed again here rather than reusing verifyInput's result, so text that
        // fails to parse throws NumberFormatException here.
        myReturnParameters.put("testInterval", Integer.valueOf(((JTextField) (m_DialogControls[1])).getText()));

        return (myReturnParameters);
    }

    protected boolean verifyInput() {
        try {
            // Integer.valueOf accepts a leading sign but not spaces, so "+30" is accepted and "
            // 30" is rejected.
            Integer desiredTime = Integer.valueOf(((JTextField) (m_DialogControls[1])).getText());

            // For example, 3600 passes, while 3601 and -1 show the warning.
            if (((desiredTime.intValue() < 0) || (desiredTime.intValue() > 3600)) == true) {
                DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.CableIndicators.Error.InvalidInterval"), getTitle());
                ((JTextField) (m_DialogControls[1])).requestFocus();
                return (false);
            }
        } catch (NumberFormatException e) {
            DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.CableIndicators.Error.InvalidInterval"), getTitle());
            ((JTextField) (m_DialogControls[1])).requestFocus();
            return (false);
        }

        return (true);
    }

}
