/*
 * Starts the spinner's decrease repeat timer when the decrease button is pressed; the timer's own
 * tick stops it after release.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DecreaseMouseListener
        extends MouseAdapter {

    private final Spinner spinner;

    DecreaseMouseListener(Spinner spinner) {
        this.spinner = spinner;
    }


    public void mousePressed(MouseEvent e) {
        // The isPressed check means only a press on the button starts the timer, and the isRunning
        // check leaves a running timer alone.
        if (spinner.m_DecreaseButton.getModel().isPressed() && !spinner.decreaseTimer.isRunning()) {
            spinner.decreaseTimer.start();
        }
    }

}
