package com.hp.asd.mpmu.client.dialog.gui;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The combo box look of the dialogs on Java 1.3, whose own enter and escape
 * handling MarvelSelectDialog replaces.
 */
public class SmartComboBoxUI extends BasicComboBoxUI {
}
