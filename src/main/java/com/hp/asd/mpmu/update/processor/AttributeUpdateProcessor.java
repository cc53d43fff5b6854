/*
 * Writes one attribute onto a target document element, as an update envelope directs:
 * parentElementID picks the element by ID, and name and value give the attribute.
 */
package com.hp.asd.mpmu.update.processor;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AttributeUpdateProcessor
 *
 */
public class AttributeUpdateProcessor implements UpdateProcessor {

    private final Document m_targetDocument;
    private final Element m_updateEnvelope;

    public AttributeUpdateProcessor(Document targetDocument, Element updateEnvelope) {
        m_targetDocument = targetDocument;
        m_updateEnvelope = updateEnvelope;
    }

    public void process() {
        String target = m_updateEnvelope.getAttribute("parentElementID");
        Element parentElement = m_targetDocument.getElementById(target);

        if (null != parentElement) {
            String attrName = m_updateEnvelope.getAttribute("name");
            String attrValue = m_updateEnvelope.getAttribute("value");
            // The attribute is created by the target document so it can attach to that document's
            // element; setAttributeNode replaces any same-named attribute, returning the old node
            // or null.
            Attr newAttr = m_targetDocument.createAttribute(attrName);
            newAttr.setValue(attrValue);
            Attr namedItem = parentElement.setAttributeNode(newAttr);

            if (null != namedItem && !namedItem.getValue().equals(attrValue)) {
            }
        }

    }

}
