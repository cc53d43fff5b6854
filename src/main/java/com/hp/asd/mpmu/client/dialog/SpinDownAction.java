/*
 * Action that Spinner binds to the Down key; it forwards each event to spinDown, which notifies
 * every registered spin listener.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SpinDownAction
        extends AbstractAction {

    private final Spinner spinner;

    SpinDownAction(Spinner spinner) {
        this.spinner = spinner;
    }


    public void actionPerformed(ActionEvent e) {
        spinner.spinDown(e);
    }

}
