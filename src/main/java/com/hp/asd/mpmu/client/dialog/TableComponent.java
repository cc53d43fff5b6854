/*
 * Builds a panel with a scrollable, read-only table of rows taken from a source DOM element,
 * shaped by a table definition element, with an optional column of action buttons on its right.
 * The constructor first creates the table and its scroll pane, then lays out the buttons, and
 * finally wires the panel's "AMU.ModelUpdateDetected" and "AMU.StateTrigger" property changes to
 * the table and to its model. An enclosing updater can therefore fire either event on this panel
 * alone. The event then reaches the table, the model and, through listeners each button registers
 * on the table, every button.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.ContextMenu;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.execution.ScriptingContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableComponent extends JPanel
{
  private JScrollPane       m_ScrollPane;
  private Element           m_SourceElement;
  private Element           m_MuiTableElement;
  private ScriptingContext  m_ScriptingContext;
  MainWindow                m_mainWindow;
  JTable                    m_Table;
  
  /**
   * Bounds in pixels for the table's visible viewport; createTable clamps the table's preferred
   * size into these ranges.
   */
  private static final double MIN_TABLE_HEIGHT = 100;
  private static final double MAX_TABLE_HEIGHT = 300;
  private static final double MIN_TABLE_WIDTH = 220;
  private static final double MAX_TABLE_WIDTH = 660;

  public TableComponent(Element sourceElement, Element muiTable, ScriptingContext scriptingContext, MainWindow mainWindow)
  {
    super(new BorderLayout());
    
    m_SourceElement = sourceElement;
    m_MuiTableElement = muiTable;
    m_ScriptingContext = scriptingContext;
    m_mainWindow = mainWindow;
    
    // Order matters: createTableScroll assigns m_Table, which createTablePanel and the model
    // listeners below read.
    createTableScroll();
    createTablePanel();
    
    // Forward model update and state trigger notifications to the table.
    PropertyChangeListener updateListener = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent changeEvent)
      {
        String propName = changeEvent.getPropertyName();

        if (m_Table != null)
        {
          // Old and new values 0 and 1 differ, so the re-fired event is always delivered;
          // firePropertyChange drops events whose old and new values are equal.
          m_Table.firePropertyChange(propName, 0, 1);
        }
      }
    };
    addPropertyChangeListener("AMU.ModelUpdateDetected", updateListener);
    addPropertyChangeListener("AMU.StateTrigger", updateListener);
    
    // The model also gets both triggers straight from the panel, next to the forwarding listener
    // above; the cast relies on createTable having installed a NonEditableTableModel.
    addPropertyChangeListener("AMU.ModelUpdateDetected", (NonEditableTableModel) m_Table.getModel());
    addPropertyChangeListener("AMU.StateTrigger", (NonEditableTableModel) m_Table.getModel());
  }

  private void createTablePanel()
  {
    NodeList     buttons = m_MuiTableElement.getElementsByTagName("Button");
    JPanel       verticalButtonPanel = null;
    JPanel       newContentPanel = null;

    // The button grid and its wrapper exist only when the table definition holds at least one
    // Button element; otherwise both stay null and only the scroll pane is added.
    if (buttons.getLength() != 0)
    {
      // Zero rows and one column stacks the buttons vertically, one row per button, however many
      // there are.
      verticalButtonPanel = new JPanel(new GridLayout(0, 1));
      newContentPanel = new JPanel();
    }

    for (int buttonNum = 0; buttonNum < buttons.getLength(); buttonNum++)
    {
      Element    buttonElement = (Element) buttons.item(buttonNum);
      // getElementsByTagName searches all descendants, so Button elements nested anywhere under
      // the table definition each get a button.
      SelectionTableButton newButton = new SelectionTableButton(buttonElement, this.m_SourceElement, m_Table, m_ScriptingContext);

      verticalButtonPanel.add(newButton);
      
      // Request the Table to bind to Model Updates and to State Changes.  
      m_Table.addPropertyChangeListener("AMU.StateTrigger", newButton );
      // Buttons listen on the table rather than the panel; the panel's forwarding listener
      // re-fires both events on the table, which passes them on to each button.
      m_Table.addPropertyChangeListener("AMU.ModelUpdateDetected", newButton);
    }

    this.add(m_ScrollPane, BorderLayout.CENTER);
    
    if (verticalButtonPanel != null)
    {
      // The grid sits inside a plain wrapper panel, so the EAST region stretches the wrapper to
      // full height rather than the buttons themselves.
      newContentPanel.add(verticalButtonPanel);
      this.add(newContentPanel, BorderLayout.EAST);
    }
  }

  private void createTableScroll()
  {
    JTable theTable = createTable(m_SourceElement, m_MuiTableElement);

    // Escape hides the dialog containing the table.
    AbstractAction action = new AbstractAction()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The enclosing dialog is looked up when Escape is pressed, because while the table is
        // being built it has no parent yet.
        JDialog dlg = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, theTable);
        
        dlg.setVisible(false);
      }
    };

    // WHEN_FOCUSED makes Escape act only while the table itself has keyboard focus; the key string
    // only ties this input map entry to the action map entry below.
    theTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Name");
    theTable.getActionMap().put("Name", action);

    m_ScrollPane = new JScrollPane();
    m_ScrollPane.setViewportView(theTable);
  }
  
  private JTable createTable(Element sourceElement, Element muiTableElement)
  {
    // m_Table is assigned here so that the mouse listener, createTablePanel and the constructor
    // can all reach it.
    m_Table = new PropertyTable(muiTableElement, m_mainWindow.getUISchema());
    
    // Declared final so that the anonymous mouse listener below can capture it.
    final NonEditableTableModel model = new NonEditableTableModel(sourceElement, muiTableElement, m_ScriptingContext);
    m_Table.setModel(model);

    //
    // Add a mouse listener that will bring up a context menu for the
    // right-clicked cell if it's a DOM element and will highlight the
    // double-clicked cell if it's a DOM element.
    //
    m_Table.addMouseListener(new MouseAdapter()
    {
      // Called on both press and release, because isPopupTrigger is true on press on some
      // platforms and on release on others.
      private void maybeShowPopupMenu(MouseEvent e)
      {
        Point point = new Point(e.getX(), e.getY());

        //
        // Only process this if it is on a cell containing a DOM element
        //
        if (model.getColumnClass(m_Table.columnAtPoint(point)) == Element.class)
        {
          TableRow row = model.getRowByNumber( m_Table.rowAtPoint(point) );
          Element rowSourceElement = row.getSourceElement();
        
          Element tableFieldElement = model.getTableFieldElement(m_Table.columnAtPoint(point));

          Element srcElement = null;

          // With a Node attribute, the column's element is found by MPMU_Client.selectSingleNode
          // relative to the row's element; without one, the row's element itself is used.
          if (tableFieldElement.hasAttribute("Node"))
          {
            srcElement = (Element) MPMU_Client.selectSingleNode(rowSourceElement, tableFieldElement.getAttribute("Node"));
          }
          else
          {
            srcElement = rowSourceElement;
          }

          // A Node path that matches nothing yields null, and the click is then ignored.
          if (srcElement != null)
          {
            if (e.isPopupTrigger())
            {
              // The context menu comes from the UI schema prototype for this element and is
              // pointed at the element before it is shown.
              ContextMenu menuCopy = (ContextMenu) m_mainWindow.getUISchema().getPrototype(srcElement).getContextMenu();

              menuCopy.setSrc(srcElement);
              menuCopy.show(m_Table, e.getX(), e.getY());
            }
            else if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
            {
              if (e.getClickCount() > 1)
              {
                m_mainWindow.Highlight(srcElement);
              }
            }
          }
        }
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
        maybeShowPopupMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        maybeShowPopupMenu(e);
      }
    });
    
    // A new column model is built so that each column's preferred width can be set from the
    // model's declared length.
    TableColumnModel cm = new DefaultTableColumnModel();
    for (int i = 0; i < model.getColumnCount(); i++)
    {
      TableColumn col = new TableColumn(i);
      col.setHeaderValue(model.getColumnName(i));
      int columnWidth = 0;
      // Length 0 means variable width: header text width plus 10 pixels. Otherwise width is length
      // times the width of 'A'; for example, 'A' at 7 pixels and length 12 gives 84.
      if ( model.getColumnLength(i) == 0)
      {
        //
        // A variable length column
        //
        columnWidth = m_Table.getFontMetrics(m_Table.getFont()).stringWidth(model.getColumnName(i)) + 10;
      }
      else
      {
        //
        // So that a colunm width in characters fits as prescribed 
        //
        columnWidth = m_Table.getFontMetrics(m_Table.getFont()).charWidth('A') * model.getColumnLength(i); 
      }
      col.setPreferredWidth(columnWidth);
      cm.addColumn(col);
    }
    m_Table.setColumnModel(cm);
    // Renderers are chosen by column class: Element, JButton and every other class each get their
    // own.
    m_Table.setDefaultRenderer(Object.class, new ColorifyingCellRenderer());
    m_Table.setDefaultRenderer(JButton.class, new DefaultTableCellRenderer()
    {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        // The cell value is itself a JButton, so it is returned as the rendering component; the
        // selection and focus flags are not applied.
        return (JButton) value;
      }
    });
    m_Table.setDefaultRenderer(Element.class, new ElementTableCellRenderer(m_mainWindow.getMUI()));

    // With auto-resize off, columns keep their computed widths, and the scroll pane scrolls
    // horizontally when they exceed the viewport.
    m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    m_Table.setDefaultEditor(JButton.class, new ButtonCellEditor());  
    m_Table.setColumnSelectionAllowed(false);
    m_Table.getTableHeader().setReorderingAllowed(false); 
    
    //
    // Stay between the minimum and maximum table width and height
    //
    Dimension opt = m_Table.getPreferredSize();
    
    double height, width;
    if (opt.getWidth() < MIN_TABLE_WIDTH )
    {
      width = MIN_TABLE_WIDTH;
    }
    else
      if ( opt.getWidth() > MAX_TABLE_WIDTH )
      {
        width = MAX_TABLE_WIDTH;
      }
      else
      {
        width = opt.getWidth();
      }
    
    if (opt.getHeight() < MIN_TABLE_HEIGHT )
    {
      height = MIN_TABLE_HEIGHT;
    }
    else
      if ( opt.getHeight() > MAX_TABLE_HEIGHT )
      {
         height = MAX_TABLE_HEIGHT;
      }
      else
      {
        height = opt.getHeight();
      }

    m_Table.setPreferredScrollableViewportSize(new Dimension( new Double(width).intValue(), new Double(height).intValue() ));

    // With a null background, the table reports its parent's background.
    m_Table.setBackground(null);

    return m_Table;
  } 
}
