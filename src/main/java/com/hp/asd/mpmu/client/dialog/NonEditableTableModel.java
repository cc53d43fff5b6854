package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;
import com.hp.asd.mpmu.client.scripting.MarvelElementWrapper;
import com.hp.asd.mpmu.client.scripting.XPathProcessor;
import com.hp.asd.mpmu.client.scripting.XPathSupport;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jaxen.JaxenException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Read-only table model whose rows are selected from a source element by the table's "With" expression
 * and whose columns are described by the table's TableField elements.
 */

public class	NonEditableTableModel extends AbstractTableModel implements PropertyChangeListener
{
	//*****************************************************************************
	// DATA MEMBERS
	//*****************************************************************************
	//Abstract Table stuff
	private	String[] 				m_ColumnNames;
	private	Element					m_TableElement;
	private	Element					m_SourceElement;		
	private NodeList				m_RowList;
	private NodeList				m_ColumnList;
	private	Comparator				m_Comparator;
	private	TableRow[]				m_TableRowsArray;
	private	ScriptingContext		m_ScriptingContext;
	private Color					m_currentCellColor;
	private boolean						m_isSortAscending = true;
	//-----------------------------------------------------------------------------

	public static class StoreSelectionEvent extends TableModelEvent
	{
		private final NonEditableTableModel owner;
		public StoreSelectionEvent(NonEditableTableModel owner, TableModel source)
		{
			super(source);
			this.owner = owner;
		}
	}
	public static class RestoreSelectionEvent extends TableModelEvent
	{
		private final NonEditableTableModel owner;
		public RestoreSelectionEvent(NonEditableTableModel owner, TableModel source)
		{
			super(source);
			this.owner = owner;
		}
	}

	//*****************************************************************************
	// CONSTRUCTION
	//*****************************************************************************
	/**
	 * Constructs the model for the table specified by the <i>tableElement</i> parameter
	 * @param sourceElement The source for data
	 * @param tableElement The element describing the source data structure
	 * @param scriptingContext - the scripting context used to evaluate scripting custom content 
	 * in the table cells
	 */
	public	NonEditableTableModel( Element sourceElement, Element tableElement,
		ScriptingContext scriptingContext)
	{
		m_SourceElement = sourceElement;				
		m_TableElement = tableElement;
		m_ScriptingContext = scriptingContext;

		// The columns are every TableField descendant in document order. A column index anywhere
		// in this model is a position in this list.
		m_ColumnList = m_TableElement.getElementsByTagName( "TableField" );		
		m_ColumnNames = new String[m_ColumnList.getLength()];
		int nColumns = m_ColumnList.getLength();		

		for( int cnt=0; cnt < nColumns; cnt++ )
			m_ColumnNames[cnt] = ((Element) (m_ColumnList.item(cnt))).getAttribute( "Label" );		
		
		
		// This runs before the first refresh so the initial rows are already sorted.
		initializeSorting();	

		//Internal initialization
		refreshValues();
	}

	//=============================================================================
	private void initializeSorting()
	{
		// Sorting is set up only when SortColumn is given. A missing or unknown direction falls
		// back to ascending with a warning. Any SortType other than absent or "String" leaves no
		// comparator, so rows keep the order the With expression returns.
		if (m_TableElement.hasAttribute("SortColumn"))
		{
			String columnName = m_TableElement.getAttribute("SortColumn");
			
			if (m_TableElement.hasAttribute("SortDirection"))
			{
				String direction = m_TableElement.getAttribute("SortDirection");
				if ("Descending".equals(direction))
					m_isSortAscending = false;
				else if ( ! "Ascending".equals(direction))
				{
					MPMU_Client.Warning("NonEditableTableModel.initializeSorting: SortDirection \"" + direction
																							+ "\" not supported. Using default, \"Ascending\"");
				}	
			}
			else
			{
				MPMU_Client.Warning("NonEditableTableModel.initializeSorting: SortDirection not specified."
																							+ " Using default, \"Ascending\"");
			}
			if (!m_TableElement.hasAttribute("SortType")
					|| "String".equals(m_TableElement.getAttribute("SortType")))
			{
				setStringComparable(m_isSortAscending, columnName);
			}	
			else
			{
				MPMU_Client.Warning("NonEditableTableModel.initializeSorting: Cannot sort by "
					+ columnName + " column in '" + m_TableElement.getAttribute("Name")
					+ "' table: sort type '" + m_TableElement.getAttribute("SortType")
					+ "' is unsupported");
			}
		}

	}

