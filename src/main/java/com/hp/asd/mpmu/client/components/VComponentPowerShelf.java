/*
 * Adds a power shelf to the unit-based layout: after the base Init, a power icon is placed against
 * the shelf's right edge, and the shelf's default size is 4.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MainWindow;

import javax.swing.JLabel;

import org.w3c.dom.Element;

public class VComponentPowerShelf extends VComponentUnitBased
{

    public VComponentPowerShelf()
    {
    }

    public void Init( MainWindow Window, Element DataComponent)
    {

        super.Init( Window, DataComponent);

        JLabel powerShelfImage =null;
        powerShelfImage = new javax.swing.JLabel(ImageManager.GetIcon("power.gif"));
        this.add(powerShelfImage);
        powerShelfImage.setSize(powerShelfImage.getPreferredSize());
        // Puts the icon's right edge one pixel inside the shelf's width and 1 pixel down from the
        // top, using the width set by the base Init.
        powerShelfImage.setLocation(getWidth() - 1 - powerShelfImage.getWidth(),1);
    }

    public int getDefaultSize()
    {
        return 4;
    }

}
