/*
 * Draws an orange line for an IO cable between a riser port and a CPU port. Init hides the cable
 * and passes it to the physical view under its ioRiserEndRef and cpuEndRef attributes.
 * VComponentIOPort.connectCable later asks the physical view for a cable by those same ids and,
 * when it gets one, calls the setters here to attach itself as that end. paint draws nothing until
 * both ends are set.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Color;
import java.awt.Graphics;

import org.w3c.dom.Element;

public class VComponentIOCable extends BaseViewComponent
{
    
    /**
     * Element ids read from the cable's XML attributes, kept only as the keys handed to the
     * physical view.
     */
    private String m_ioRiserEndRef;
    private String m_cpuEndRef;
    private VComponentIOPort m_ioRiserEnd = null;
    private VComponentIOPort m_cpuEnd = null;
    
    public VComponentIOPort getioRiserEnd() 
    {
        return m_ioRiserEnd;
    }
    
    public VComponentIOPort getcpuEnd() 
    {
        return m_cpuEnd;
    }
    
    public void setioRiserEnd(VComponentIOPort e) 
    {
        m_ioRiserEnd = e;
    }
    
    public void setcpuEnd(VComponentIOPort e) 
    {
        m_cpuEnd = e;
    }
    
    public VComponentIOCable() 
    {
    }
    
    public void Init(MainWindow Window, Element DataComponent) 
    {
        super.Init(Window, DataComponent);
        // The cable starts hidden and non-opaque, so it draws nothing, and covers nothing behind
        // it, until something makes it visible.
        setOpaque(false);
        this.setVisible(false);
        m_ioRiserEndRef = DataComponent.getAttribute("ioRiserEndRef");
        Window.getPhysicalView().setCableByIORiser(this, m_ioRiserEndRef);
        m_cpuEndRef = DataComponent.getAttribute("cpuEndRef");
        Window.getPhysicalView().setCableByCPU(this, m_cpuEndRef);
    }
    
    public void paint(Graphics g) 
    {
        if (!isVisible())
        {
            return;
        } 
        // One end can stay null when no port with a matching id has connected, so the line is
        // skipped.
        if ((m_ioRiserEnd == null) || (m_cpuEnd == null))
        {
            return;
        }
        Color C = MPMU_Client.ColorOrange;
        g.setColor(C);
        g.drawLine(m_cpuEnd.getXPos(), m_cpuEnd.getYPos(),
        m_ioRiserEnd.getXPos(), m_ioRiserEnd.getYPos());
    }
    
    /**
     * A fixed 1000 by 1000 size is reported whatever the layout, giving the line a large area to
     * span.
     */
    public int getHeight() 
    {
        return 1000;
    }
    
    public int getWidth() 
    {
        return 1000;
    }
    
}