	//=============================================================================
	public boolean	isSortAscending()
	{
		return m_isSortAscending;
	}
	//=============================================================================
	/**
	 * Sets the comparator for sorting if type is String
	 * @param isAscending - boolean, specifying the order of sorting
	 * @param comparedColumnName - the column to sort by
	 */
	private void	setStringComparable(final boolean isAscending, String comparedColumnName)
	{
		// This matches on the Label attribute, and the first column with that label wins.
		final Element	 sortingColumn = findColumnByName(comparedColumnName);
		if  (sortingColumn != null)
		{
			m_Comparator = new Comparator()
			{
				public int compare( Object o1, Object o2 )
				{
					// Null rows compare as equal. Sort-column values are cast to String, so the
					// column must yield non-null strings. Descending order swaps the operands
					// instead of negating the result.
					int toReturn = 0;

					if( o1 != null && o2 != null)
					{
						TableRow r1 = (TableRow)o1;
						TableRow r2 = (TableRow)o2;
						String s1 = null;
						String s2 = null;

						s1 = (String) (r1.getValue(sortingColumn));
						s2 = (String) (r2.getValue(sortingColumn));
						toReturn = ((isAscending) ? s1.compareTo(s2) : s2.compareTo(s1));
					}
					return toReturn;
				}
	
				public boolean equals(Object obj)
				{
					return obj == this;
				}
			};

			
		}
		else // no column found
		{
				MPMU_Client.Warning("NonEditableTableModel.setStringComparable: Cannot sort table"
																							+ ": column '"
																							+ comparedColumnName + "' not found");
		}
	}
	
	public Element	findColumnByName(String columnName)
	{
		for (int i = 0; i < m_ColumnList.getLength(); i++)
			if (columnName.equals(((Element) (m_ColumnList.item(i))).getAttribute("Label")))
				return (Element) (m_ColumnList.item(i));
		return null;
	}

	//=============================================================================
	/**
	 * Refreshes the values in the table
	 */
	private	void	refreshValues()
	{
			
		RunnableTask refreshValuesTask = new RunnableTask()
		{
			public void doTheJob() 
			{
				// Both bracketing events use the whole-table constructor, so listeners that don't
				// recognise these subclasses treat them as a full data change. Store must come
				// before the rebuild and Restore after it.
				fireTableChanged(new StoreSelectionEvent(NonEditableTableModel.this, NonEditableTableModel.this));
				internalRefreshValues();
				fireTableChanged(new RestoreSelectionEvent(NonEditableTableModel.this, NonEditableTableModel.this));
			}
		};
		
		(new EventDispatchThreadExecutor()).execute( refreshValuesTask );
	}

