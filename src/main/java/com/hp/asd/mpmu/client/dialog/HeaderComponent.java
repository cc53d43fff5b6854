package com.hp.asd.mpmu.client.dialog;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Element;

/**
 * A very simple component for displaying header
 */
class HeaderComponent extends JLabel
{
   /**
    * Constructs a header component
    * @param component XML element that contains component descriptor
    */
   public HeaderComponent(Element component)
   {
      super(component.getAttribute("Name"));

      setHorizontalAlignment(JLabel.CENTER);

      setBorder(new EtchedBorder());

      setForeground(Color.black);
   }
}
