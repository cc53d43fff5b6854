/*
 * Action that Spinner binds to the Up key; it forwards each event to spinUp to notify the spin
 * listeners.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SpinUpAction
        extends AbstractAction {

    private final Spinner spinner;

    SpinUpAction(Spinner spinner) {
        this.spinner = spinner;
    }


    public void actionPerformed(ActionEvent e) {
        spinner.spinUp(e);
    }

}
