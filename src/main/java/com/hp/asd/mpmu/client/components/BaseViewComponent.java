/*
 * Base Swing component for the client's views, each bound to one DOM element of the model. Init
 * ties it to a MainWindow and an element, pins its size to whatever getWidth and getHeight report,
 * and uses the element's tag name to find a knot in the MUI description. That knot may supply a
 * right-click context menu and a warning XPath. Painting fills opaque components with their
 * background and greys them out while focus is off, and a static counter tracks live instances.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ContextMenu;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.UISchema;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class BaseViewComponent extends javax.swing.JComponent  
{
private UISchema.Prototype m_ComponentPrototype;
protected Element  m_DataComponent;
protected String   m_Id;
protected String   m_WarningXPath = null;

ContextMenu menu;
String knotname,menuname;

/**
 * Translucent grey (alpha 150) painted over opaque components whose m_focus is false.
 */
private static final Color effectColor = new Color(191,191,191,150);

protected static final int Unit = 8;
protected boolean  m_focus;

// counted up on the event thread, down on the finalizer thread
private static final AtomicInteger count=new AtomicInteger();
/**
 * Each construction, including through subclasses, adds one to count, and finalize takes it off
 * again.
 */
public BaseViewComponent()
{
	count.incrementAndGet();
}
protected void finalize() throws Throwable
{
	removeAll();
	count.decrementAndGet();
	super.finalize();
}

public static int getCount()
{
	return count.get();
}

  public String getId()
  {
    return m_Id;
  }

  /**
   * May be called again to rebind, so fields are reset and children removed first. Setting all
   * four sizes to one value pins the size; LogicalCPUComponent overrides getWidth and getHeight
   * and so is pinned at 27 by 27. A null element stops here, leaving m_Id null and no tooltip or
   * menu. Later exceptions are reported through MPMU_Client.Exception instead of propagating.
   */
  public void Init(MainWindow window, Element dataComponent)
  {
    m_Window = window;
    m_Id = null;
    m_DataComponent = null;
    m_focus = true;
    try
    {
      removeAll();

      Dimension newSize = new Dimension(getWidth(), getHeight());

      setMinimumSize(newSize);
      setMaximumSize(newSize);
      setPreferredSize(newSize);
      setSize(newSize);

      m_DataComponent = dataComponent;
      if (m_DataComponent == null)
        return;

      m_Id = m_DataComponent.getAttribute("id");
      if (m_Id.length() == 0)
        m_Id = null;

      m_ComponentPrototype = m_Window.getUISchema().getPrototype(m_DataComponent);
      CreateToolTip();
      setCursor(MPMU_Client.CursorHand);
      
      knotname = m_DataComponent.getTagName();
      Element knot = m_Window.getMUI().getKnot(knotname);
      if (knot != null)
      {
          NodeList kme = knot.getElementsByTagName("MenuVariant");
          // Only the first MenuVariant is used. The listener reacts only to right-button presses,
          // pointing the menu at this element before showing it at the click point.
          if ((null != kme) && kme.getLength() > 0)
          {
          	menuname = ((Element)kme.item(0)).getAttribute("MenuName");
          	menu = m_Window.getMenuManager().getMenu(menuname);
          	addMouseListener(new java.awt.event.MouseAdapter()
        			{
        			  public void mousePressed(java.awt.event.MouseEvent e)
        			  {
        			    if ((e.getModifiers() & java.awt.event.InputEvent.BUTTON3_MASK) != java.awt.event.InputEvent.BUTTON3_MASK)
        			    	return;

        			    if (menu == null)
        			    	MPMU_Client.Error("Knot '"+knotname+"', Menu '"+menuname+"' - not found!");
        			    else
        			    {
        			    	menu.setSrc(m_DataComponent);
        			    	menu.show(BaseViewComponent.this, e.getX(), e.getY());
        			    }
        			  }
        			});
          }
          kme = knot.getElementsByTagName("Warning");
          if ((null != kme) && kme.getLength() > 0)
          {
          	m_WarningXPath = ((Element)kme.item(0)).getAttribute("XPath");
          }
        }
        
    }
    catch (Exception e)
    {
      MPMU_Client.Exception(e);
    }
  }

  /**
   * True only when the knot supplied a Warning XPath and evaluating it against the element gives a
   * value whose string form is exactly "true".
   */
  public boolean isWarning()
  {
  	boolean warning = false;
  	if ((m_DataComponent != null) && (m_WarningXPath != null))
  	{
  	    Object obj = MPMU_Client.evaluateXPath(m_DataComponent, m_WarningXPath);
  	    if (obj != null)
  	    	warning = "true".equals(obj.toString());  	
  	}
  	return warning; 
  }

  public void CreateToolTip()
  {
    setToolTipText(m_ComponentPrototype.getToolTip());
  }

  public void SetFocus(boolean focus)
  {
    m_focus = focus;
  }

  public boolean GetFocus()
  {
	return m_focus;  
  }
  
  /**
   * Setting focus true removes the grey overlay in paint, for this component and recursively for
   * every nested BaseViewComponent child.
   */
  public void ClearFocus()
  {
    SetFocus(true);
    // clear focus for children
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i)
    {
      Component component = components[i];
      if (component instanceof BaseViewComponent)
        ((BaseViewComponent)component).ClearFocus();
    }
  }

  /**
   * Adds up x offsets through the chain of BaseViewComponent ancestors and stops at the first
   * other container. For example, x 10 inside a parent at 30 gives 40. getYPos works the same way.
   */
  public int getXPos()
  {
    int x = getX();
    Container parent = getParent();
    while (parent instanceof BaseViewComponent)
    {
      x += parent.getX();
      parent = parent.getParent();
    }
    return x;
  }

  public int getYPos()
  {
    int y = getY();
    Container parent = getParent();
    while (parent instanceof BaseViewComponent)
    {
      y += parent.getY();
      parent = parent.getParent();
    }
    return y;
  }

  /**
   * Fills the background before super.paint draws the children, then overlays effectColor while
   * unfocused. Both steps apply only to opaque components.
   */
  public void paint(Graphics g)
  {
    if(isOpaque())                                    //Retrieves whether the component is completely opaque.
    {
        g.setColor(getBackground());
        g.fillRect(0,0,getWidth(),getHeight());
    }
    super.paint(g);
    if((isOpaque()) && !m_focus){
      g.setColor(effectColor);
      g.fillRect(0,0,getWidth(),getHeight());
    }
  }

  /**
   * Reports an error and returns null when the knot's menu was not found.
   */
  public ContextMenu getContextMenu(){
	  if(menu!=null)
		  menu.setSrc(m_DataComponent);
	  else
		  MPMU_Client.Error("Knot '"+knotname+"', Menu '"+menuname+"' - not found!");	  
	  return menu;
  }
  protected MainWindow m_Window;
  public final Element getData() { return m_DataComponent; }
  public String toString() { return m_DataComponent.getNodeName(); }

}
