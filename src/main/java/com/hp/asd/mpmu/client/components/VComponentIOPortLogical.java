/*
 * Draws a logical IO point as a small oval. For a LogicalCPU element, Init reads partition
 * attributes to decide two things: whether the oval is shrunk to a 5x5 circle and whether it is
 * filled orange. paint then draws it with the same fill and outline rules as VComponentIOPort, and
 * getXPos and getYPos return the centre of the current size.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Graphics;

import org.w3c.dom.Element;

public class VComponentIOPortLogical extends BaseViewComponent
{
    
    private boolean m_filled = false;
    
    /**
     * Set when the CPU has no connected riser; getWidth then returns 5 instead of 8.
     */
    private boolean m_small = false;
    
    public VComponentIOPortLogical() 
    {
    }
    
    public void Init(MainWindow Window, Element DataComponent) 
    {
        super.Init(Window, DataComponent);
        if (DataComponent == null)
        {
            return;
        } // If connectedIORiserRef is empty show as a small circle
        if (DataComponent.getNodeName().equals("LogicalCPU"))
        {
            String ref = DataComponent.getAttribute("connectedIORiserRef");
            if ("".equals(ref))
            {
                m_small = true;
            }
            // If the IORef is hard or sub partition ref then
            // check to see if it is the same as the parent
            // and if it is then don't show as allocated
            String subRef = DataComponent.getAttribute("subPartitionIORef");
            String hardRef = DataComponent.getAttribute("hardPartitionIORef");
            // The point is filled only when at least one IO ref is non-empty and each non-empty
            // ref differs from its own parent ref. For example, subPartitionIORef "a" with
            // subPartitionRef "a" and an empty hardPartitionIORef stays unfilled, while
            // subPartitionRef "b" would fill it.
            if ((!"".equals(subRef) || !"".equals(hardRef))
                && ("".equals(subRef) || !subRef.equals(DataComponent.getAttribute("subPartitionRef")))
                && ("".equals(hardRef) || !hardRef.equals(DataComponent.getAttribute("hardPartitionRef"))))
            {
                m_filled = true;
            }
        }
    }
    
    public void paint(Graphics g) 
    {
        super.paint(g);
        // The one-pixel reduction keeps drawOval's width+1 outline inside the bounds, except on
        // Java 1.3.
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
        // Uses getWidth, so the centre moves with the small size: a base x of 100 gives 102 when
        // small and 104 otherwise.
        return super.getXPos() + getWidth() / 2;
    }
    
    public int getYPos() 
    {
        return super.getYPos() + getHeight() / 2;
    }
    
    public int getHeight() 
    {
        return 5;
    }
    
    public int getWidth() 
    {
        int width = 8;
        if (m_small)
        {
            width = 5;
        }
        return width;
    }
    
}
