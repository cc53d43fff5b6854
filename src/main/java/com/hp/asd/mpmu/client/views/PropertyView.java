/*
 * Shows the editable properties of one XML element inside a scroll pane: Init asks the main
 * window's menu manager for a tabbed pane of property panels for that element and adds it to a
 * grid-bag panel, stretched to fill the available space. Before a new pane is built, the tabs of
 * the old one have their update detection cancelled, as onDestroy also does. Highlight rebuilds
 * only when the element's id changes.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.dialog.UpdatablePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.w3c.dom.Element;


/**
 * Property of elements view
 */
public class PropertyView extends BaseView
{
	private JPanel property = new JPanel();

    /**
     * Tabbed pane which contains views to set parameters of element, displays in this view
     */
	private JTabbedPane m_propertyTabbedPane;
	
	public PropertyView(MainWindow mw)
	{
		super(mw);
		// The scroll pane is what the view exposes, while the inner panel serves as the context
		// that receives the tabbed pane.
		m_view = new JScrollPane(property);
		m_context = property;

		property.setMaximumSize(new Dimension(1000,1000));
		m_context.setBackground(MPMU_Client.ColorBG);
		m_context.setLayout(new GridBagLayout());
	}

	@Override public void Init(Element context)
	{
		try {

			// A null element leaves the current pane as it is.
			if (context==null) return;
			super.Init(context);

			if(m_propertyTabbedPane!=null)
				destroyTabbedPane();
			
			m_propertyTabbedPane = m_Window.getMenuManager().getProperty().getPropertyToView(context, null);

			property.setMinimumSize(m_propertyTabbedPane.getPreferredSize());
			
			// The pane is sized 32 pixels narrower and 20 pixels shorter than the main window's
			// view area.
			m_propertyTabbedPane.setSize(m_Window.getViewWidth()-32, m_Window.getViewHeight()-20);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(10, 10, 10, 10);
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.fill = GridBagConstraints.BOTH;

			property.add(m_propertyTabbedPane, constraints);
			
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
	}

	@Override public void onDestroy()
	{
		// The needDestroy flag from the base view gates all teardown here.
		if(!needDestroy)
			return;
		if( m_propertyTabbedPane!=null )
		{
			destroyTabbedPane();
			m_propertyTabbedPane=null;
		}
		super.onDestroy();
	}

	private void destroyTabbedPane()
	{
		// Each tab component is cast to UpdatablePanel, so every tab supplied by the property
		// manager must be one.
		for(int i=0,N=m_propertyTabbedPane.getTabCount();i<N;i++)
		{
			 UpdatablePanel propWindow = (UpdatablePanel)m_propertyTabbedPane.getComponentAt(i);
			 propWindow.cancelUpdateDetection();
		}
		super.onDestroy();
	}
	
	
    /**
     * Called to display specified element, if it is another element
     * @param node Element
     * @return boolean (always 'true')
     */
	public boolean Highlight (Element node)
	{
		if (node==null) return true;

		// Comparing the id attribute with the current root's id avoids rebuilding the tabs when
		// the same element is highlighted again.
		if(!node.getAttribute("id").equals(getRootElementId()))
			Init(node);
		property.repaint();
		return true;
	}
}
