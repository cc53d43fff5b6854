/*
 * Base for the client's views. It holds the outer view, the component holding the content, the
 * data element now shown and that element's id. Init resets the view through onDestroy before
 * binding a new element, so a subclass must set m_context first.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.w3c.dom.Element;

public abstract class BaseView extends JComponent {
	
	protected Container m_view = null;
	protected JComponent m_context = null;
	
	protected Element m_DataComponent;
	
	protected String m_Id = null;
	
	protected boolean needDestroy = false;
	
	protected MainWindow m_Window;
	
	public String getRootElementId() {
		return m_Id;
	}

	public void setRootElementId(String id) {
		this.m_Id = id;
	}

	public BaseView(MainWindow mainWindow)
	{		
		m_Window = mainWindow;
	}
	
	protected void finalize() throws Throwable {

		super.finalize();
	}
	
	public void Init(Element dataElement)
	{
		// The window reference is saved and restored so that it survives onDestroy.
		MainWindow mainWindow = m_Window;
		
		onDestroy();
		
		m_Window = mainWindow;
		
		if (dataElement != null) {
			setRootElementId(dataElement.getAttribute("id"));
		}
		m_DataComponent = dataElement;
		needDestroy = true;
	}
	
	public void onDestroy()
	{
		m_context.removeAll();
		m_DataComponent = null;
		needDestroy = false;
		setRootElementId(null);
	}

	public Component getView()
	{
		return m_view;
	}
	
	public Container getContext()
	{
		return m_context;
	}

	public void revalidate()
	{
		// Starting from an empty rectangle at the origin, the size runs from 0,0 to the farthest
		// child corner. For example, children at (5,5,100,50) and (200,20,40,40) give 240 by 60,
		// which becomes 250 by 70 with the 10-pixel margin.
		java.awt.Rectangle rec = new java.awt.Rectangle(0, 0, 0, 0);
		for(int i=0; i<m_context.getComponentCount(); ++i)
		{
			rec = rec.union(m_context.getComponent(i).getBounds());
		}
		m_context.setPreferredSize(new java.awt.Dimension((int)rec.getWidth() + 10,(int)rec.getHeight() + 10));
		m_context.revalidate();
		
	}
	
	public boolean Highlight(Element element) {
		return true;
	}
}
