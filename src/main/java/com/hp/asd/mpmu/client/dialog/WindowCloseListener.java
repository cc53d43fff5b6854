/*
 * Treats closing the window like Cancel by storing CANCEL_OPTION as the option pane's value and
 * hiding the dialog rather than disposing it.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class WindowCloseListener
        extends WindowAdapter {

    private final SmartOptionPaneDialog dialog;

    WindowCloseListener(SmartOptionPaneDialog dialog) {
        this.dialog = dialog;
    }


    public void windowClosing(final WindowEvent e) {
        dialog.m_OptionPane.setValue(new Integer(JOptionPane.CANCEL_OPTION));
        dialog.setVisible(false);
    }

}
