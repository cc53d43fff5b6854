/*
 * Renders a JTable cell as one reused, opaque label whose background comes from the table's
 * NonEditableTableModel when that model marks the cell colored, and from the table otherwise;
 * selection colors then override both.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * An internal class for drawing a cell with colored backgroud
 */
class ColorifyingCellRenderer extends JLabel implements TableCellRenderer
{
   /**
    * Constructs a renderer
    */
   public ColorifyingCellRenderer()
   {
      super();
      // JLabel is transparent by default, so without this the backgrounds set per cell would never
      // be painted.
      setOpaque(true);
   }
   
   public Component getTableCellRendererComponent(JTable table, Object value,
           boolean isSelected, boolean hasFocus, int row, int col)
   {
      
      // The cast requires the table's model to be a NonEditableTableModel; any other model throws
      // ClassCastException here.
      NonEditableTableModel model = (NonEditableTableModel)table.getModel();
      if(model.isCellColored(row, col))
      {
         setBackground(model.getCellColor(row, col));
      }
      else
      {
         setBackground(table.getBackground());
      }
         
      setForeground(table.getForeground());
      // Applied after the model color so a selected cell always shows the selection colors, even
      // when the model colors it.
      if (isSelected)
      {
         setBackground(table.getSelectionBackground());
         setForeground(table.getSelectionForeground());
      }
      setText(value == null ? "" : value.toString());

      return this;
   }
}
