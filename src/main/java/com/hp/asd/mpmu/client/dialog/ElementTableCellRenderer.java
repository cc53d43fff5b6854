/*
 * Draws a cell whose value is a DOM element as blue, bold, underlined HTML text. The element's id
 * locates its row in the NonEditableTableModel. The column's field element picks the node to show
 * and the Value expression that MPMU_Client.PreprocessXPath evaluates.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MarvelUI;
import com.hp.asd.mpmu.util.error.Precondition;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.w3c.dom.Element;

/**
 * An internal class for drawing a cell with an element
 */
class ElementTableCellRenderer extends JLabel implements TableCellRenderer
{
   private MarvelUI m_marvelUI;

   /**
    * Constructs the renderer for element cells
    * @param marvelUI the mother MARVEL instance
    */
   public ElementTableCellRenderer(MarvelUI marvelUI)
   {
      super();
      m_marvelUI = marvelUI;
      setOpaque(true);
   }

   public Component getTableCellRendererComponent(JTable table, Object value,
       boolean isSelected, boolean hasFocus, int row, int col)
   {
      Element sourceEl;
      sourceEl = (Element)value;

      // The table's model must be a NonEditableTableModel, or this cast fails.
      NonEditableTableModel model = (NonEditableTableModel)table.getModel();
      if (model.isCellColored(row, col))
      {
         setBackground(model.getCellColor(row, col));
      } else
      {
         setBackground(table.getBackground());
      }
      setForeground(Color.blue);
      // The selection colour wins over any model-defined cell colour.
      if (isSelected)
      {
         setBackground(table.getSelectionBackground());
      }
      
      // Requires the element's id to map to a row, since -1 means no row.
      Precondition.check(model.getRowNumberById(sourceEl.getAttribute("id")) != -1, "Element exists in Table Model");
      TableRow tableRow = model.getRowByNumber(model.getRowNumberById(sourceEl.getAttribute("id")));

      Element elToUse;
      Element tableField = model.getTableFieldElement(col); 

         // Without a Node attribute, the row's own source element is used.
         if (tableField.hasAttribute("Node"))
         {
            elToUse = (Element)MPMU_Client.selectSingleNode(tableRow
                .getSourceElement(), tableField.getAttribute("Node"));
         } else
         {
            elToUse = tableRow.getSourceElement();
         }

         Element xpathEl = null;
         // A Value on the field element takes precedence. Otherwise the knot for the node's name
         // supplies it, and with no element there is no text.
         if (tableField.hasAttribute("Value"))
         {
            xpathEl = tableField;
         } else if (elToUse != null)
         {
            xpathEl = m_marvelUI.getKnot(elToUse.getNodeName());
         }

         String strValue = null;

         if (xpathEl != null)
         {
            strValue = MPMU_Client.PreprocessXPath(xpathEl, elToUse, xpathEl
                .getAttribute("Value"));
         }
      

      // No value gives an empty label rather than empty HTML markup.
      setText(strValue == null ? "" : "<HTML><FONT " +
          "face=\'Dialog\' size=\'-1\'><B><U>" + strValue +
          "</U></B></FONT></HTML>");
      return this;
   }
}
