/*
 * Renders list cells as the standard label but gives each one the same preferred width, fixed at
 * construction, whatever its text.
 */
package com.hp.asd.mpmu.client.dialog.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class FixedWidthCellRenderer extends DefaultListCellRenderer {
    private int m_MaxSize;

    public FixedWidthCellRenderer(int p_MaxSize) {
        setOpaque(true);
        m_MaxSize = p_MaxSize;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

        JLabel component = (JLabel) (super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus));
        // Height is taken from this renderer's maximum size, truncated to int; only the width is
        // overridden.
        component.setPreferredSize(new Dimension(m_MaxSize, new Double(getMaximumSize().getHeight()).intValue()));

        return component;
    }

}
