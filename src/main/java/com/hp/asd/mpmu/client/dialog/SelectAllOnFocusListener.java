/*
 * Selects all text in a text field when it gains focus, so the next keystroke replaces the old
 * value.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class SelectAllOnFocusListener
        extends FocusAdapter {

    private final SmartOptionPaneDialog dialog;

    SelectAllOnFocusListener(SmartOptionPaneDialog dialog) {
        this.dialog = dialog;
    }


    public void focusGained(FocusEvent e) {
        // The event source must be a JTextField, or this cast throws ClassCastException.
        JTextField source = (JTextField) e.getSource();
        source.selectAll();
    }

}
