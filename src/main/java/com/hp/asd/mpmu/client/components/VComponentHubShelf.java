/*
 * Adds a hub shelf to the unit-based layout: after the base Init, a hub icon is placed flush
 * against the shelf's right edge, and the shelf's default size is 2.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MainWindow;

import javax.swing.JLabel;

import org.w3c.dom.Element;

public class VComponentHubShelf extends VComponentUnitBased
{
    public VComponentHubShelf() 
    {
    }
    
    public void Init(final MainWindow Window, Element DataComponent) 
    {
        super.Init(Window, DataComponent);
        JLabel HubShelfImage = null;
        HubShelfImage = new javax.swing.JLabel(ImageManager.GetIcon("hub.gif"));
        this.add(HubShelfImage);
        HubShelfImage.setSize(HubShelfImage.getPreferredSize());
        // Puts the icon's right edge one pixel inside the shelf's width and shifts it 4 pixels up,
        // so the base Init must already have sized this component.
        HubShelfImage.setLocation(getWidth()-1-HubShelfImage.getWidth(),-4);
    }
    
    public int getDefaultSize()
    {
        return 2;
    }
    
}
