package com.hp.asd.mpmu.update.processor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DocumentUpdateProcessorFactory
 *
 */
public class DocumentUpdateProcessorFactory implements UpdateProcessorFactory {

    private final Document m_targetDocument;

    public DocumentUpdateProcessorFactory(Document targetDocument) {
        m_targetDocument = targetDocument;
    }

    /**
     * Look at the update element and pick an appropriate processor
     *
     * @param updateEnvelope  a envolope, a commond described in xml
     * @return an appropriate processor
     */
    public UpdateProcessor getAppropriateProcessor(Element updateEnvelope) {
        // use a simple If-then-else approach
        UpdateProcessor retval = null;
        String elementType = updateEnvelope.getNodeName();
        if (elementType.equals("ElementUpdate")) {
            retval = new ElementUpdateProcessor(m_targetDocument, updateEnvelope);
        } else if (elementType.equals("AttributeUpdate")) {
            retval = new AttributeUpdateProcessor(m_targetDocument, updateEnvelope);
        } else if (elementType.equals("ElementDelete")) {
            retval = new ElementDeleteProcessor(m_targetDocument, updateEnvelope);
        } else if (elementType.equals("AttributeDelete")) {
            retval = new AttributeDeleteProcessor(m_targetDocument, updateEnvelope);
        }
        return retval;
    }
}
