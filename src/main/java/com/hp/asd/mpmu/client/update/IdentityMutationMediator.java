/*
 * Watches one mutable element for four custom mutation event types and turns each into an
 * IdentityMutationListener call. With bubbling, which the two-argument constructor enables, events
 * from any descendant are forwarded. Without bubbling, additions and removals are forwarded only
 * for direct children, while attribute and element updates are forwarded only when they target the
 * element itself; its own removal is forwarded in both modes. When the watched element is removed
 * it detaches itself, and stopListeningForMutation detaches it and drops the listener. The static
 * getters expose the event type names so other code can fire matching events.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.util.error.Trace;
import com.hp.asd.mpmu.xml.RawDomMutationEventSubscriber;

import org.w3c.dom.Element;
import org.w3c.dom.events.MutationEvent;

public class IdentityMutationMediator extends RawDomMutationEventSubscriber
{
    private static String ELEMENT_JUST_ADDED_CUSTOM_EVENT_TYPE =
        "CustomElementJustAdded";
    private static String ELEMENT_BEING_REMOVED_CUSTOM_EVENT_TYPE =
        "CustomElementBeingRemoved";
    private static String ATTRIBUTES_UPDATED_CUSTOM_EVENT_TYPE =
        "CustomAttributesUpdated";
    private static String ELEMENT_UPDATED_CUSTOM_EVENT_TYPE =
        "CustomElementUpdated";

    IdentityMutationListener m_AttachedListener;
    Element m_AttachedMutableElement;
    /**
     * When true, every event that reaches the element is forwarded; when false, the parent and
     * target filters in onCustomMutationEvent apply.
     */
    boolean m_NeedBubbling;

    /**
     * Handlers call this while reporting, so reporting must come before any detach.
     */
    private Element getAttachedMutableElement()
    {
        Assertion.check (null != m_AttachedMutableElement, "Already attached to mutable element");
        return m_AttachedMutableElement;
    }

    private void attachMutableElement (Element attachedMutableElement)
    {
        Assertion.check (null != attachedMutableElement, "Valid mutable element");
        // Each mediator watches a single element; attaching again would leave the first element's
        // subscriptions with no reference to remove them.
        Assertion.check (null == m_AttachedMutableElement, "Detached from mutable element");

        m_AttachedMutableElement = attachedMutableElement;
        subscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ELEMENT_JUST_ADDED_CUSTOM_EVENT_TYPE);
        subscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ELEMENT_BEING_REMOVED_CUSTOM_EVENT_TYPE);
        subscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ATTRIBUTES_UPDATED_CUSTOM_EVENT_TYPE);
        subscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ELEMENT_UPDATED_CUSTOM_EVENT_TYPE);
    }

    private void detachMutableElement()
    {
        // Makes detaching repeatable: after the element's own removal has already detached it, a
        // later stopListeningForMutation does nothing here.
        if (null == m_AttachedMutableElement) return;

        Assertion.check (null != m_AttachedMutableElement, "Already attached to mutable element");

        unsubscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ELEMENT_JUST_ADDED_CUSTOM_EVENT_TYPE);
        unsubscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ELEMENT_BEING_REMOVED_CUSTOM_EVENT_TYPE);
        unsubscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ATTRIBUTES_UPDATED_CUSTOM_EVENT_TYPE);
        unsubscribeForCustomMutationEvent (
            m_AttachedMutableElement, false, ELEMENT_UPDATED_CUSTOM_EVENT_TYPE);

        m_AttachedMutableElement = null;
    }

    protected void onCustomMutationEvent (MutationEvent event)
    {
        super.onCustomMutationEvent (event);

        if (ELEMENT_JUST_ADDED_CUSTOM_EVENT_TYPE.equals (event.getType()))
        {
            Precondition.check (
                event.getTarget() instanceof Element, "Target node should be of element type");
            Element justAddedElement = (Element)event.getTarget();
            // Example without bubbling, watching <list>: adding <list><item/></list>'s <item> is
            // reported, but adding an <x> under that <item> is not, because its parent is <item>.
            if (m_NeedBubbling || !m_NeedBubbling &&
                justAddedElement.getParentNode() == getAttachedMutableElement())
            {
                Trace.report (
                    "MutationMediator.onCustomMutationEvent (ELEMENT_JUST_ADDED_CUSTOM_EVENT_TYPE)",
                    "justAddedElement = " + justAddedElement.getNodeName());
                m_AttachedListener.onElementJustAdded (
                    justAddedElement, getAttachedMutableElement());
            }
        }
        else if (ELEMENT_BEING_REMOVED_CUSTOM_EVENT_TYPE.equals (event.getType()))
        {
            Precondition.check (
                event.getTarget() instanceof Element, "Target node should be of element type");
            Element beingRemovedElement = (Element)event.getTarget();
            // Removal of the watched element itself passes this filter even without bubbling.
            if (m_NeedBubbling || !m_NeedBubbling && 
                (beingRemovedElement.getParentNode() == getAttachedMutableElement() ||
                beingRemovedElement == getAttachedMutableElement()))
            {
                Trace.report (
                   "MutationMediator.onCustomMutationEvent (ELEMENT_BEING_REMOVED_CUSTOM_EVENT_TYPE)",
                   "beingRemovedElement = " + beingRemovedElement.getNodeName());
                m_AttachedListener.onElementBeingRemoved (
                    beingRemovedElement, getAttachedMutableElement());
            }

            // Runs after the listener call, because getAttachedMutableElement asserts once
            // detached. It runs in both modes, so a removed element stops being watched, while the
            // listener is kept.
            if (beingRemovedElement == getAttachedMutableElement()) detachMutableElement();
        }
        else if (ATTRIBUTES_UPDATED_CUSTOM_EVENT_TYPE.equals (event.getType()))
        {
            Precondition.check (
                event.getTarget() instanceof Element, "Target node should be of element type");
            Element updatedElement = (Element)event.getTarget();
            // Without bubbling, attribute changes on children or deeper descendants are ignored.
            if (m_NeedBubbling ||
                !m_NeedBubbling && updatedElement == getAttachedMutableElement())
            {
                Trace.report (
                    "MutationMediator.onCustomMutationEvent (ATTRIBUTES_UPDATED_CUSTOM_EVENT_TYPE)",
                    "updatedElement = " + updatedElement.getNodeName());
                m_AttachedListener.onAttributesUpdated (
                      updatedElement, getAttachedMutableElement());
            }
        }
        else if (ELEMENT_UPDATED_CUSTOM_EVENT_TYPE.equals (event.getType()))
        {
            Precondition.check (
                event.getTarget() instanceof Element, "Target node should be of element type");
            // This event type carries the replaced element as its related node, and the cast below
            // depends on this check.
            Precondition.check (
                event.getRelatedNode() instanceof Element,
                "Related node should be of element type");
            Element updatedElement = (Element)event.getTarget();
            Element oldElementIdentity = (Element)event.getRelatedNode();
            if (m_NeedBubbling ||
                !m_NeedBubbling && updatedElement == getAttachedMutableElement())
            {
                Trace.report (
                    "MutationMediator.onCustomMutationEvent (ELEMENT_UPDATED_CUSTOM_EVENT_TYPE)",
                    "updatedElement = " + updatedElement.getNodeName() +
                    ", oldElementIdentity = " + oldElementIdentity.getNodeName());
                m_AttachedListener.onElementUpdated (
                      updatedElement, oldElementIdentity, getAttachedMutableElement());
            }
        }
    }

    public IdentityMutationMediator (Element mutableElement, IdentityMutationListener listener)
    {
        // Bubbling defaults to true; AccumulatedMutationDetector uses this constructor, so it sees
        // changes anywhere in the subtree.
        this (mutableElement, listener, true);
    }

    public IdentityMutationMediator (
        Element mutableElement, IdentityMutationListener listener, boolean needBubbling)
    {
        Precondition.check (null != mutableElement, "Valid mutable element");
        Precondition.check (null != listener, "Valid listener");

        m_AttachedListener = listener;
        m_NeedBubbling = needBubbling;

        // Done last so that the listener and mode are set before any subscribed event can arrive.
        attachMutableElement (mutableElement);
    }

    public void stopListeningForMutation()
    {
        // An exception while unsubscribing is passed to MPMU_Client.Exception instead of
        // propagating, so a caller stopping many mediators in a loop reaches all of them.
        try { detachMutableElement(); }
        catch (Exception e) { MPMU_Client.Exception(e); }

        m_AttachedListener = null;
    }


    /**
     * These four getters return the same event type strings that this class subscribes to.
     */
    public static String getElementJustAddedCustomEventType()
    {
        return ELEMENT_JUST_ADDED_CUSTOM_EVENT_TYPE;
    }

    public static String getElementBeingRemovedCustomEventType()
    {
        return ELEMENT_BEING_REMOVED_CUSTOM_EVENT_TYPE;
    }

    public static String getAttributesUpdatedCustomEventType()
    {
        return ATTRIBUTES_UPDATED_CUSTOM_EVENT_TYPE;
    }

    public static String getElementUpdatedCustomEventType()
    {
        return ELEMENT_UPDATED_CUSTOM_EVENT_TYPE;
    }
}
