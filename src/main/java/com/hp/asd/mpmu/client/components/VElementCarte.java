/*
 * Builds the "Carte" palette panel: each element child of /MarvelUI/Carte in the UI definition
 * that createComponent accepts becomes a sample view in carte mode, captioned with its name and
 * stacked below the previous entries. An "Add Cabinet" label at the bottom appends a new Rack
 * element to the physical view's racks element on a left-button press. Each new child is
 * positioned from the panel's current height, so entries appear in the order added.
 */
package com.hp.asd.mpmu.client.components;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.update.UpdateManager;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class VElementCarte extends VElementFlexible {

    protected MainWindow m_Window;

    public VElementCarte(final MainWindow window) {
        super(true, false);
        this.m_Window = window;

        this.setForeground(MPMU_Client.ColorBlack);
        this.setBackground(MPMU_Client.ColorWhite);
        this.setOpaque(true);
        this.setCaption(" " + MPMU_Client.getResourceString("Dialogs.VElementCarte.Caption"));

        NodeList rackelements = MPMU_Client.selectNodeList(this.m_Window.getMUI().getRoot(), "/MarvelUI/Carte/*");

        for (int inx = 0; inx < rackelements.getLength(); ++inx) {
            Node node = rackelements.item(inx);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Definitions createComponent returns null for are skipped with no label or view.
            VComponentUnitBased view = VComponentUnitBased.createComponent((Element)node);
            if (view != null) {
                // Errors from the caption label or from Init are reported through
                // MPMU_Client.Exception and do not stop the loop; the view is still placed even if
                // its Init failed.
                try {
                    JLabel unitname = new JLabel(((Element)node).getAttribute("name"));
                    unitname.setForeground(MPMU_Client.ColorBlack);
                    unitname.setFont(MPMU_Client.SmallFont);
                    unitname.setSize(unitname.getPreferredSize());
                    // The caption is placed 5 pixels below the panel's current height, and the
                    // view 1 pixel below the height after that.
                    unitname.setLocation(5, this.getHeight() + 5);
                    this.add(unitname);
                }catch (Exception ex) {
                	MPMU_Client.Exception(ex);
                }
                try {
                    view.Init(this.m_Window, (Element)node);
                }catch (Exception ex) {
                	MPMU_Client.Exception(ex);
                }
                view.setLocation(5, this.getHeight() + 1);
                view.setCarteMode(true);
                this.add(view);
            }
        }

        JLabel addc = new JLabel(" Add Cabinet ");
        addc.setForeground(MPMU_Client.ColorBlack);
        addc.setBackground(MPMU_Client.ColorBlue);
        addc.setOpaque(true);
        addc.setFont(MPMU_Client.DefaultFont);
        addc.setBorder(new LineBorder(MPMU_Client.ColorBlack, 1));
        addc.setSize(addc.getPreferredSize());
        addc.setLocation(5, this.getHeight() + 10);
        addc.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(final MouseEvent event) {
                int mods = event.getModifiers();
                // Presses without the left button are ignored.
                if ((mods & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
                    return;
                }
                Document doc = MPMU_Client.getServerSession().getDocument();
                Element racks = VElementCarte.this.m_Window.getPhysicalView().getRacksElement();
                // The new Rack is created in the racks element's namespace, so it matches its
                // siblings.
                Element component = doc.createElementNS(racks.getNamespaceURI(), "Rack");
                component.setAttribute("id", MainWindow.getNewID());
                component.setAttribute("row", "0");
                // Number and position are each chosen by getAvailableNumber over all children of
                // racks; row is always "0".
                component.setAttribute("number", "" + VComponentUnitBased.getAvailableNumber(racks, "*", "number"));
                component.setAttribute("position", "" + VComponentUnitBased.getAvailableNumber(racks, "*", "position"));
                // The new element is appended through UpdateManager.safeAppendChild rather than a
                // direct appendChild.
                UpdateManager.safeAppendChild(racks, component);
            }

        });
        this.add(addc);

        // Adds a 5-pixel margin to the right and bottom of the stacked content.
        this.setSize(this.getWidth() + 5, this.getHeight() + 5);
    }

}
