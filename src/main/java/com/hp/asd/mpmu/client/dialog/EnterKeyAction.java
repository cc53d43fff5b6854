/*
 * Handles the Enter key for a SmartOptionPaneDialog. If a plain button other than the one labelled
 * OK has focus, it clicks that button. Otherwise it signals OK by firing a value property change
 * on the dialog's option pane, which the dialog's property listener treats like an OK press.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalComboBoxButton;

class EnterKeyAction
        extends AbstractAction {

    private final SmartOptionPaneDialog dialog;

    EnterKeyAction(SmartOptionPaneDialog dialog) {
        this.dialog = dialog;
    }


    public void actionPerformed(ActionEvent e) {
        Component focusedComponent = SwingUtilities.findFocusOwner(dialog.m_OptionPane);
        // A focused combo-box arrow button is excluded here, so Enter on it falls through to the
        // OK path instead of clicking the arrow.
        if (!(focusedComponent instanceof MetalComboBoxButton)) {
            if (focusedComponent instanceof JButton) {
                JButton button = (JButton) focusedComponent;
                if (button.getText().equals("OK")) {
                    // then we're probably focused on the Enter button
                }
                else {
                    // then we're focused on some button (probably the Cancel button)
                    // so activate the button
                    button.doClick();
                    return;
                }
            }
        }

        // Only the old value of the event is taken from the pane; a missing or non-Integer value,
        // such as the uninitialized value, is reported as DEFAULT_OPTION.
        int existingValue;
        Object value = dialog.m_OptionPane.getValue();
        if (value != null && value instanceof Integer) {
            existingValue = ((Integer) value).intValue();
        }
        else {
            existingValue = JOptionPane.DEFAULT_OPTION;
        }
        // Firing the change directly leaves the pane's stored value untouched; the dialog's
        // listener sets it only after verifyInput succeeds.
        dialog.m_OptionPane.firePropertyChange(JOptionPane.VALUE_PROPERTY,
                                               existingValue, JOptionPane.OK_OPTION);
    }

}