	private void internalRefreshValues()
	{
		String xpath = m_TableElement.getAttribute("With");
		Element primaryKnotInstance = m_SourceElement;
		
		XPathSupport xps = new XPathSupport(m_TableElement);
		try
		{
			// On a JaxenException, m_RowList keeps the list from the previous refresh. The first
			// time it stays null, which yields zero rows.
			m_RowList = xps.selectNodeList(xpath, primaryKnotInstance);
		}
		catch (JaxenException je)
		{
			MPMU_Client.Exception(je);
		}
		int oldRowCount = getRowCount();
		int newRowCount = (m_RowList != null) ? m_RowList.getLength() : 0;

		TableRow[] tableRowsArray = new TableRow[newRowCount];

		for(int rowCnt = 0; rowCnt < newRowCount; rowCnt++)
		{
			tableRowsArray[rowCnt] = new  TableRow((Element) m_RowList.item(rowCnt));
			// Every sixth row after the first, a sorted snapshot of the rows built so far is
			// published and announced, so large tables fill in progressively. With 20 rows,
			// snapshots of 7, 13 and 19 rows appear before the final 20.
			if (rowCnt % 6 == 0 && rowCnt != 0 )
			{
				// Sorting a copy leaves tableRowsArray in source order while it is still being
				// filled. The final sort below orders the complete array.
				TableRow[] visibleRowsArray = Arrays.copyOf( tableRowsArray, rowCnt + 1 );
				if( m_Comparator != null )	//then we have to sort the rows
					Arrays.sort( visibleRowsArray, m_Comparator );
				m_TableRowsArray = visibleRowsArray;	//makes the rows built so far visible
				fireTableChanged(oldRowCount, visibleRowsArray.length);
				// This tracks the published size so each event covers only the rows added since
				// the previous one.
				oldRowCount = visibleRowsArray.length;
			}
		}

		if( m_Comparator != null )	//then sort the rows
		{
			Arrays.sort( tableRowsArray, m_Comparator );
		}

		m_TableRowsArray = tableRowsArray;	//makes the new data visible in a model
		fireTableChanged(oldRowCount, newRowCount);
	}

	/**
	 * This maps a size change to one event. Growth inserts rows oldNRows..newNRows-1 (13 to 20
	 * gives 13..19), shrinking deletes rows newNRows..oldNRows-1, and equal sizes update every
	 * row.
	 */
	private void	fireTableChanged(int oldNRows, int newNRows)
	{
		int delta = newNRows - oldNRows;
		int index0 = 0;
		int index1 = 0;
		int eventType = 0;

		if(delta > 0)
		{
			eventType = TableModelEvent.INSERT;
			index0 = oldNRows;
			index1 = newNRows - 1;
		}
		else if(delta < 0)
		{
			eventType = TableModelEvent.DELETE;
			index0 = newNRows;
			index1 = oldNRows - 1;
		}
		else
		{
			eventType = TableModelEvent.UPDATE;
			index0 = 0;
			index1 = getTableRowCount();
		}

		fireTableChanged(new TableModelEvent(NonEditableTableModel.this,  index0, index1, TableModelEvent.ALL_COLUMNS, eventType));
	}

	/**
	 * Gets the number of columns in the table
	 * @return the number of columns
	 */
	public	int getColumnCount()
	{
		return	m_ColumnNames.length;
	}
	/**
	 * Gets the number of rows in the table
	 * @return int
	 */
	public	int getRowCount()
	{
		// The count is 0 until a refresh has published rows.
		return (m_TableRowsArray != null) ? m_TableRowsArray.length : 0;
	}
	/**
	 * Gets the table row count
	 */
	public	int getTableRowCount()
	{
		return (m_TableRowsArray != null) ? m_TableRowsArray.length : 0;
	}
	/**
	 * Gets the column name, specified by the <i>column</i> parameter
	 * @param column The column number
	 * @return The column name
	 */
	public String	getColumnName(int column)
	{
		return m_ColumnNames[column];
	}
	
	/**
	 * Gets the length of a column
	 * @param column The column number
	 * @return the column length
	 */


