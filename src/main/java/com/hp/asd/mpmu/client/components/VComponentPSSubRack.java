/*
 * Draws a power-supply subrack: one fixed image against the right edge and one power port for each
 * PowerInterface child, stacked down the left side, followed by attention LEDs and warning and
 * intrusion markers. Unlike I/O ports, power ports are not asked for their cables. TurnOn and
 * TurnOff look each cable up in the physical view by the port's power-interface reference, and
 * TurnOn also focuses the unit the port is connected to.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MainWindow;

import java.util.Vector;

import javax.swing.JLabel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VComponentPSSubRack extends VComponentUnitBased
{

    /**
     * Power ports in the order their PowerInterface elements appear. Init adds to this list
     * without clearing it first.
     */
    private final Vector  Ports                 = new Vector(8);

    public VComponentPSSubRack()
    {

    }

    public void Init( MainWindow Window, Element DataComponent)
    {

        super.Init( Window, DataComponent);

        // The same image is used whatever the powered state is.
        JLabel SystemBoxImage = new javax.swing.JLabel(ImageManager.GetIcon("pssubrack.gif"));
        this.add(SystemBoxImage);
        SystemBoxImage.setSize(SystemBoxImage.getPreferredSize());
        // Placed 1 pixel in from the right edge using the panel's width at this moment; the
        // markers below take their x from this same image width.
        SystemBoxImage.setLocation(getWidth() - 1 - SystemBoxImage.getWidth(),1);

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
            Element ChildElement = (Element) Components.item(x);
            String comptype = ChildElement.getNodeName();
            if (comptype.equals("PowerInterface"))
            {
                VComponentPowerPort port = new VComponentPowerPort();
                port.Init(Window, ChildElement);
                this.add(port);
                Ports.add(port);
                // The row comes from the number attribute, or else from the count of interfaces
                // seen so far. Number 1 gives y = 3 + 1 * 7 = 10.
                int ior = ios;
                String attrnum = ChildElement.getAttribute("number");
                if (attrnum.length() != 0)
                {
                    ior = Integer.parseInt(attrnum);
                }
                port.setLocation(2, 3 + ior * 7);
                ios++;
                port.setSize(port.getPreferredSize());
                // Each port connects its cable only after it has been bound to its element, placed
                // and sized.
                port.connectCable();
            }
            if (comptype.equals("AttentionIndicators"))
            {
                AttentionIndicators = ChildElement;
            }
        }
        // If there are several AttentionIndicators elements the last one wins; if there are none,
        // createLEDs gets null.
        createLEDs(AttentionIndicators, 13, 1);
        createWarning(getWidth() - 1 - SystemBoxImage.getWidth(), 16);
        createIntrusion(getWidth() - 1 - SystemBoxImage.getWidth() - SystemBoxImage.getWidth(), 16);
    }

    public void TurnOff()
    {
        super.TurnOff();
        VComponentPowerPort[] ComponentArray = (VComponentPowerPort[]) Ports.toArray(new VComponentPowerPort[0]);
        for (int x = 0; x < ComponentArray.length; x++)
        {
            VComponentPowerPort Port = ComponentArray[x];
            // The cable is found through the physical view, and a port with no registered cable is
            // skipped.
            VComponentPowerCable Cable = m_Window.getPhysicalView().getPowerCable(Port.getPowerInterfaceRef());
            if (Cable != null)
            {
                Cable.setVisible(false);
            }
        }
    }

    public void TurnOn()
    {
        super.TurnOn();
        VComponentPowerPort[] ComponentArray = (VComponentPowerPort[]) Ports.toArray(new VComponentPowerPort[0]);
        for (int x = 0; x < ComponentArray.length; x++)
        {
            VComponentPowerPort Port = ComponentArray[x];
            // Focuses the unit this port is connected to, when the physical view finds it, before
            // showing the port's cable.
            VComponentUnitBased unit = m_Window.getPhysicalView().getUnit(Port.getConnectedSystemBoxRef());
            if (unit != null)
            {
                unit.SetFocus(true);
            }
            VComponentPowerCable Cable = m_Window.getPhysicalView().getPowerCable(Port.getPowerInterfaceRef());
            if (Cable != null)
            {
                Cable.setVisible(true);
            }
        }
    }

    public int getDefaultSize()
    {
        return 4;
    }

}
