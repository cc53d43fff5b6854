/*
 * Shows text built by PropertyBuilder.parseTextTemplate from the template and context elements in
 * a scrolling, read-only text area.
 */
package com.hp.asd.mpmu.client.dialog;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

class TextAreaComponent extends JScrollPane
{
  public TextAreaComponent(Element contextElement, Element templateElement)
  {
    super();

    String content = PropertyBuilder.parseTextTemplate(templateElement, contextElement);

    JTextArea textArea = new JTextArea(content, 5, 8);

    setViewportView(textArea);
    textArea.setEditable(false);
    // Borrowing a fresh label's background makes the read-only area look like a label instead of
    // an editable field.
    textArea.setBackground(new JLabel().getBackground());
  }
}
