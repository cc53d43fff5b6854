/*
 * Shows one SystemBox or ComboBox element as a zoomed component inside a scrollable panel. The
 * constructor hands the scroll pane and inner panel to the base view. Init accepts only those two
 * element kinds, runs the base setup, collects the IOCable elements under the window's Marvel
 * element and places a new zoom component at 10,10. Highlight re-runs Init and repaints.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.components.VComponentZoomSystemBox;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ZoomView extends BaseView {
    private JPanel zoom = new JPanel();
    private JScrollPane zoomView = new JScrollPane(zoom);

    private NodeList m_IOCables = null; // list of "IOCable" xml elements
				// found under the window's Marvel element

    public NodeList getIOCables() {
        return m_IOCables;
    } // getIOCables ()

    public ZoomView(MainWindow Win) {
        super(Win);
        m_view = zoomView;
        m_context = zoom;

        zoom.setMinimumSize(new Dimension(100, 100));
        zoom.setMaximumSize(new Dimension(1000, 1000));
        zoom.setPreferredSize(new Dimension(500, 500));
        zoom.setBackground(MPMU_Client.ColorBG);
        // With a null layout, children keep the size and location set in Init, so without setSize
        // the added component would have zero size and not appear.
        zoom.setLayout(null);
    } // ZoomView ()

    public void Init(Element element) {

        try {

            if (element == null)
                return;
            if (!element.getNodeName().equals("SystemBox") &&
                !element.getNodeName().equals("ComboBox"))
                return;

            super.Init(element);

            m_IOCables = MPMU_Client.getElementById (m_Window.getMarvelId ())
                                    .getElementsByTagName ("IOCable");

            VComponentZoomSystemBox z = new VComponentZoomSystemBox();
            z.Init(m_Window, element);
            zoom.add(z);
            z.setSize(z.getPreferredSize());
            z.setLocation(10, 10);
            // Matching the panel's preferred size to the component lets the scroll pane's
            // scrollbars reach the whole component.
            zoom.setPreferredSize(z.getPreferredSize());

        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }
    }    // Init ()

    public boolean Highlight(Element element) {
        if (element == null)
            return true;
        Init(element);
        zoom.repaint();

        return true;
    }

} // class ZoomView
