/*
 * Draws a power connection point as a small oval, filled black when the element names a peer. Init
 * reads whether the element is a power interface or a system box and stores both refs, keyed on
 * the power interface's id. connectCable then uses that power interface ref to find or create the
 * shared VComponentPowerCable, so both ends attach to one cable. The port attaches as the supply
 * end or the box end depending on which side it is. getXPos and getYPos give the oval's centre as
 * the line end.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Graphics;

import org.w3c.dom.Element;

public class VComponentPowerPort extends BaseViewComponent
{

    private boolean m_filled           = false;
    private String  connectedSystemBoxRef = null;
    private String  powerInterfaceRef = null;
    private boolean m_isPowerInterface = false;

    public VComponentPowerPort()
    {
    }

    public String getPowerInterfaceRef()
    {
         return powerInterfaceRef;
    }
    public String getConnectedSystemBoxRef()
    {
         return connectedSystemBoxRef;
    }

    public void Init( MainWindow Window, Element DataComponent)
    {

        super.Init( Window, DataComponent);
        if (DataComponent == null)
        {
            return;
        }
        String comptype = DataComponent.getNodeName();
        if (comptype.equals("PowerInterface")) {
            // The attribute value replaces comptype, so the SystemBox test below compares against
            // that value rather than the node name.
            comptype = DataComponent.getAttribute("connectedSystemBoxRef");
            if (comptype.length() != 0)
            {
                m_filled = true;
                connectedSystemBoxRef = comptype;
                // On the interface side, the port's own id becomes the cable key, and the ref it
                // read becomes the box ref.
                powerInterfaceRef = m_Id;
                m_isPowerInterface = true;
            }
        }
        if (comptype.equals("SystemBox")) {
            String s = DataComponent.getAttribute("powerInterfaceRef");
            if (s.length() != 0)
            {
                m_filled = true;
                // Mirrors the interface case: the box's own id and the powerInterfaceRef it read
                // both point to the same power interface key.
                connectedSystemBoxRef = m_Id;
                powerInterfaceRef = s;
            }
        }
    }

    public void connectCable()
    {
         // Whichever end connects first creates the cable with a null element and registers it,
         // and the second end finds it. Without this, each end would get its own half-empty cable.
         VComponentPowerCable pc = m_Window.getPhysicalView().getPowerCable(powerInterfaceRef);
         if (pc == null)
         {
             pc = new VComponentPowerCable();
             pc.Init(m_Window, null);
             m_Window.getPhysicalView().setPowerCable(pc,powerInterfaceRef);
         }
         // Only ports built from a non-empty PowerInterface set this flag; every other port
         // attaches as the system box end.
         if (m_isPowerInterface)
         {
             pc.setPowerSupply(this);
         } else {
             pc.setSystemBox(this);
         }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        // The outline is drawn one pixel smaller, because drawOval covers width+1 pixels, except
        // on Java 1.3.
        int modifier = 1;
        if (MPMU_Client.isJavaVersion13())
        {
            modifier = 0;
        }
        if (m_filled)
        {
            g.setColor(MPMU_Client.ColorBlack);
            g.fillOval(0, 0, getWidth(), getHeight());
        }
        g.setColor(MPMU_Client.ColorBlack);
        g.drawOval(0, 0, getWidth() - modifier, getHeight() - modifier);
    }

    public int getXPos()
    {
        // Centre of the 8x5 oval, for example a base position of (100, 50) gives (104, 52).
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
        return 8;
    }
}
