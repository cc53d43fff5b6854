/*
 * Removes one attribute from a target document element, as an update envelope directs:
 * parentElementID picks the element by its ID, and name picks the attribute.
 */
package com.hp.asd.mpmu.update.processor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AttributeDeleteProcessor
 *
 */
public class AttributeDeleteProcessor implements UpdateProcessor {

    private final Document m_targetDocument;
    private final Element m_updateEnvelope;

    public AttributeDeleteProcessor(Document targetDocument, Element updateEnvelope) {
        m_targetDocument = targetDocument;
        m_updateEnvelope = updateEnvelope;
    }

    public void process() {
        String target = m_updateEnvelope.getAttribute("parentElementID");
        Element parentElement = m_targetDocument.getElementById(target);

        // When no element carries that ID, the lookup gives null and the document is left
        // unchanged.
        if (null != parentElement) {
            String attrName = m_updateEnvelope.getAttribute("name");
            parentElement.removeAttribute(attrName);
        }
    }

}