	public int getColumnLength(int column)
	{
		int labelLength = 0;		
		String columnLength = "";

		// This returns 0 when Width is missing or not an integer.
		if (((Element) m_ColumnList.item(column)).hasAttribute("Width"))
		{
			columnLength = ((Element) m_ColumnList.item(column)).getAttribute("Width");

			try
			{
				labelLength = Integer.parseInt(columnLength);
			}
			catch (NumberFormatException ne)
			{
				MPMU_Client.Warning("NonEditableTableModel.getColumnLength: Column width isn't number!"
					+ " Setting to header width.");
			}
		}
		return labelLength;
	}
	
	
	/**
	 * Gets an object from the model, specified by the <i>row</i> and <i>column</i> parameters
	 * @param row The row to get the object from
	 * @param column The column to get the object from
	 * @return The object
	 */
	public Object getValueAt(final int row, int column)
	{
		final Element currentField = (Element)m_ColumnList.item( column );

		if (currentField.getAttribute("Type").equals("Button"))
		{
			String	buttonText = currentField.getAttribute("DisplayName");
			final String command = currentField.getAttribute("Command");			
			
			// A new button is built on every call. Refusing focus keeps a click from pulling
			// keyboard focus away from the table.
			JButton buttonRenderer = new JButton(buttonText)
			{
				public boolean isRequestFocusEnabled()
				{
					return false;
				}
			};
			buttonRenderer.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{				
					// perform custom command
					ScriptingTask task = new ScriptingTask(m_ScriptingContext, command);

					// The row index is looked up when the button fires, so it addresses whichever
					// row array is current at that moment. The command is not awaited.
					task.addObjectToScope("thisElement", m_TableRowsArray[row].getSourceElement());
					task.addObjectToScope("newThisElement", new MarvelElementWrapper(m_TableRowsArray[row].getSourceElement()));
					task.addObjectToScope("xp", new XPathProcessor(currentField));

					JustInThreadExecutor executor = new JustInThreadExecutor( );
					executor.execute(task);
 				}
			});
			// An empty Enabled attribute leaves the button enabled, and so does a null script
			// result. Otherwise only a result printing "true" enables it.
			String raw_enabled = currentField.getAttribute("Enabled");
			Boolean isEnabled = Boolean.TRUE;

			if (0 != raw_enabled.length())
			{
				ScriptingTask task = new ScriptingTask(m_ScriptingContext, raw_enabled);
					task.addObjectToScope("thisElement", m_TableRowsArray[row].getSourceElement());
					task.addObjectToScope("newThisElement",
						new MarvelElementWrapper(m_TableRowsArray[row].getSourceElement()));
					task.addObjectToScope("xp", new XPathProcessor(currentField));
				JustInThreadExecutor executor = new JustInThreadExecutor( );
				executor.execute( task );
				task.waitForCompletion();
			
				if (null != task.getResult())
					isEnabled = Boolean.valueOf(task.getResult().toString().equals("true"));
			}
			buttonRenderer.setEnabled(isEnabled.booleanValue());
			
