/*
 * Asks the user for one line of text in an option-pane dialog. getDialogControls builds a label
 * and a text field, verifyInput rejects text longer than 59 characters, and getReturnParameters
 * returns the text under the key "text". Both of the latter read m_DialogControls, so they depend
 * on getDialogControls having filled it first.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.dialog.SmartOptionPaneDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JTextField;

public class SetOCPDisplayDialog extends SmartOptionPaneDialog {

    /**
     * Holds the controls built by getDialogControls; index 1 is the text field that is read back
     * later.
     */
    private Object[] m_DialogControls;

    public SetOCPDisplayDialog(Frame i_Owner, String i_Title) {
        super(i_Owner, i_Title);

        super.getOptionPane().setIcon(ImageManager.GetIcon("host32.gif"));
    }

    public SetOCPDisplayDialog(Dialog i_Owner, String i_Title) {
        super(i_Owner, i_Title);

        super.getOptionPane().setIcon(ImageManager.GetIcon("host32.gif"));
    }

    protected String getHelpIDResourceString() {
        return ("Dialogs.OCPDisplay.HelpID");
    }

    protected Object[] getDialogControls() {
        // Each call replaces the array, so any later reads see the new, empty field.
        m_DialogControls = new Object[2];

        // The label
        m_DialogControls[0] = MPMU_Client.getResourceString("Dialogs.OCPDisplay.InputText");

        // The text field
        m_DialogControls[1] = new JTextField();

        return (m_DialogControls);
    }

    public HashMap getReturnParameters() {
        HashMap myReturnParameters = new HashMap();

        myReturnParameters.put("text", ((JTextField) (m_DialogControls[1])).getText());

        return (myReturnParameters);
    }

    protected boolean verifyInput() {
        // A length of 59 passes; 60 or more shows the warning and returns focus to the field.
        if (((JTextField) (m_DialogControls[1])).getText().length() > 59) {
            DialogUtils.showWarning(this, MPMU_Client.getResourceString("Dialogs.OCPDisplay.Error.InvalidTextLength"), getTitle());
            ((JTextField) (m_DialogControls[1])).requestFocus();
            return (false);
        }

        return (true);
    }

}
