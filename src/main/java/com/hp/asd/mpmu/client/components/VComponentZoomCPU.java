/*
 * Builds a fixed-size 150×100 panel for one CPU element, stacking four absolutely positioned
 * labels from top to bottom. The labels show the CPU's x/y location, its translated status, the IO
 * cabinet/box/slot reached through a matching IO cable, and the total capacity of its memory
 * modules. Missing or unresolvable data falls back to "-" or red placeholder text rather than
 * failing. The getWidth/getHeight overrides supply the fixed size that Init pins as preferred,
 * minimum and maximum size, and that VComponentZoomDuo reuses to size its CPU frames.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class VComponentZoomCPU extends BaseViewComponent {

    public static final int WIDTH = 150;
    public static final int HEIGHT = 100;

    @Override
    public void Init(final MainWindow window, final Element dataComponent) {
        // Icon labels get a fixed 144×16 box (nine 16-pixel cells) whatever their text length, so
        // rows line up at x=3.
        final Dimension lbliconsize = new Dimension(16 * 9, 16);

        super.Init(window, dataComponent);
        // With a null layout each child is shown only at the size and location set on it, so every
        // label below needs both setSize and setLocation.
        this.setLayout(null);
        this.setBorder(new LineBorder(MPMU_Client.ColorBlack, 1));
        this.setBackground(MPMU_Client.ColorZoomBG);
        this.setOpaque(true);

        String text = null;
        String html;
        JLabel label;

        // create label area 1
        html = "<html><div style='font-weight:bold;font-family:Dialog;font-size:11pt;'><font color=black><!center>";
        text = html + "<b>CPU - ";
        {
            String cpuref;
            String unit_x, unit_y;
            cpuref = dataComponent.getAttribute("logicalCPURef");
            // Location text falls back to "-" in every failure case: no reference, a reference
            // that resolves to nothing, or missing x/y attributes. For example, a resolved element
            // with x="2" and no y shows "2, -".
            unit_x = unit_y = cpuref;
            if (cpuref.length() != 0) {
                Element loc_node = MPMU_Client.getElementById(cpuref);
                unit_x = unit_y = "-";
                if (loc_node != null) {
                    unit_x = loc_node.getAttribute("x");
                    unit_y = loc_node.getAttribute("y");
                }
            }
            if (unit_x.length() == 0) {
                unit_x = "-";
            }
            if (unit_y.length() == 0) {
                unit_y = "-";
            }
            text += "<font color=blue>" + unit_x + "</font>, <font color=blue>" + unit_y + "</font></b>";
        }
        label = new JLabel();
        label.setText(text);
        label.setFont(MPMU_Client.DefaultFont);
        label.setIcon(ImageManager.GetIcon("cpu.gif"));
        this.add(label);
        label.setSize(lbliconsize);
        label.setLocation(3, 3);

        // create label area 2
        text = html;
        {
            String status;
            status = dataComponent.getAttribute("status");
            if (status.length() != 0) {
                // The raw status code is translated through the window's defines table before
                // display; an absent status shows red "Unknown".
                status = this.m_Window.getMDefines().getDefineString(status);
                text += "<b>Status: <font color=blue>" + status + "</font></b>";
            }else{
                text += "<b>Status: <font color=red>Unknown</font></b>";
            }
        }
        label = new JLabel();
        label.setText(text);
        label.setFont(MPMU_Client.DefaultFont);
        this.add(label);
        label.setSize(label.getPreferredSize());
        label.setLocation(3, 18);

        // create label area 3
        int ioinfo_ok = 0;
        text = html;
        {
            String slot_no, cabinet_no, iobox_no, cpuid;
            Element ioriser_node, cable_node;
            slot_no = "";
            cabinet_no = iobox_no = "-";
            cable_node = null;
            cpuid = dataComponent.getAttribute("id");
            // find our cable
            NodeList cables = this.m_Window.getZoomView().getIOCables();
            if (cables != null) {
                // Only the first cable whose cpuEndRef equals this CPU's id is used; the break
                // ignores later matches.
                for (int ii = 0; ii < cables.getLength(); ++ii) {
                    Element cable = (Element) cables.item(ii);
                    if (cable.getAttribute("cpuEndRef").equals(cpuid)) {
                        cable_node = cable;
                        break;
                    }
                }
            }
            if (cable_node != null) {
                String ioriserref = cable_node.getAttribute("ioRiserEndRef");
                if (ioriserref.length() != 0) {
                    ioriser_node = MPMU_Client.getElementById(ioriserref, false);
                    if (ioriser_node != null) {
                        slot_no = ioriser_node.getAttribute("number");
                        // Assumes the riser sits inside an IO box that sits inside a cabinet,
                        // shown as cabinet/box/slot, e.g. "IO 1/2/5".
                        Element iobox_node = (Element) ioriser_node.getParentNode();
                        iobox_no = iobox_node.getAttribute("number");
                        cabinet_no = ((Element) iobox_node.getParentNode()).getAttribute("number");
                        ioinfo_ok = 1;
                    }
                }
            }
            // The text depends on slot_no, while the gray highlight below depends on ioinfo_ok.
            if (slot_no.length() != 0) {
                text += "<b>IO <font color=blue>"+cabinet_no+"</font>/<font color=blue>"+iobox_no+"</font>/<font color=blue>" + slot_no + "</font></b>";
            } else {
                text += "<b><font color=red>Not Connected</font></b>";
            }
        }
        label = new JLabel();
        label.setText(text);
        label.setFont(MPMU_Client.DefaultFont);
        label.setIcon(ImageManager.GetIcon("iobox.gif"));
        if (ioinfo_ok != 0) {
            label.setBackground(MPMU_Client.ColorLightGray);
            label.setOpaque(true);
        }
        this.add(label);
        label.setSize(lbliconsize);
        label.setLocation(3, 36);

        // create label area 4
        int memory_ok = 0;
        {
            int capacity_modules = 0;
            NodeList children = dataComponent.getChildNodes();
            for (int inx = 0; inx < children.getLength(); ++inx) {
                Node node = children.item(inx);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) node;
                if (element.getNodeName().equals("MemoryModule")) {
                    String capacityStr = element.getAttribute("capacity");
                    if (capacityStr.length() != 0) {
                        // Capacities of direct MemoryModule children are summed, e.g. 512 and 1024
                        // give "1536MB"; a non-numeric capacity makes parseInt throw.
                        capacity_modules += Integer.parseInt(capacityStr);
                        memory_ok = 1;
                    }
                }
            }
            // Reassigning from html drops the IO text; with no capacity found the row reads "0MB"
            // without the gray highlight.
            text = html + "<b>Memory: <font color=blue>" + capacity_modules + "</font>MB";
        }
        label = new JLabel();
        label.setText(text);
        label.setFont(MPMU_Client.DefaultFont);
        label.setIcon(ImageManager.GetIcon("simms.gif"));
        if (memory_ok != 0) {
            label.setBackground(MPMU_Client.ColorLightGray);
            label.setOpaque(true);
        }
        this.add(label);
        label.setSize(lbliconsize);
        label.setLocation(3, 54);

        // Pinning preferred, minimum and maximum to the overridden fixed size keeps parent layouts
        // from stretching or shrinking the panel.
        this.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));
        this.setMinimumSize(new Dimension(this.getWidth(), this.getHeight()));
        this.setMaximumSize(new Dimension(this.getWidth(), this.getHeight()));
        this.updateUI();
    }

    /**
     * Returns the constant, not the component's real bounds, so every caller sees 100 whatever
     * size was set.
     */
    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

}
