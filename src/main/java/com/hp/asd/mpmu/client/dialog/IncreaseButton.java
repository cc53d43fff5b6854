/*
 * Arrow button that stays out of focus traversal and passes any focus request to the spinner's
 * text field, so typing continues there.
 */
package com.hp.asd.mpmu.client.dialog;

import javax.swing.Icon;
import javax.swing.JButton;

class IncreaseButton
        extends JButton {

    private final Spinner spinner;

    IncreaseButton(Spinner spinner, Icon icon) {
        super(icon);
        this.spinner = spinner;
    }


    public boolean isFocusTraversable() {
        return false;
    }


    public void requestFocus() {
        spinner.m_TextField.requestFocus();
    }

}
