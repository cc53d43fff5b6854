/*
 * Draws a black line for a power cable between a power supply component and a system box
 * component. The cable starts hidden. VComponentPowerPort.connectCable fills in each end through
 * the setters, and paint draws only while the cable is visible and both ends are set. The line
 * runs between the ends' getXPos and getYPos positions.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Color;
import java.awt.Graphics;

import org.w3c.dom.Element;

public class VComponentPowerCable extends BaseViewComponent
{

    private BaseViewComponent m_SystemBox             = null;
    private BaseViewComponent m_PowerSupply           = null;

    public VComponentPowerCable()
    {
    }

    public void Init( MainWindow Window, Element DataComponent)
    {
        super.Init( Window, DataComponent);
        // Non-opaque and hidden, so nothing is drawn until both ends exist and something shows the
        // cable.
        setOpaque(false);
        this.setVisible(false);

    }

    public void setSystemBox(BaseViewComponent e)
    {
        m_SystemBox = e;
    }

    public void setPowerSupply(BaseViewComponent e)
    {
        m_PowerSupply = e;
    }

    public void paint(Graphics g)
    {
        if (!isVisible())
        {
            return;
        }

        // Nothing to draw until both ends are known.
        if ((m_PowerSupply == null) || (m_SystemBox == null))
        {
            return;
        }

        Color C = MPMU_Client.ColorBlack;
        g.setColor(C);
        g.drawLine(m_PowerSupply.getXPos(), m_PowerSupply.getYPos(), m_SystemBox.getXPos(), m_SystemBox.getYPos());
    }

    /**
     * A fixed 1000 by 1000 size is reported regardless of layout, so the line has a large area to
     * cross.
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
