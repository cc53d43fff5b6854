/*
 * Turns many fine-grained element mutations into one "subtree updated" callback per processed
 * update packet. Each watched element gets an IdentityMutationMediator that calls back into this
 * object, and those callbacks only set a flag. When the custom packet-processed event is fired on
 * the owning document through the static fire method, the flag is cleared and the attached
 * listener is notified once. Only that one document's event is subscribed, so every watched
 * element must belong to it. dispose stops all mediators and unsubscribes, and leaves the object
 * unusable.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.xml.RawDomMutationEventSubscriber;

import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.MutationEvent;

public class AccumulatedMutationDetector extends RawDomMutationEventSubscriber implements IdentityMutationListener
{
    private static String UPDATE_PACKET_PROCESSED_CUSTOM_EVENT_TYPE = "CustomUpdatePacketProcessed";

    private AccumulatedMutationListener m_AttachedListener;
    private Document m_UpdateRecipientDocument;
    private HashSet m_MutationMediators = new HashSet();
    /**
     * Set by any mediator callback and cleared when a packet-processed event is handled. For
     * example, three element changes during one packet give a single onSubtreeUpdated call.
     */
    private boolean m_UpdateDetected;

    protected void onCustomMutationEvent (MutationEvent event)
    {
        super.onCustomMutationEvent (event);
        // A packet that touched no watched element leaves the flag false and produces no callback.
        // The flag is cleared before notifying, so any mutations the listener itself causes are
        // counted toward the next packet.
        if (UPDATE_PACKET_PROCESSED_CUSTOM_EVENT_TYPE.equals (event.getType()) && m_UpdateDetected)
        {
            m_UpdateDetected = false;
            m_AttachedListener.onSubtreeUpdated();
        }
    }

    public AccumulatedMutationDetector (
        Element mutableElement, AccumulatedMutationListener listener)
    {
        Precondition.check (null != mutableElement, "Valid mutable element");
        Precondition.check (null != listener, "Valid listener");

        m_UpdateRecipientDocument = mutableElement.getOwnerDocument();
        m_MutationMediators.add (new IdentityMutationMediator (mutableElement, this));
        m_AttachedListener = listener;

        // The subscription is on the whole document, not on the element, because the
        // packet-processed event is fired at the document.
        subscribeForCustomMutationEvent (
            m_UpdateRecipientDocument, false, UPDATE_PACKET_PROCESSED_CUSTOM_EVENT_TYPE);
    }

    public AccumulatedMutationDetector (
        Element []mutableElements, AccumulatedMutationListener listener)
    {
        Precondition.check (
            null != mutableElements && mutableElements.length > 0, "Valid mutable elements");
        Precondition.check (null != listener, "Valid listener");

        m_UpdateRecipientDocument = mutableElements [0].getOwnerDocument();
        for (int i = 0; i < mutableElements.length; ++ i)
        {
            // Needed because only the first element's document is subscribed; an element from
            // another document would report changes that are never flushed.
            Assertion.check (
                mutableElements [i].getOwnerDocument() == m_UpdateRecipientDocument,
                "The same document for mutable elements");
            m_MutationMediators.add (new IdentityMutationMediator (mutableElements [i], this));
        }
        m_AttachedListener = listener;

        subscribeForCustomMutationEvent (
            m_UpdateRecipientDocument, false, UPDATE_PACKET_PROCESSED_CUSTOM_EVENT_TYPE);
    }

    /**
     * Stops each mediator first so that no callback reaches this object after the listener and
     * document are nulled.
     */
    public void dispose()
    {
        for (Iterator i = m_MutationMediators.iterator(); i.hasNext();)
        {
            IdentityMutationMediator mediator = (IdentityMutationMediator)i.next();
            mediator.stopListeningForMutation();
        }
        m_MutationMediators.clear();

        unsubscribeForCustomMutationEvent (
            m_UpdateRecipientDocument, false, UPDATE_PACKET_PROCESSED_CUSTOM_EVENT_TYPE);

        m_AttachedListener= null;
        m_UpdateRecipientDocument = null;
    }

    /**
     * The new mediator subscribes immediately and its changes join the same flag. The document
     * comparison uses identity, so after dispose it fails for any element.
     */
    public void addMutableElement (Element mutableElement)
    {
        Precondition.check (
            mutableElement.getOwnerDocument() == m_UpdateRecipientDocument,
            "The same document for mutable elements");

        m_MutationMediators.add (new IdentityMutationMediator (mutableElement, this));
    }

    /**
     * All four callbacks discard which element changed; only the fact that something changed is
     * kept.
     */
    public void onElementJustAdded (Element justAddedElement, Element mutableElement)
    {
        m_UpdateDetected = true;
    }

    public void onElementUpdated (
        Element updatedElement, Element oldElementIdentity, Element mutableElement)
    {
        m_UpdateDetected = true;
    }

    public void onElementBeingRemoved (Element beingRemovedElement, Element mutableElement)
    {
        m_UpdateDetected = true;
    }

    public void onAttributesUpdated (Element updatedElement, Element mutableElement)
    {
        m_UpdateDetected = true;
    }

    /**
     * Static so that update code can signal the end of a packet without holding a detector; every
     * detector subscribed on this document receives it.
     */
    public static void fireUpdatePacketProcessedEvent (Document updateRecipientDocument)
    {
        fireCustomMutationEvent (
            updateRecipientDocument, UPDATE_PACKET_PROCESSED_CUSTOM_EVENT_TYPE);
    }
}
