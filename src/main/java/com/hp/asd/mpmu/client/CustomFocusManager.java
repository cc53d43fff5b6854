/*
 * Limits the default focus handling to Tab key events; all other keys are ignored here, and
 * components that manage their own focus keep Tab for themselves.
 */
package com.hp.asd.mpmu.client;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;

class CustomFocusManager extends DefaultFocusManager {
	public void processKeyEvent(Component component, KeyEvent keyEvent) {
		if ((keyEvent.getKeyCode() == KeyEvent.VK_TAB)
			|| (keyEvent.getKeyChar() == '\t')) {
			if (component instanceof JComponent) {
				if (((JComponent) component).isManagingFocus()) {
					return;
				}
			}
			super.processKeyEvent(component, keyEvent);
		}
	}
};
