/*
 * Draws an I/O box: a lit or dark image against the right edge, warning and intrusion markers to
 * its left, attention LEDs, and one port for each IORiser child, stacked down the left side. Ports
 * are kept in document order. TurnOn and TurnOff show or hide each port's cable, and TurnOn also
 * focuses the component that holds each cable's CPU end.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MainWindow;

import java.util.Vector;

import javax.swing.JLabel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VComponentIOBox extends VComponentUnitBased
{
    
    /**
     * Ports in the order their IORiser elements appear; getPorts and both cable loops use this
     * order.
     */
    private final Vector Ports = new Vector(8);
    
    public void Init(MainWindow Window, Element DataComponent) 
    {
        super.Init(Window, DataComponent);
        // Cleared so that a repeated Init does not keep ports from an earlier call.
        Ports.removeAllElements();
        JLabel SystemBoxImage = null;
        if ("p_1".equals(m_DataComponent.getAttribute("poweredOn")))
        {
            SystemBoxImage = new javax.swing.JLabel(ImageManager.GetIcon("iobox_on.gif"));
        } else
        {
            SystemBoxImage = new javax.swing.JLabel(ImageManager.GetIcon("iobox.gif"));
        }
        this.add(SystemBoxImage);
        SystemBoxImage.setSize(SystemBoxImage.getPreferredSize());
        // Uses the panel's width at this moment, so the image sits 1 pixel in from the right edge.
        // The warning marker shares this x, and the intrusion marker sits one image width further
        // left.
        SystemBoxImage.setLocation(getWidth() - 1 - SystemBoxImage.getWidth(), 1);
        createWarning(getWidth() - 1 - SystemBoxImage.getWidth(), 16);
        createIntrusion(getWidth() - 1 - SystemBoxImage.getWidth() - SystemBoxImage.getWidth(), 16);
        Element AttentionIndicators = null;
        NodeList Components = DataComponent.getChildNodes();
        int internalios = 0;
        int ios = 0;
        for (int x = 0; x < Components.getLength(); x++)
        {
            if (Components.item(x).getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element ChildElement = (Element)Components.item(x);
            String comptype = ChildElement.getNodeName();
            if (comptype.equals("IORiser"))
            {
                VComponentIOPort port = new VComponentIOPort();
                port.Init(Window, ChildElement);
                this.add(port);
                Ports.add(port);
                // A riser's number attribute sets its row; without one, its position among the
                // risers seen so far is used. Either way, number 2 or the third unnumbered riser
                // lands at y = 3 + 2 * 7 = 17.
                int ior = ios;
                String attrnum = ChildElement.getAttribute("number");
                if (attrnum.length() != 0)
                {
                    ior = Integer.parseInt(attrnum);
                }
                port.setLocation(2, 3 + ior * 7);
                ios++;
                port.setSize(port.getPreferredSize());
            }
            if (comptype.equals("AttentionIndicators"))
            {
                // If there are several AttentionIndicators elements the last one wins; if there
                // are none, createLEDs gets null.
                AttentionIndicators = ChildElement;
            }
        }
        int startx=13,starty=1;
        createLEDs(AttentionIndicators,startx,starty);
    }
    
    public void TurnOff() 
    {
        super.TurnOff();
        // Hides every port's cable; ports with no cable are skipped.
        VComponentIOPort[] ComponentArray = (VComponentIOPort[])Ports.toArray(new VComponentIOPort[0]);
        for (int x = 0; x < ComponentArray.length; x++)
        {
            VComponentIOPort Port = ComponentArray[x];
            VComponentIOCable Cable = Port.getCable();
            if (Cable != null)
            {
                Cable.setVisible(false);
            }
        }
    }
    
    public void TurnOn() 
    {
        super.TurnOn();
        // Shows every port's cable and focuses the component that holds each cable's CPU end, when
        // that end is set.
        VComponentIOPort[] ComponentArray = (VComponentIOPort[])Ports.toArray(new VComponentIOPort[0]);
        for (int x = 0; x < ComponentArray.length; x++)
        {
            VComponentIOPort Port = ComponentArray[x];
            VComponentIOCable Cable = Port.getCable();
            if (Cable != null)
            {
                Cable.setVisible(true);
                if (Cable.getcpuEnd() != null)
                {
                    ((BaseViewComponent) Cable.getcpuEnd().getParent()).SetFocus(true);
                }
            }
        }
    }
    
    
    public int getDefaultSize()
    {
        return 4;
    }
    
    public VComponentIOPort[] getPorts()
    {
        return (VComponentIOPort[])Ports.toArray(new VComponentIOPort[0]);
    }
    
}
