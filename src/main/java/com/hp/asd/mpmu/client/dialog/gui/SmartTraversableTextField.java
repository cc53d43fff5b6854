/*
 * A text field that focus traversal skips while it is not editable.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import javax.swing.JTextField;

class SmartTraversableTextField extends JTextField {
    public SmartTraversableTextField() {
    }

    public boolean isFocusTraversable() {
        if (isEditable() == false)
            return (false);
        else
            return (super.isFocusTraversable());
    }
}
