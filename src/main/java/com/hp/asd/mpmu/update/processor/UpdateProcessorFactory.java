/*
 * Chooses the update processor suited to a given update envelope element.
 */
package com.hp.asd.mpmu.update.processor;

import org.w3c.dom.Element;

/**
 * UpdateProcessorFactory
 *
 */
public interface UpdateProcessorFactory {

    public UpdateProcessor getAppropriateProcessor(Element updateEnvelope);
}
