/*
 * Builds GridBagConstraints presets for dialog layouts: a tabbed pane in row 0 that takes all
 * extra space above a right-aligned close button in row 1, plus label, button, table and header
 * presets for stacking content. Each call returns a new object, so callers may adjust it without
 * affecting other components.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class DialogConstraints {
	
	public static GridBagConstraints getTabbedPaneConstraints(){
		GridBagConstraints tabbedPaneConstraints = new GridBagConstraints();
		tabbedPaneConstraints.fill = GridBagConstraints.BOTH;
		tabbedPaneConstraints.weightx = 1.0;
		tabbedPaneConstraints.weighty = 1.0;
		// With both weights at 1.0 the pane absorbs every extra pixel of the dialog, leaving the
		// button row at its preferred height.
		tabbedPaneConstraints.anchor = GridBagConstraints.NORTH;
		tabbedPaneConstraints.gridy = 0;
		return tabbedPaneConstraints;
	}
	
	public static GridBagConstraints getCloseButtonConstraints(){
		GridBagConstraints closeButtonConstraints = new GridBagConstraints();
		closeButtonConstraints.anchor = GridBagConstraints.EAST;
		closeButtonConstraints.gridy = 1;
		// Insets are top, left, bottom, right: 17 pixels above the button, 11 below and 12 to its
		// right edge.
		closeButtonConstraints.insets = new Insets(17, 0, 11, 12);
		return closeButtonConstraints;
	}

	/**
	 * Leaving gridx and gridy at RELATIVE places the label just after the previously added
	 * component in the same row.
	 */
	public static GridBagConstraints getDefaultLabelConstraints() {
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.insets = new Insets(0, 0, 0, 0);
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.weightx = 1.0;
		labelConstraints.anchor = GridBagConstraints.NORTH;
		return labelConstraints;
	}

	public static GridBagConstraints getDefaultButtonConstraints() {
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.insets = new Insets(5, 0, 0, 0);
		// gridx 0 with gridy left RELATIVE stacks each component directly below the previous one
		// in the first column.
		buttonConstraints.gridx = 0;
        buttonConstraints.weightx = 1.0;
        buttonConstraints.anchor = GridBagConstraints.WEST;
		return buttonConstraints;
	}

	public static GridBagConstraints getDefaultTableConstraints() {
        GridBagConstraints tableConstraints = new GridBagConstraints();
		tableConstraints.insets = new Insets(3, 0, 0, 0);
		tableConstraints.fill = GridBagConstraints.BOTH;
		tableConstraints.gridx = 0;
		tableConstraints.weightx = 1.0;
		// weighty 1.0 lets the table grow vertically, while the header preset has no vertical
		// weight and stays at its preferred height.
		tableConstraints.weighty = 1.0;
		tableConstraints.anchor = GridBagConstraints.NORTH;
		return tableConstraints;
	}
	
    public static GridBagConstraints getDefaultTableHeaderConstraints() {
        GridBagConstraints tableHeaderConstraints = new GridBagConstraints();
		tableHeaderConstraints.insets = new Insets(5, 0, 0, 0);
		tableHeaderConstraints.fill = GridBagConstraints.HORIZONTAL;
		tableHeaderConstraints.gridx = 0;
		tableHeaderConstraints.weightx = 1.0;
		tableHeaderConstraints.anchor = GridBagConstraints.NORTH;
        return tableHeaderConstraints;
    }
    
    /**
     * Text area headers and text areas reuse the table presets, so changing a table preset changes
     * them too.
     */
    public static GridBagConstraints getDefaultTextAreaHeaderConstraints(){
        return getDefaultTableHeaderConstraints();
    }
    
    public static GridBagConstraints getDefaultTextAreaConstraints(){
        return getDefaultTableConstraints();
    }
}
