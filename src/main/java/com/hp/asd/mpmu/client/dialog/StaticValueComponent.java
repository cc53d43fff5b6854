/*
 * Read-only label showing the text template of muiElement filled from the source element. If
 * muiElement has a Colored attribute, that script runs in the calling thread with the source
 * element, a wrapper of it and an XPath helper in scope. A result whose string is "true" turns the
 * background red, and a failed run is reported through MPMU_Client.Error. An
 * AMU.ModelUpdateDetected property change on the label re-parses the text but does not rerun the
 * coloring script.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;
import com.hp.asd.mpmu.client.scripting.MarvelElementWrapper;
import com.hp.asd.mpmu.client.scripting.XPathProcessor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Element;

class StaticValueComponent extends JLabel {
	private Element m_sourceElement;
	private Element m_muiElement;

	public StaticValueComponent(Element sourceElement, final Element muiElement, ScriptingContext scriptingcontext) {
		m_sourceElement = sourceElement;
		m_muiElement = muiElement;

		String labeltext = PropertyBuilder.parseTextTemplate(m_muiElement, m_sourceElement);
		// An empty result becomes a single space so the label keeps a text line's height instead
		// of collapsing.
		setText(labeltext.equals("") ? " " : labeltext);
		setForeground(Color.black);
		
		if(muiElement.hasAttribute("Colored")){
			String colored = muiElement.getAttribute("Colored");

			// create a wrapping object for XPath (with "xp" as a name)
			ScriptingTask task = new ScriptingTask(scriptingcontext, colored);
			task.addObjectToScope("thisElement", m_sourceElement);
			task.addObjectToScope("newThisElement", new MarvelElementWrapper(m_sourceElement));
			task.addObjectToScope("xp", new XPathProcessor(muiElement));

			// Execute in current thread, so that we just 
			// use the current scripting context
			JustInThreadExecutor executor = new JustInThreadExecutor();
			executor.execute(task);

			// just wait.. for completion
			task.waitForCompletion();
			
			// make sure the execution was OK
			if(task.isCompletedSuccessfully()){
				String result = task.getResult().toString();
				if(result.equals("true")){
					// A JLabel paints its background only when opaque, so the red would not show
					// without this.
					setOpaque(true);
					setBackground(Color.red);
				}
			}
			else{
				MPMU_Client.Error(task.getErrorMessage());
			}
		}

		addPropertyChangeListener("AMU.ModelUpdateDetected", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String text = PropertyBuilder.parseTextTemplate(muiElement, m_sourceElement);
				setText(text.equals("") ? " ": text);
			}
		});

		// Etched outline with 6 pixels of padding on the left and right.
		setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(0,6,0,6)));
	}
}
