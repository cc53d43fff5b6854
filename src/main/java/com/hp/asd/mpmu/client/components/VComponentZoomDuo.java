/*
 * Renders one dual-CPU module, or its filler, as a fixed 440×110 panel. A heading label shows the
 * module number; for a real module it also shows the translated cmmStatus and poweredOn values.
 * For a real module, two outline frames the size of a CPU view are drawn, and each CPU child
 * element gets its own VComponentZoomCPU placed left to right into those frames. Fillers get only
 * the heading.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class VComponentZoomDuo extends BaseViewComponent {

    public static final int WIDTH = 440;
    public static final int HEIGHT = 110;

    @Override
    public void Init(final MainWindow window, final Element dataComponent) {
        BaseViewComponent view;
        NodeList children;

        super.Init(window, dataComponent);
        this.setLayout(null);
        this.setBorder(new LineBorder(MPMU_Client.ColorBlack, 2));
        this.setBackground(MPMU_Client.ColorZoomBG);
        this.setOpaque(true);

        String text = null;
        String html;

        // create label area 1
        html = "<html><font color=black style='font-weight:bold;font-family:Dialog;font-size:11pt;'><!center>";
        // Fillers are recognised by element name and skip both the status lines and the CPU
        // frames.
        boolean isFiller = (dataComponent.getNodeName().equals("DualCPUModuleFiller"));
        if (isFiller) {
            text = html + "<font style='font-family:Dialog;font-size:14pt;'>Filler ";
            text = text + "<font color=blue>" + dataComponent.getAttribute("number") + "</font></font>";                
        } else {
            text = html + "<font style='font-family:Dialog;font-size:14pt;'>DUO ";
            text = text + "<font color=blue>" + dataComponent.getAttribute("number") + "</font></font>";
            {
                String cmmstatus;
                cmmstatus = dataComponent.getAttribute("cmmStatus");
                if (cmmstatus.length() != 0) {
                    // Status code "cm255" is shown in red and any other code in blue; both are
                    // translated through the defines table first.
                    if (cmmstatus.equals("cm255")) {
                        cmmstatus = this.m_Window.getMDefines().getDefineString(cmmstatus);
                        text += "<br><b>Status: <font color=red>" + cmmstatus + "</font></b>";
                    }else{
                        cmmstatus = this.m_Window.getMDefines().getDefineString(cmmstatus);
                        text += "<br><b>Status: <font color=blue>" + cmmstatus + "</font></b>";
                    }
                }else{
                  text += "<br><b><font color=red>Status Unknown</font></b>";
                }
            }
            {
                String poweredOn;
                poweredOn = dataComponent.getAttribute("poweredOn");
                // A poweredOn value is translated and shown in blue; when absent, a red "Unknown"
                // is shown.
                if (poweredOn.length() != 0) {
                    poweredOn = this.m_Window.getMDefines().getDefineString(poweredOn);
                    text += "<br><b><font color=blue>" + poweredOn + "</font></b>";
                }else{
                    text += "<br><b><font color=red>Unknown</font></b>";
                }
            }
        }
        text = text + "</center>";

        JLabel duolabel = new JLabel();
        duolabel.setText(text);
        duolabel.setFont(MPMU_Client.DefaultFont);
        this.add(duolabel);
        duolabel.setSize(duolabel.getPreferredSize());
        duolabel.setLocation(10, 5);
        
        if (!isFiller) {
            // Frames sit at x=130 and x=285; the 155-pixel step is the CPU width of 150 plus a
            // 5-pixel gap, matching the CPU spacing below. They are not opaque, so a missing CPU
            // leaves just an empty outline.
            for (int pairs_inx = 0; pairs_inx < 2; ++pairs_inx) {
                JLabel pairs = new JLabel();
                pairs.setBorder(new LineBorder(MPMU_Client.ColorBlack, 1));
                pairs.setBackground(MPMU_Client.ColorZoomBG);
                pairs.setOpaque(false);
                pairs.setSize(VComponentZoomCPU.WIDTH, VComponentZoomCPU.HEIGHT);
                pairs.setLocation(130 + pairs_inx * 155, 5);
                this.add(pairs);
            }
    
            children = dataComponent.getChildNodes();
    
            int cpuCount = 0;
            for (int inx = 0; inx < children.getLength(); ++inx) {
                Node node = children.item(inx);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) node;
                if (element.getNodeName().equals("CPU")) {
                    view = new VComponentZoomCPU();
                    // Init runs before the view is added, so its fixed size is known when setSize
                    // reads the preferred size.
                    view.Init(this.m_Window, element);
                    ++cpuCount;
                    this.add(view);
                    view.setSize(view.getPreferredSize());
                    // CPUs are placed in document order: the first at x=130, the second at
                    // 130+155=285. A third would start at x=440, the right edge of this panel.
                    view.setLocation(130 + (cpuCount - 1) * (view.getWidth() + 5), 5);
                }
            }
        }

        // Pins all three size hints to the fixed 440×110 returned by the overrides below.
        this.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));
        this.setMinimumSize(new Dimension(this.getWidth(), this.getHeight()));
        this.setMaximumSize(new Dimension(this.getWidth(), this.getHeight()));
        this.updateUI();
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

}
