/*
 * Draws one system box (or the smaller "ComboBox" variant) as a 610-pixel-wide panel. The header
 * label shows backplane type, cabinet/box number, translated mbmStatus and power state, with green
 * and yellow attention LEDs beneath it. Non-ComboBox boxes also get a "Powered by" label resolved
 * through powerInterfaceRef. The body has four slot outlines (one for ComboBox); each
 * DualCPUModule or filler child becomes a VComponentZoomDuo placed into a slot chosen from its
 * number. The is2PSystemBox flag set early in Init drives the slot count, placement and the height
 * override.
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
public class VComponentZoomSystemBox extends BaseViewComponent {

    /**
     * Set from the element name in Init; getHeight reads it, so it must be assigned before the
     * size hints at the end of Init.
     */
    private boolean is2PSystemBox = false;

    @Override
    public void Init(final MainWindow window, final Element dataComponent) {
        JLabel label;
        BaseViewComponent view;
        NodeList children;
        Element attention_node;
        String value;
        String text = null;
        String html;

        super.Init(window, dataComponent);
        this.setLayout(null);
        this.setBorder(new LineBorder(MPMU_Client.ColorBlack, 3));
        this.setBackground(MPMU_Client.ColorZoomBG);
        this.setOpaque(true);

        this.is2PSystemBox = "ComboBox".equals(dataComponent.getNodeName());

        // create label area 1
        html = "<html><font color=black style='font-weight:bold;font-family:Dialog;font-size:11pt;'><!center>";
        text = html;
        text = text + "<font style='font-family:Dialog;font-size:14pt;'>"+window.getMDefines().getDefineString(dataComponent.getAttribute("backplaneType"))+" ";
        // Parent's number followed by this box's number, e.g. "3/1".
        text = text + "<font color=blue>" + ((Element)dataComponent.getParentNode()).getAttribute("number") + "</font>/";
        text = text + "<font color=blue>" + dataComponent.getAttribute("number") + "</font></font>";
        value = dataComponent.getAttribute("mbmStatus");
        if (value.length() != 0) {
            // Status code "bm255" is shown red and any other code blue, after translation through
            // the defines table.
            if (value.equals("bm255")) {
                value = this.m_Window.getMDefines().getDefineString(value);
                text += "<br><b>Status: <font color=red>" + value + "</font></b>";
            }else{
                value = this.m_Window.getMDefines().getDefineString(value);
                text += "<br><b>Status: <font color=blue>" + value + "</font></b>";
            }
        }else{
            text += "<br><b>Status: <font color=red>Unknown</font></b>";
        }
        value = dataComponent.getAttribute("poweredOn");
        if (value.length() != 0) {
            value = this.m_Window.getMDefines().getDefineString(value);
            text += "<br><b><font color=blue>" + value + "</font></b>";
        }else{
            text += "<br><b><font color=red>Unknown</font></b>";
        }
        text += "</center></font>";

        label = new JLabel();
        label.setText(text);
        label.setFont(MPMU_Client.DefaultFont);
        label.setSize(140, 70);
        label.setLocation(10, 10);
        this.add(label);

        if (!this.is2PSystemBox) {
            {
                int powersub_linked = 0;
                text = "<html><div style='font-weight:bold;font-family:Dialog;font-size:11pt;'><font color=black><!center>";
                String cabref = dataComponent.getAttribute("powerInterfaceRef");
                String unit_x, unit_y;
                // unit_x defaults to this box's parent number. When the reference resolves, both
                // parts come from the referenced element's parent (unit_y) and grandparent
                // (unit_x) instead.
                unit_x = ((Element)dataComponent.getParentNode()).getAttribute("number");
                unit_y = ""; // stays empty (Not Connected) unless the reference is found
                if (cabref.length() != 0) {
                    Element loc_node = MPMU_Client.getElementById(cabref);
                    if (loc_node != null) {
                    	Element cabinet_node = (Element)loc_node.getParentNode();
                        unit_y = cabinet_node.getAttribute("number");
                        unit_x = ((Element)cabinet_node.getParentNode()).getAttribute("number");
                        powersub_linked = 1;
                    }
                }
                // Only a resolved reference fills unit_y, so "Not Connected" appears whenever the
                // reference is empty, unknown, or its parent has no number.
                if (unit_y.length() != 0) {
                	text += "<b>Powered by <font color=blue>"+unit_x+"</font>/<font color=blue>"+unit_y+"</font></b>";
                }else{
                    text += "<b><font color=red>Not Connected</font></b>";
                }
                label = new JLabel();
                label.setFont(MPMU_Client.DefaultFont);
                label.setIcon(ImageManager.GetIcon("pssubrack.gif"));
                if (powersub_linked != 0) {
                    label.setBackground(MPMU_Client.ColorLightGray);
                    label.setOpaque(true);
                }
                label.setText(text);
                label.setSize(new Dimension(140, 16));
                label.setLocation(10, 100);
                this.add(label);
            }
        }

        int pairs_count = 4;

        if (is2PSystemBox) {
            pairs_count = 1;
        }

        // Slot outlines are stacked at y=10, 125, 240 and 355; the 115 step is the Duo height of
        // 110 plus a 5-pixel gap, so four slots end at 465, inside the 475 height.
        for (int pairs_inx = 0; pairs_inx < pairs_count; ++pairs_inx) {
            JLabel pairs = new JLabel();
            pairs.setBorder(new LineBorder(MPMU_Client.ColorBlack, 2));
            pairs.setBackground(MPMU_Client.ColorZoomBG);
            pairs.setOpaque(false);
            pairs.setSize(VComponentZoomDuo.WIDTH, VComponentZoomDuo.HEIGHT);
            pairs.setLocation(160, 10 + pairs_inx * 115);
            this.add(pairs);
        }

        /* Add Duo components */
        attention_node = null;
        children = dataComponent.getChildNodes();
        int dualCount = 0;
        for (int inx = 0; inx < children.getLength(); ++inx) {
            Node node = children.item(inx);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            String nodeName = element.getNodeName();

            if (nodeName.equals("DualCPUModule")) {
                view = new VComponentZoomDuo();
                view.Init(this.m_Window, element);
                ++dualCount;
            } else if (nodeName.equals("DualCPUModuleFiller")) {
                view = new VComponentZoomDuo();
                view.Init(this.m_Window, element);
                ++dualCount;
            } else if (nodeName.equals("AttentionIndicators")) {
                // Only the last AttentionIndicators child is kept; it feeds the LEDs drawn after
                // the loop.
                attention_node = element;
                continue;
            } else {
                continue;
            }
            this.add(view);
            view.setSize(view.getPreferredSize());
            String old_y = element.getAttribute("number");
            int real_y;
            // The slot comes from the number attribute, or from document order when it is absent;
            // a non-numeric number makes parseInt throw.
            if (old_y.length() != 0) {
                real_y = Integer.parseInt(old_y);
            }else{
                real_y = dualCount - 1;
            }
            // Swaps halves so numbers 2 and 3 fill the top two slots and 0 and 1 the bottom two;
            // values outside 0-3 pass through unchanged.
            switch (real_y) {
            case 0:
                real_y = 2;
                break;
            case 1:
                real_y = 3;
                break;
            case 2:
                real_y = 0;
                break;
            case 3:
                real_y = 1;
                break;
            }
            // The ComboBox variant has a single slot, so every module is drawn at slot 0.
            if (this.is2PSystemBox) {
                real_y = 0;
            }
            // Example: number "1" maps to slot 3, giving y = 10 + 3 × 115 = 355.
            view.setLocation(160, 10 + real_y * (view.getHeight() + 5));
        }

        // Each LED shows its off image unless the matching attribute is exactly "true"; without an
        // AttentionIndicators child both stay off.
        value = "ledg0.gif";
        if (attention_node != null) {
            if ("true".equals(attention_node.getAttribute("green"))) 
                value = "ledg2.gif";
        }
        label = new JLabel(ImageManager.GetIcon(value));
        this.add(label);
        label.setLocation(10, 80);
        label.setSize(label.getPreferredSize());

        value = "ledy0.gif";
        if (attention_node != null) {
            if ("true".equals(attention_node.getAttribute("yellow"))) 
                value = "ledy2.gif";
        }
        label = new JLabel(ImageManager.GetIcon(value));
        this.add(label);
        label.setLocation(30, 80);
        label.setSize(label.getPreferredSize());

        this.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));
        this.setMinimumSize(new Dimension(this.getWidth(), this.getHeight()));
        this.setMaximumSize(new Dimension(this.getWidth(), this.getHeight()));
        this.updateUI();
    }

    @Override
    public int getHeight() {
        // 130 fits the single ComboBox slot; 475 fits four stacked slots.
        return this.is2PSystemBox ? 130 : 475;
    }

    @Override
    public int getWidth() {
        return 610;
    }

}