			return buttonRenderer;
		}
		else if (currentField.getAttribute("Type").equals("Node"))
		{
			// Node columns hand back the row's element itself, matching Element.class in
			// getColumnClass.
			return m_TableRowsArray[row].getSourceElement();
		}
		else
			return m_TableRowsArray[row].getValue(currentField);
	}
	/**
	 * Gets the class of a column, specified by the <i>column</i> parameter
	 * @param column The column number
	 * @return The column class
	 */

	public Class getColumnClass(int column)
	{
		Element field = (Element) (m_ColumnList.item(column));

		// This must agree with the types getValueAt returns for the same column.
		if (field.getAttribute("Type").equals("Button"))
		{
			return JButton.class;
		}
		else if (field.getAttribute("Type").equals("Node"))
		{
			return Element.class;
		}
		else
		{
			return Object.class;
		}
	}
	/**
	 * Whether or not a cell is editable
	 * @param lineIndex The row of the cell
	 * @param columnIndex The column of the cell
	 * @return True if the cell is editable
	 */

	public boolean isCellEditable(int lineIndex, int columnIndex)
	{
		final String type = ((Element) (m_ColumnList.item(columnIndex))).getAttribute("Type");
		if (type.equals("Button") || type.equals("Node"))
			return true;
		return false;
	}
	
	/**
	 * returns true if the cell should be colored on GUI
	 */
	 public boolean	isCellColored(int lineIndex, int columnIndex)
	 {
			Element columnElement = ((Element) (m_ColumnList.item(columnIndex)));
			String colored = null;
			String yellowColored = null;

			// Colored takes precedence over RedColored, and red is checked before yellow, so the
			// yellow script runs only when there is no red one or it returns false. Each check
			// runs a script and waits for it.
			if ( columnElement.hasAttribute("Colored") )
				colored = columnElement.getAttribute("Colored");
			else if ( columnElement.hasAttribute("RedColored") )
				colored = columnElement.getAttribute("RedColored");
			if ( columnElement.hasAttribute("YellowColored") )
				yellowColored = columnElement.getAttribute("YellowColored");
					
			if (colored != null && isColoredWithCommand(colored, lineIndex, columnElement) )
			{
				m_currentCellColor = Color.red;
				return true;
			}
			else if (yellowColored != null && isColoredWithCommand(yellowColored, lineIndex, columnElement))
			{
				m_currentCellColor = Color.yellow;
				return true;
			}
		m_currentCellColor = null;
		return false;
	 }

	/**
	 * This ignores its arguments and returns the color left by the most recent isCellColored call.
	 * A renderer must therefore call isCellColored for the same cell just before this.
	 */
	public Color	getCellColor(int rowIndex,int columnIndex)
	{
			return m_currentCellColor;
	}
	
	private boolean	isColoredWithCommand(String command,
														int lineIndex,
														Element  columnElement)
	{
			
		ScriptingTask task = new ScriptingTask(m_ScriptingContext, command);
		
		task.addObjectToScope("thisElement", m_TableRowsArray[lineIndex].getSourceElement());
		task.addObjectToScope("newThisElement",
			new MarvelElementWrapper(m_TableRowsArray[lineIndex].getSourceElement()));
		task.addObjectToScope("xp", new XPathProcessor(columnElement));

		JustInThreadExecutor executor = new JustInThreadExecutor();
		executor.execute( task );
		task.waitForCompletion();
			
		// A failed script is reported and counts as not colored. Only a result printing exactly
		// "true" colors the cell.
		if (task.isCompletedSuccessfully())
		{
			String res = task.getResult().toString();
			if ( res.equals("true") )
				return true;
			else
				return false;
		}
		else
		{
			String error = task.getErrorMessage();
			MPMU_Client.Error(error);
		}
		return false;
	}
	/**
	 * Gets the ID of the node instance, specified by the <i>rowNumber</i> parameter
	 * @param rowNumber The row number to get the ID from
	 * @return The ID
	 */
	public	String getIdByRowNumber(int rowNumber)
	{
		return m_TableRowsArray[rowNumber].getSourceId();
	}
	/**
	 * Gets the row number of the instance specified by the <i>id</i> parameter
	 * @param id The ID of a node instance
	 * @return the row number (-1 if no such instance so far)
	 */
	public	int getRowNumberById(String id)						
	{
		// This is a linear search over the current, possibly sorted, row array. It returns the
		// position in that array, or -1 when no row has the id.
		for (int i=0; i < m_TableRowsArray.length; i++)
		{
			if (m_TableRowsArray[i].getSourceId().equals(id))
				return i;
		}
		return -1;		// no such row
	}
	/**
	 * Gets the row with the number specified by the <i>rowNumber</i> parameter
	 * @param rowNumber The row number to get
	 * @return The row
	 */
	public	TableRow	getRowByNumber(int rowNumber)
	{
		return m_TableRowsArray[rowNumber];
	}
	
	/**
	 * Gets the Element describing the given column
	 * @param columnNumber The column number
	 * @return the element describing
	 */
	 
	 public Element	getTableFieldElement(int columnNumber)
	 {
			return (Element) m_ColumnList.item(columnNumber);
	 }


	/**
	 * Re-reads the values
	 */
	public void	propertyChange(PropertyChangeEvent evt)
	{
		// Any property change triggers a full re-read.
		refreshValues();		
	}
}
