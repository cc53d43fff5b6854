/*
 * Shows one node's value as a bold, underlined blue label: the text comes from applying a template
 * element to a value element, both chosen at construction. An optional "Colored" script can give
 * the label a red background. The text is rebuilt from the same two elements whenever an
 * "AMU.ModelUpdateDetected" property change arrives. Mouse gestures open the schema's context menu
 * or highlight the node, and the tooltip comes from the schema prototype.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.ContextMenu;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;
import com.hp.asd.mpmu.client.scripting.MarvelElementWrapper;
import com.hp.asd.mpmu.client.scripting.XPathProcessor;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Element;

class NodeValueComponent extends JLabel
{
	//*****************************************************************************
	//	CONSTRUCTION
	//*****************************************************************************
	/**
	 * Constructs a new value component
	 */
	public NodeValueComponent(Element nodeSrc, Element	nodeValue, ScriptingContext scriptingContext, MainWindow mainWindow)
	{
		//Initialize
		m_mainWindow = mainWindow;
		// A "Node" attribute is a path evaluated against nodeSrc; the selection may be null, which
		// later checks guard against. Without it, nodeSrc itself is the value source.
		m_valueSourceElement = (nodeValue.hasAttribute("Node"))
			? (Element) MPMU_Client.selectSingleNode(nodeSrc, nodeValue.getAttribute("Node"))
			: nodeSrc;
		// nodeValue is its own template only when it carries "Value"; otherwise the template is
		// looked up by the value element's node name.
		if (nodeValue.hasAttribute("Value"))
			m_templateSourceElement = nodeValue;
		else
		{
			if (null != m_valueSourceElement)
			{
				String nodeName = m_valueSourceElement.getNodeName();
				m_templateSourceElement = m_mainWindow.getMUI().getKnot(nodeName);
			}
		}
		// With no template the label has no text.
		if (null != m_templateSourceElement)
			m_stringValueWithoutHTML = PropertyBuilder.parseTextTemplate(m_templateSourceElement, m_valueSourceElement);
		else m_stringValueWithoutHTML = "";

		setForeground(Color.blue);
		
		// Empty text becomes a single space so the label keeps a line's height instead of
		// collapsing.
		String stringValue = (m_stringValueWithoutHTML.equals(""))
														? " "
														:	"<HTML><B><U><FONT face='Dialog' size='-1'><P>" +
														m_stringValueWithoutHTML +
														"</P></FONT></U></B></HTML>";

		setText(stringValue);
		
		// The script runs synchronously in this thread and the constructor waits for it; only the
		// exact result string "true" paints red.
		if (nodeValue.hasAttribute("Colored"))
		{
			String xpathString = nodeValue.getAttribute("Colored");
			ScriptingTask coloredTask = new ScriptingTask(scriptingContext, xpathString);
			coloredTask.addObjectToScope("thisElement", nodeSrc);
			coloredTask.addObjectToScope("newThisElement", new MarvelElementWrapper(nodeSrc));
			coloredTask.addObjectToScope("xp", new XPathProcessor(nodeValue));
			(new JustInThreadExecutor()).execute(coloredTask);
			coloredTask.waitForCompletion();
			
			if (coloredTask.isCompletedSuccessfully())
			{
				String res = coloredTask.getResult().toString();
				if (res.equals("true"))
				{
					// A JLabel paints its background only when opaque.
					setOpaque(true);
					setBackground(Color.red);
				}
			}
			else
			{
				String error = coloredTask.getErrorMessage();
				// On failure the background is left unchanged.
				MPMU_Client.Error(error);
			}
		}
		// Add listener for UI Model changes
		addPropertyChangeListener("AMU.ModelUpdateDetected", new PropertyChangeListener()
		{
			// Only the text is recomputed here; the "Colored" script is not evaluated again, so
			// the background stays as set at construction.
			public void propertyChange(PropertyChangeEvent e)
			{
				if (null != m_templateSourceElement)
					m_stringValueWithoutHTML = PropertyBuilder.parseTextTemplate(m_templateSourceElement,
						m_valueSourceElement);
				else m_stringValueWithoutHTML = "";

				String stringValue =
					(m_stringValueWithoutHTML.equals("")) ? " " :
																								"<HTML><B><U><FONT face='Dialog' size='-1'><P>" +
																								m_stringValueWithoutHTML +
																								"</P></FONT></U></B></HTML>";
				setText(stringValue);
			}
		});
		addMouseListener(new MouseAdapter()
		{
			private void maybeShowPopupMenu(MouseEvent e)
			{
				// Without a value element there is no menu or highlight.
				if (m_valueSourceElement == null)
					return;

				// Both press and release route here because platforms differ in which one is the
				// popup trigger.
				if (e.isPopupTrigger())
				{
					ContextMenu menu = (ContextMenu) m_mainWindow.getUISchema().getPrototype(m_valueSourceElement).getContextMenu();
					menu.setSrc(m_valueSourceElement);
					menu.show(NodeValueComponent.this, e.getX(), e.getY());
				}
				else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
				{
					// Only a left-button double click highlights.
					if (e.getClickCount() > 1)
						m_mainWindow.Highlight(m_valueSourceElement);
				}
			}
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopupMenu(e);
			}
			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopupMenu(e);
			}
		});
		setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(0, 6, 0, 6)));
		// Setting any tooltip text registers the label with the tooltip manager, so the overridden
		// getToolTipText below is consulted.
		setToolTipText("");
	}

	//*****************************************************************************
	//	MODEL STUFF
	//*****************************************************************************
	MainWindow					m_mainWindow;
	Element							m_valueSourceElement;
	private Element			m_templateSourceElement;
	private String			m_stringValueWithoutHTML;
	//-----------------------------------------------------------------------------
	public String getToolTipText()
	{
		String res = null;
		// Without a value element null is returned and no tooltip appears.
		if (null != m_valueSourceElement)
			res = m_mainWindow.getUISchema().getPrototype(m_valueSourceElement).getToolTip();
		return res;
	}
}
