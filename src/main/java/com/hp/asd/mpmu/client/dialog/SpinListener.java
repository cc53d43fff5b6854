package com.hp.asd.mpmu.client.dialog;

import java.awt.event.ActionEvent;

/**
 *
 * Receives the spin up and spin down events of a Spinner.
 *
 */
public interface SpinListener {
	void spinUp(ActionEvent e);
	void spinDown(ActionEvent e);
}
