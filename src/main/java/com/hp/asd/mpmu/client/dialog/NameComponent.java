package com.hp.asd.mpmu.client.dialog;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Element;

/**
 *  Simple text JLabel
 *
 */
class NameComponent extends JLabel 
{
  /**
   * Constructs a label with parameters specified in an XML document
   * @param component XML element whose "Label" attribute is shown
   */
  public NameComponent(Element component)
  {
    super(component.getAttribute("Label"));

		setForeground(Color.black);

		setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(0,6,0,6)));
  }
}
