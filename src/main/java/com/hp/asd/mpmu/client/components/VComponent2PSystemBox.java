/*
 * Draws a two-processor system box on the physical view: a lit or dark image, warning and
 * intrusion markers, attention LEDs, and a column of I/O ports whose cables it shows or hides.
 * Init builds all of this from the box's DOM element. It first fills both port slots with unbound
 * placeholders, then swaps in a port bound to each CPU element numbered 1. TurnOn and NodeFocus
 * use a bit mask in which bit x stands for the port in slot x, so the slot formula in Init and the
 * mask shifts in TurnOn must stay in step. A double left click zooms the window into this box.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VComponent2PSystemBox extends VComponentUnitBased
{
    /**
     * Port slots indexed by CPUseq[module] * 2 + cpu. Init always leaves exactly two entries here,
     * placeholders included, and getPorts and both cable loops read all of them.
     */
    private Vector Ports = new Vector(2);
    /**
     * Maps a module number to its pair of slots. Only module 0 has an entry, which puts its CPU
     * ports in slots 0 and 1.
     */
    private static final int CPUseq[] = { 0 };
    
    public void Init(final MainWindow Window, Element DataComponent) 
    {
        super.Init(Window, DataComponent);
        this.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                int MouseButton = e.getModifiers();
                // Any press without the left button is ignored, so a right or middle double click
                // never zooms.
                if ((MouseButton & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
                {
                    return;
                } 
                if (e.getClickCount() > 1)
                {
                    m_Window.ZoomInSystemBox(m_DataComponent);
                }
            }
        });
        // Cleared so that a repeated Init starts from an empty slot list instead of appending
        // after old ports.
        Ports.removeAllElements();
        JLabel SystemBoxImage = null;
        // Only the exact value p_1 selects the lit image; a missing attribute reads as empty and
        // gives the dark one.
        if ("p_1".equals(m_DataComponent.getAttribute("poweredOn")))
        {
            SystemBoxImage = new javax.swing.JLabel(ImageManager.GetIcon("2p_on.gif"));
        } else
        {
            SystemBoxImage = new javax.swing.JLabel(ImageManager.GetIcon("2p.gif"));
        }
        this.add(SystemBoxImage);
        SystemBoxImage.setLocation(1,1);
        SystemBoxImage.setSize(SystemBoxImage.getPreferredSize());
        createWarning(2, 18);
        createIntrusion(18, 18);
        NodeList Components = DataComponent.getChildNodes();
        int x;
        // Fills both slots so that Ports.set below can replace by index. Only the slot 1
        // placeholder is put on the panel, at y = 6 + 1 * 8 = 14, so slot 0 stays in Ports but is
        // never shown.
        for (x = 0; x < 2; x++)
        {
            VComponentIOPort port = new VComponentIOPort();
            port.Init(Window, null);
            Ports.add(port);
            if (x == 1)
            {
                this.add(port);
                port.setLocation(60, 6 + x * 8);
                port.setSize(port.getPreferredSize());
            }
        }
        Element AttentionIndicators = null;
        for (x = 0; x < Components.getLength(); x++)
        {
            if (Components.item(x).getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element ChildElement = (Element)Components.item(x);
            if (ChildElement.getNodeName().equals("DualCPUModule"))
            {
                int module = 0;
                // A module without a number counts as module 0.
                String attrnum = ChildElement.getAttribute("number");
                if (attrnum.length() != 0)
                {
                    module = Integer.parseInt(attrnum);
                }
                NodeList ModuleChildren = ChildElement.getChildNodes();
                for (int y = 0; y < ModuleChildren.getLength(); y++)
                {
                    if (ModuleChildren.item(y).getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    ChildElement = (Element)ModuleChildren.item(y);
                    if (ChildElement.getNodeName().equals("CPU"))
                    {
                        int cpu = 0;
                        attrnum = ChildElement.getAttribute("number");
                        if (attrnum.length() != 0)
                        {
                            cpu = Integer.parseInt(attrnum);
                        }
                        // Only CPU number 1 gets a real port. A CPU without a number counts as 0
                        // and is skipped like any other number.
                        if (cpu != 1)
                        {
                            continue;
                        }
                        VComponentIOPort port = new VComponentIOPort();
                        port.Init(Window, ChildElement);
                        // For module 0 and CPU 1 the slot is 0 * 2 + 1 = 1. The bound port
                        // replaces the placeholder in the list and takes its spot at (60, 14), and
                        // the old port is removed from the panel so that two ports are not stacked
                        // there.
                        VComponentIOPort ExistingPort = (VComponentIOPort) Ports.set(CPUseq[module] * 2 + cpu, port);
                        port.setLocation(60, 6 + (CPUseq[module] * 2 + cpu) * 8);
                        port.setSize(port.getPreferredSize());
                        this.remove(ExistingPort);
                        this.add(port);
                    }
                }
            }else if (ChildElement.getNodeName().equals("AttentionIndicators"))
            {
                // If several AttentionIndicators elements exist, the last one wins; if there are
                // none, createLEDs receives null.
                AttentionIndicators = ChildElement;
            }
        }
        int startx=17,starty=1;
        createLEDs(AttentionIndicators,startx,starty);
    }
    
    public void TurnOff() 
    {
        super.TurnOff();
        // Hides the cable of every slot, the placeholder included.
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
        TurnOn(null);
    } 
    
    /**
     * Shows the cables of the ports picked by a focus mask and focuses the I/O box at each shown
     * cable's riser end. It only turns cables on and never hides the others. Null means this whole
     * box.
     */
    public void TurnOn(Element Component) 
    {
        super.TurnOn();
        if (Component == null)
        {
            Component = m_DataComponent;
        }
        int focus = 0;
        if (Component == m_DataComponent)
        {
            // The box itself sets all eight mask bits, which covers both slots.
            focus = 0xff;
        }
        else
        {
            // Any element other than a module or a CPU leaves the mask at 0, so no cable is shown.
            if (Component.getNodeName().equals("DualCPUModule"))
            {
                int module = 0;
                String attrnum = Component.getAttribute("number");
                if (attrnum.length() != 0)
                {
                    module = Integer.parseInt(attrnum);
                }
                // A module lights both bits of its pair: module 0 gives 0x03 << 0, which is slots
                // 0 and 1.
                focus = 0x03 << (CPUseq[module] * 2);
            }
            if (Component.getNodeName().equals("CPU"))
            {
                // CPU number n gives mask 1 + n. Number 0 gives 0b01 (slot 0) and number 1 gives
                // 0b10 (slot 1), which matches the slot Init gave CPU 1.
                int cpu = 1;
                String attrnum = Component.getAttribute("number");
                if (attrnum.length() != 0)
                {
                    cpu += Integer.parseInt(attrnum);
                }
                int module = 0;
                // The module number is read from the CPU's parent element, so the CPU must sit
                // directly under its module.
                attrnum = ((Element) Component.getParentNode()).getAttribute("number");
                if (attrnum.length() != 0)
                {
                    module = Integer.parseInt(attrnum);
                }
                focus = cpu << (CPUseq[module] * 2);
            }
        }
        VComponentIOPort[] ComponentArray = (VComponentIOPort[])Ports.toArray(new VComponentIOPort[0]);
        for (int x = 0; x < ComponentArray.length; x++)
        {
            VComponentIOPort Port = ComponentArray[x];
            VComponentIOCable Cable = Port.getCable();
            if (Cable == null)
            {
                continue;
            }
            // Bit x of the mask selects slot x; slots without a cable were already skipped above.
            if ((focus & (0x01 << x)) != 0)
            {
                Cable.setVisible(true);
                if (Cable.getioRiserEnd() != null)
                {
                    ((VComponentIOBox) Cable.getioRiserEnd().getParent()).SetFocus(true);
                }
            }
        }
    }
    
    public boolean NodeFocus(Element Component)
    {
        // True when the element is this box's own element or lies anywhere beneath it. The cables
        // are then shown for the original element, not for the ancestor that matched.
        boolean rc = InnerNodeFocus(Component);
        if (rc)
        {
            TurnOn(Component);
        }
        return rc;
    }

    public boolean InnerNodeFocus(Element Component)
    {
        // Walks up through parent links until it reaches this box's element (true) or runs out of
        // element parents (false). The info panel is set only in editor mode, and only once that
        // top is reached.
        if (Component==m_DataComponent)
        {
            if (this.isEditor())
            {
                m_Window.getPhysicalView().getInfoPanel().setElement(m_DataComponent);
            }
            return true;
        }
        Node ParentComponent=Component.getParentNode();
        if ((ParentComponent!=null) &&
           (ParentComponent.getNodeType()==Node.ELEMENT_NODE))
        {
            return this.InnerNodeFocus((Element)ParentComponent);
        }
        return false;
    }
    
    public int getDefaultSize()
    {
        return 4;
    }
    
    public VComponentIOPort[] getPorts()
    {
        // Returns a new array of both slots. Slot 0 always holds the unbound placeholder, since
        // Init only fills slot 1.
        return (VComponentIOPort[])Ports.toArray(new VComponentIOPort[0]);
    }
    
}
