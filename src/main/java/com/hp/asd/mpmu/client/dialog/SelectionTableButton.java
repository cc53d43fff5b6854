/*
 * Button tied to a JTable's selection. A selection listener keeps the element for the selected
 * row, resolved from the model's row id. On a click, the Command attribute runs as a script
 * against that element. The enabled state is recomputed after every selection change and once at
 * construction. getEnabledValue may run the Enabled attribute as a script and wait for its result.
 * Both scripts see the same scope names: thisElement, newThisElement, selectedElement and xp.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;
import com.hp.asd.mpmu.client.scripting.MarvelElementWrapper;
import com.hp.asd.mpmu.client.scripting.XPathProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;

/**
 * This class handles the buttons instantiated in the dialog based on the 
 * MarvelUI's Tables.
 */
class SelectionTableButton extends DynamicStateButton {
	private Element m_buttonElement;
	private Element m_selectedElement;
	private ScriptingContext m_scriptingContext;
	private boolean m_hasSelection;

	public SelectionTableButton(final Element buttonElement, Element tbl,
			final JTable table, ScriptingContext sc) {
		super(buttonElement.getAttribute("Label"), buttonElement);
		m_hasSelection = false;
		m_buttonElement = buttonElement;
		m_scriptingContext = sc;

		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
				        ListSelectionModel lsm =
				            (ListSelectionModel)e.getSource();
				        // An empty selection only clears this flag and leaves m_selectedElement as
				        // it was, so getEnabledValue depends on the flag to report disabled.
				        m_hasSelection = !lsm.isSelectionEmpty();
				        if(m_hasSelection) {
				        	String id = ((NonEditableTableModel)table.getModel())
				        		.getIdByRowNumber(table.getSelectedRow());
				        	// A row with no id leaves no element, which disables the button and
				        	// makes clicks do nothing.
				        	if(id != null)
				        		m_selectedElement = MPMU_Client.getElementById(id, false);
				        	else
				        		m_selectedElement = null;
				        }
				        changeState();
					}		    		
		});

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (m_selectedElement != null) {
					ScriptingTask st = new ScriptingTask(m_scriptingContext,
							buttonElement.getAttribute("Command"));
					st.addObjectToScope("thisElement", m_selectedElement);
					st.addObjectToScope("newThisElement",
							new MarvelElementWrapper(m_selectedElement));
					st.addObjectToScope("selectedElement", m_selectedElement);
					st.addObjectToScope("xp", new XPathProcessor(buttonElement));

					new JustInThreadExecutor().execute(st);
				}
			}
		});
		
		changeState();
	}
	
	@Override
	protected boolean getEnabledValue() {
		String enabled = m_buttonElement.getAttribute("Enabled");
		Boolean isEnabled = Boolean.valueOf(m_selectedElement != null);
		
		if(enabled.length() != 0 && m_hasSelection && m_selectedElement != null) {
			ScriptingTask st = new ScriptingTask(m_scriptingContext, enabled);
			st.addObjectToScope("thisElement", m_selectedElement);
			st.addObjectToScope("newThisElement",
					new MarvelElementWrapper(m_selectedElement));
			st.addObjectToScope("selectedElement", m_selectedElement);
			st.addObjectToScope("xp", new XPathProcessor(m_buttonElement));

			new JustInThreadExecutor().execute(st);
			
			// The result is read immediately afterwards, so the script has to finish first.
			st.waitForCompletion();
			// A null result keeps the default of enabled-when-selected. Otherwise only text
			// exactly equal to "true" enables the button, so Boolean.TRUE enables it and "TRUE"
			// does not.
			if (null != st.getResult())
				isEnabled = Boolean.valueOf(st.getResult().toString().equals("true"));
		}
		
		return m_hasSelection && isEnabled;
	}

}
