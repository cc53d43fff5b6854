/*
 * Translates DOM mutation events on one document into custom events that report an element as
 * added, replaced, being removed, or having its attributes changed. The constructor subscribes to
 * SubtreeModified, NodeInserted and NodeRemoved on the whole document. NodeInserted and
 * NodeRemoved handlers only record a pending element in the fields; the next SubtreeModified,
 * whose target must be that element's parent, confirms the change and fires the event. An element
 * with an id that is removed while a different element holds the same id is treated as a
 * replacement and is reported as an update that carries the old element.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.util.error.Trace;
import com.hp.asd.mpmu.xml.IdentityMaintenance;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.MutationEvent;

public class IdentityMaintenanceForMutation extends IdentityMaintenance
{
    /**
     * Pending state kept between a NodeInserted or NodeRemoved event and the SubtreeModified event
     * that confirms it; at most one of the inserted and updated fields is set at a time.
     */
    private Element m_ElementBeingInsertedDirectly = null;
    private Element m_ElementBeingUpdatedDirectly = null;
    /**
     * Set together with m_ElementBeingUpdatedDirectly and passed along as the old element
     * identity.
     */
    private Element m_ElementBeingReplacedDirectly = null;

    private void fireElementJustAddedCustomEvent (Element justAddedElement)
    {
        fireCustomMutationEvent (
            justAddedElement, IdentityMutationMediator.getElementJustAddedCustomEventType());
    }

    private void fireElementUpdatedCustomEvent (
        Element updatedElement, Element oldElementIdentity)
    {
        Trace.report (
            "IdentityMutationMediator.fireElementUpdatedCustomEvent ()",
            "oldElement = " + oldElementIdentity.getNodeName() +
            ", updatedElement = " + updatedElement.getNodeName());

        fireCustomMutationEvent (
            updatedElement,
            IdentityMutationMediator.getElementUpdatedCustomEventType(),
            oldElementIdentity);
    }

    private void fireElementBeingRemovedCustomEvent (Element beingRemovedElement)
    {
        fireCustomMutationEvent (
            beingRemovedElement, IdentityMutationMediator.getElementBeingRemovedCustomEventType());
    }

    private void fireAttributesUpdatedCustomEvent (Element updatedElement)
    {
        fireCustomMutationEvent (
            updatedElement, IdentityMutationMediator.getAttributesUpdatedCustomEventType());
    }

    protected void onSubtreeModified (MutationEvent mutationEvent)
    {
        super.onSubtreeModified (mutationEvent);

        // The confirming SubtreeModified must target the parent of the pending element, otherwise
        // the events are out of the expected order.
        Precondition.check (
            null == m_ElementBeingInsertedDirectly ||
            m_ElementBeingInsertedDirectly.getParentNode() == mutationEvent.getTarget(),
            "Confirming element insertion");
        Precondition.check (
            null == m_ElementBeingUpdatedDirectly ||
            m_ElementBeingUpdatedDirectly.getParentNode() == mutationEvent.getTarget(),
            "Confirming element update");
        Precondition.check (
            null == m_ElementBeingInsertedDirectly || null == m_ElementBeingUpdatedDirectly,
            "Should not confirm both element insertion and element update together");

        Element mutatedElement = (Element)mutationEvent.getTarget();

        // With nothing pending, the SubtreeModified is taken as an attribute change on its target.
        if (null != m_ElementBeingInsertedDirectly)
        {
            Element justAddedElement = m_ElementBeingInsertedDirectly;
            m_ElementBeingInsertedDirectly = null;

            fireElementJustAddedCustomEvent (justAddedElement);
        }
        else if (null != m_ElementBeingUpdatedDirectly)
        {
            Element updatedElement = m_ElementBeingUpdatedDirectly;
            m_ElementBeingUpdatedDirectly = null;
            // The replaced element is cleared only after the event is fired, because the event
            // needs it.
            fireElementUpdatedCustomEvent (updatedElement, m_ElementBeingReplacedDirectly);
            m_ElementBeingReplacedDirectly = null;

            // do not notify parent nodes of this
            mutationEvent.stopPropagation();
        }
        else
        {
            fireAttributesUpdatedCustomEvent (mutatedElement);
        }
    }

    protected void onNodeInserted (MutationEvent mutationEvent)
    {
        super.onNodeInserted (mutationEvent);

        // A new insertion or removal must not arrive while a previous one still awaits its
        // SubtreeModified confirmation.
        Precondition.check (
            null == m_ElementBeingInsertedDirectly,
            "Not waiting element insertion confirmation with SubtreeModified event");
        Precondition.check (
            null == m_ElementBeingUpdatedDirectly,
            "Not waiting element update confirmation with SubtreeModified event");

        Element insertedElement = (Element)mutationEvent.getTarget();

        String elementId = getElementId (insertedElement);
        // Elements whose id is empty never produce an added, updated or removed event from this
        // handler.
        if (!"".equals (elementId))
        {
            Document ownerDocument = insertedElement.getOwnerDocument();
            Element elementWithId = ownerDocument.getElementById (elementId);

            Assertion.check (insertedElement != elementWithId, "ID should not be registered yet");

            // Queued only when no element holds the id yet; if another element already holds it,
            // nothing is queued and no added event follows for this insertion.
            if (null == elementWithId) m_ElementBeingInsertedDirectly = insertedElement;
        }
    }

    protected void onNodeRemoved (MutationEvent mutationEvent)
    {
        super.onNodeRemoved (mutationEvent);

        Precondition.check (
            null == m_ElementBeingInsertedDirectly,
            "Not waiting element insertion confirmation with SubtreeModified event");
        Precondition.check (
            null == m_ElementBeingUpdatedDirectly,
            "Not waiting element update confirmation with SubtreeModified event");

        Element removedElement = (Element)mutationEvent.getTarget();

        String elementId = getElementId (removedElement);
        if (!"".equals (elementId))
        {
            Document ownerDocument = removedElement.getOwnerDocument();
            Element elementWithId = ownerDocument.getElementById (elementId);

            Assertion.check (null != elementWithId, "ID should not be unregistered yet");

            // If the id still points to the removed element, it is a real removal and is reported
            // at once; otherwise another element now holds the id, so the removal is held back and
            // later reported as an update of that element.
            if (removedElement == elementWithId)
            {
                fireElementBeingRemovedCustomEvent (removedElement);
            }
            else
            {
                m_ElementBeingUpdatedDirectly = elementWithId;
                m_ElementBeingReplacedDirectly = removedElement;
            }
        }
    }

    public IdentityMaintenanceForMutation (Document document)
    {
        super (document);

        subscribeForSubtreeModifiedEvent (document, true);
        subscribeForNodeInsertedEvent (document, true);
        subscribeForNodeRemovedEvent (document, true);
    }
}
