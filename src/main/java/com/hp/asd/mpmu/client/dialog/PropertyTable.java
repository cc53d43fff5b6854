package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.UISchema;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

import org.w3c.dom.Element;

/**
 * This is the main property table pane within the Windows.
 *
 */
class PropertyTable extends JTable {

    /**
     * Id of the selected row, saved by a store event and looked up again on the matching restore
     * event.
     */
    private String m_SelectedId;

    private UISchema m_uiSchema;
    private boolean m_autoscrollingEnabled = false;
    private boolean m_autoscrollNeeded = false;

    public PropertyTable(Element node, UISchema uiSchema) {
        m_uiSchema = uiSchema;
        // Autoscroll is on only when the attribute is exactly "true".
        if (node.hasAttribute("Autoscroll")) {
            m_autoscrollNeeded = node.getAttribute("Autoscroll").equals("true");
        }
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /*
     * Stores the selection when the model announces a change and restores it
     * afterwards, either by row id or by scrolling to the newest row when
     * autoscrolling applies. Other events are handled normally.
     */
    public void tableChanged(TableModelEvent e) {
        int selectedRow;
        NonEditableTableModel model;
        if (e instanceof NonEditableTableModel.StoreSelectionEvent) {
            model = (NonEditableTableModel) e.getSource();
            selectedRow = getSelectedRow();
            // With autoscroll on, a selection on the newest row switches to follow-newest mode
            // instead of id tracking. That is the last row when sorted ascending and row 0
            // otherwise.
            if (selectedRow != -1) {
                if (isAutoscrollingNeeded(selectedRow)) {
                    m_autoscrollingEnabled = true;
                    m_SelectedId = null;
                } else {
                    m_SelectedId = ((NonEditableTableModel) getModel()).getIdByRowNumber(getSelectedRow());
                    m_autoscrollingEnabled = false;
                }
            } else {
                m_SelectedId = null;
                m_autoscrollingEnabled = false;
            }
        } else if (e instanceof NonEditableTableModel.RestoreSelectionEvent) {
            if (m_autoscrollingEnabled) {
                model = (NonEditableTableModel) e.getSource();
                int row = 0;
                // With an ascending sort the newest row is last. For example, 5 rows give row 4.
                if (model.isSortAscending()) {
                    row = model.getTableRowCount() - 1;
                }
                scrollRectToVisible(getCellRect(row, 0, true));
                changeSelection(row);
            } else {
                model = (NonEditableTableModel) e.getSource();
                changeSelection(model.getRowNumberById(m_SelectedId));
            }
        } else {
            // Store and restore events never reach super, so JTable does no own refresh for them.
            super.tableChanged(e);
        }
    }

    private boolean isAutoscrollingNeeded(int selectedRow) {
        if (m_autoscrollNeeded) {
            if (((NonEditableTableModel) getModel()).isSortAscending()) {
                return isLastRow(getSelectedRow());
            } else {
                return (selectedRow == 0);
            }
        }
        return false;
    }

    private boolean isLastRow(int selectedRow) {
        if (getModel() instanceof NonEditableTableModel) {
            return (((NonEditableTableModel) getModel()).getTableRowCount() - 1 == selectedRow);
        } else {
            return false;
        }
    }

    /**
     * JTable.changeSelection scrolls to the cell while autoscrolls is true. Turning it off keeps a
     * restored selection from moving the view, and the autoscroll branch scrolls explicitly
     * beforehand.
     */
    private void changeSelection(int row) {
        setAutoscrolls(false);
        changeSelection(row, 0, false, false);
        setAutoscrolls(true);
    }

    /**
     * Returns the tool tip to show for a particular table cell.  If this column
     * holds elements, get the tool tip from the model element that this cell
     * represents.  Otherwise, no tool tip is shown.
     *
     * @param e The mouse event indicating the mouse position that the tool tip text
     *          is being displayed for
     *
     * @return The tool tip appropriate for the specified mouse position.
     */
    public String getToolTipText(MouseEvent e) {
        String toolTip = null;
        Point p = new Point(e.getX(), e.getY());
        // Tool tips appear only in Element columns. A Node attribute is an XPath relative to the
        // row's source element, and no match gives no tool tip.
        if (getModel().getColumnClass(columnAtPoint(p)) == Element.class) {
            Element sourceElement =
                ((NonEditableTableModel) getModel()).getRowByNumber(rowAtPoint(p)).getSourceElement();
            Element tableFieldElement = ((NonEditableTableModel) getModel()).getTableFieldElement(columnAtPoint(p));
            Element propertyElement = (tableFieldElement.hasAttribute("Node") ? (Element) MPMU_Client.selectSingleNode(
                sourceElement, tableFieldElement.getAttribute("Node")) : sourceElement);
            if (propertyElement != null) {
                toolTip = m_uiSchema.getPrototype(propertyElement).getToolTip();
            }
        }
        return toolTip;
    }
}
