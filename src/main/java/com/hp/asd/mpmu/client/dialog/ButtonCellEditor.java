/*
 * Supplies a table cell editor whose editing component is the cell's own value, which must be a
 * JButton, so the shown button receives the clicks.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor{

  public ButtonCellEditor() {
  }
  
  /* (non-Javadoc)
   * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
   */
  public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
    // A value that is not a JButton throws ClassCastException here.
    return (JButton)value;
  }

  /* (non-Javadoc)
   * @see javax.swing.CellEditor#getCellEditorValue()
   */
  public Object getCellEditorValue() {
    // Always null, so editing hands no value back.
    return null;
  }

}
