/*
 * Draws an IO connection point as a small oval that is filled orange when a cable is attached.
 * Init calls connectCable, which uses the element's node name to pick the riser lookup or the CPU
 * lookup in the physical view. On a match, the port records the cable and attaches itself as that
 * cable's matching end. getXPos and getYPos give the oval's centre, which VComponentIOCable uses
 * as the line end.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Graphics;

import org.w3c.dom.Element;

public class VComponentIOPort extends BaseViewComponent
{
    
    private VComponentIOCable m_cable = null;
    
    private boolean m_filled = false;
    
    public VComponentIOCable getCable() 
    {
        return m_cable;
    }
    
    public VComponentIOPort() 
    {
    }
    
    public void Init(MainWindow Window, Element DataComponent) 
    {
        super.Init(Window, DataComponent);
        if (DataComponent == null)
        {
            return;
        }
        connectCable();
    }
    
    /**
     * Resets the link state first, so calling it again with no matching cable leaves the port
     * empty. It reads m_DataComponent from the base class, so that element must be non-null. Node
     * names other than IORiser or CPU never get a cable.
     */
    public void connectCable() 
    {
        m_cable = null;
        m_filled = false;
        String comptype = m_DataComponent.getNodeName();
        String connid = m_DataComponent.getAttribute("id");
        if (comptype.equals("IORiser"))
        {
            m_cable = m_Window.getPhysicalView().getCableByIORiser(connid);
            if (m_cable != null)
            {
                m_cable.setioRiserEnd(this);
                m_filled = true;
            }
        }
        if ((comptype.equals("CPU")))
        {
            m_cable = m_Window.getPhysicalView().getCableByCPU(connid);
            if (m_cable != null)
            {
                m_cable.setcpuEnd(this);
                m_filled = true;
            }
        }
    }
    
    public void paint(Graphics g) 
    {
        super.paint(g);
        // drawOval covers width+1 by height+1 pixels, so on most versions the outline is drawn one
        // pixel smaller to stay inside the 8x5 bounds; on Java 1.3 the full size is used.
        int modifier = 1;
        if (MPMU_Client.isJavaVersion13())
        {
            modifier = 0;
        }
        if (m_filled)
        {
            g.setColor(MPMU_Client.ColorOrange);
            g.fillOval(0, 0, getWidth(), getHeight());
        }
        g.setColor(MPMU_Client.ColorBlack);
        g.drawOval(0, 0, getWidth() - modifier, getHeight() - modifier);
    }
    
    public int getXPos() 
    {
        // Returns the centre, for example a base x of 100 gives 100 + 8/2 = 104.
        return super.getXPos() + getWidth() / 2;
    }
    
    public int getYPos() 
    {
        // Integer division: a height of 5 adds 2, so a base y of 50 gives 52.
        return super.getYPos() + getHeight() / 2;
    }
    
    public int getHeight() 
    {
        return 5;
    }
    
    public int getWidth() 
    {
        return 8;
    }
    
}
