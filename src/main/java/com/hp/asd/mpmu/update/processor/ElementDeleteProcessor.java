/*
 * Removes an element, with its whole subtree, from the target document, finding it by the ID held
 * in the update envelope's elementID attribute.
 */
package com.hp.asd.mpmu.update.processor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ElementDeleteProcessor
 *
 */
public class ElementDeleteProcessor implements UpdateProcessor {

    private final Document m_targetDocument;
    private final Element m_updateEnvelope;

    public ElementDeleteProcessor(Document targetDocument, Element updateEnvelope) {
        m_targetDocument = targetDocument;
        m_updateEnvelope = updateEnvelope;
    }

    public void process() {
        String target = m_updateEnvelope.getAttribute("elementID");
        Element targetElement = m_targetDocument.getElementById(target);

        if (null != targetElement) {
            // Removal has to go through the parent node; an unmatched ID skips this and leaves the
            // document as it is.
            Element parentElement = (Element)targetElement.getParentNode();
            parentElement.removeChild(targetElement);
        }
    }

}
