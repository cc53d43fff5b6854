/*
 * Receives DOM Level 2 mutation events, checks and traces each one, and hands it to a protected
 * hook chosen by its type string; types it does not know go to onCustomMutationEvent. The base
 * hooks only check preconditions, so subclasses override them and call super first, as
 * IdentityMaintenance does. Subscribe and unsubscribe helpers register or remove this object as
 * the listener for one event type on a node. Custom events raised with fireCustomMutationEvent are
 * ordinary MutationEvents with a caller-chosen type, so they reach subscribers through the same
 * dispatch.
 */
package com.hp.asd.mpmu.xml;

import com.hp.asd.mpmu.util.error.ExceptionsWrapperForRunnable;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.util.error.Trace;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

public class RawDomMutationEventSubscriber
    implements EventListener
{
    /**
     * Final, so every event goes through the same checks, trace and dispatch. The body runs at
     * once inside an ExceptionsWrapperForRunnable whose handle prints the stack trace. The base
     * wrapper then rethrows RuntimeExceptions and Errors, while checked exceptions are only
     * printed.
     */
    public final void handleEvent (Event event)
    {
        new ExceptionsWrapperForRunnable (
            new Runnable () 
            {
                public void run ()
                {
                    // prepare
                    Precondition.check (null != event, "Valid event");
                    // Target is where the mutation happened; current target is the node whose
                    // listener is running, which differs when this object listens in capture phase
                    // on an ancestor such as the document.
                    Precondition.check (null != event.getTarget (), "Valid event target node");
                    Precondition.check (null != event.getCurrentTarget (), "Valid event current target node");
                    // The type string selects the hook below, so null or empty is rejected before
                    // any comparison.
                    Precondition.check (null != event.getType () && !"".equals (event.getType ()), "Valid event type");
        
                    // trace
                    Trace.report ("RawDomMutationEventListener.handleEvent ()", 
                        "type = " + event.getType () +
                        ", target = " + ((Node) event.getTarget ()).getNodeName () +
                        ((event.getTarget () instanceof Element) ? ("[" + IdentityMaintenance.getElementId ((Element) event.getTarget ()) + "]") : "") +
                        ", currentTarget = " + ((Node) event.getCurrentTarget ()).getNodeName () +
                        ((event.getCurrentTarget () instanceof Element) ? ("[" + IdentityMaintenance.getElementId ((Element) event.getCurrentTarget ()) + "]") : "") +
                        ((null != ((MutationEvent) event).getRelatedNode ()) ? ", relatedNode = " + ((MutationEvent) event).getRelatedNode ().getNodeName () +
                        ((((MutationEvent) event).getRelatedNode () instanceof Element) ? ("[" + IdentityMaintenance.getElementId ((Element) ((MutationEvent) event).getRelatedNode ()) + "]") : "") : "") +
                        ", phase = " +    event.getEventPhase ()
                    );
                    
                    // Compares the type against each known name in turn. The event is cast to
                    // MutationEvent, here and in the trace above, so every event this object
                    // receives must be one.
                    if (SUBTREE_MODIFIED_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onSubtreeModified ((MutationEvent) event);
                    }
                    else if (NODE_INSERTED_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onNodeInserted ((MutationEvent) event);
                    }
                    else if (NODE_INSERTED_INTO_DOCUMENT_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onNodeInsertedIntoDocument ((MutationEvent) event);
                    }
                    else if (NODE_REMOVED_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onNodeRemoved ((MutationEvent) event);
                    }
                    else if (NODE_REMOVED_FROM_DOCUMENT_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onNodeRemovedFromDocument ((MutationEvent) event);
                    }
                    else if (ATTRIBUTE_MODIFIED_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onAttributeModified ((MutationEvent) event);
                    }
                    else if (CHARACTER_DATA_MODIFIED_EVENT_TYPE.equals (event.getType ()))
                    {
                        RawDomMutationEventSubscriber.this.onCharacterDataModified ((MutationEvent) event);
                    }
                    else
                    {
                        // Any type not listed above ends here, including types dispatched by
                        // fireCustomMutationEvent.
                        RawDomMutationEventSubscriber.this.onCustomMutationEvent ((MutationEvent) event);
                    }
                }
            }
        )
        {
            // Overrides only the reporting step; after it returns, the base run still rethrows
            // unchecked throwables.
            protected void handle (Throwable throwed)
            {
                throwed.printStackTrace ();
            }
        }.run ();
    }
    
    /**
     * The base hooks hold the preconditions that overriding subclasses inherit by calling super.
     */
    protected void onSubtreeModified (MutationEvent mutationEvent)
    {
        Precondition.check (null != mutationEvent, "Valid mutation event");
    
        // Subtree, inserted, removed and attribute events are required to target an element; the
        // into-document and from-document hooks accept any node type allowed as an element child.
        Precondition.check (mutationEvent.getTarget () instanceof Element, "Target node should be of element type");
    }
    
    protected void onNodeInserted (MutationEvent mutationEvent)
    {
        Precondition.check (null != mutationEvent, "Valid mutation event");
    
        Precondition.check (mutationEvent.getTarget () instanceof Element, "Target node should be of element type");
    }
    
    protected void onNodeInsertedIntoDocument (MutationEvent mutationEvent)
    {
        // prepare
        Precondition.check (null != mutationEvent, "Valid mutation event");
    
        Precondition.check (isValidElementChildType ((Node) mutationEvent.getTarget ()), "Target node should be of valid element child type");
    }
    
    /**
     * Covers the node types that may be children of an element; attributes, documents and document
     * types fail this test.
     */
    private boolean isValidElementChildType (Node node)
    {
        return (node instanceof Element) ||
            (node instanceof ProcessingInstruction) ||
            (node instanceof Comment) ||
            (node instanceof Text) ||
            (node instanceof CDATASection) ||
            (node instanceof EntityReference);
    }
    
    protected void onNodeRemoved (MutationEvent mutationEvent)
    {
        // prepare
        Precondition.check (null != mutationEvent, "Valid mutation event");
    
        Precondition.check (mutationEvent.getTarget () instanceof Element, "Target node should be of element type");
    }
    
    protected void onNodeRemovedFromDocument (MutationEvent mutationEvent)
    {
        // prepare
        Precondition.check (null != mutationEvent, "Valid mutation event");
    
        Precondition.check (isValidElementChildType ((Node) mutationEvent.getTarget ()), "Target node should be of valid element child type");
    }
    
    protected void onAttributeModified (MutationEvent mutationEvent)
    {
        // prepare
        Precondition.check (null != mutationEvent, "Valid mutation event");
    
        Precondition.check (mutationEvent.getTarget () instanceof Element, "Target node should be of element type");
    }
    
    /**
     * Character data events carry no node-type check.
     */
    protected void onCharacterDataModified (MutationEvent mutationEvent)
    {
        // prepare
        Precondition.check (null != mutationEvent, "Valid mutation event");
    }
    
    protected void onCustomMutationEvent (MutationEvent mutationEvent)
    {
        // prepare
        Precondition.check (null != mutationEvent, "Valid mutation event");
    }

    /**
     * Standard DOM Level 2 mutation event type names; the same strings are used when subscribing
     * and when matching types in handleEvent, so they must stay identical.
     */
    private static String SUBTREE_MODIFIED_EVENT_TYPE = "DOMSubtreeModified";
    private static String NODE_INSERTED_EVENT_TYPE = "DOMNodeInserted";
    private static String NODE_INSERTED_INTO_DOCUMENT_EVENT_TYPE = "DOMNodeInsertedIntoDocument";
    private static String NODE_REMOVED_EVENT_TYPE = "DOMNodeRemoved";
    private static String NODE_REMOVED_FROM_DOCUMENT_EVENT_TYPE = "DOMNodeRemovedFromDocument";
    private static String ATTRIBUTE_MODIFIED_EVENT_TYPE = "DOMAttrModified";
    private static String CHARACTER_DATA_MODIFIED_EVENT_TYPE = "DOMCharacterDataModified";
    
    /**
     * Each subscribe helper adds this object as listener for one type on the given node. With
     * capture true it also hears events targeted at descendants before they reach them; with false
     * it hears events targeted at the node and, for bubbling types, at its descendants.
     */
    protected void subscribeForSubtreeModifiedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (SUBTREE_MODIFIED_EVENT_TYPE, this, capture);
    }
    
    protected void subscribeForNodeInsertedEvent (Node eventSource, boolean capture) 
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (NODE_INSERTED_EVENT_TYPE, this, capture);
    }
    
    protected void subscribeForNodeInsertedIntoDocumentEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (NODE_INSERTED_INTO_DOCUMENT_EVENT_TYPE, this, capture);
    }
    
    protected void subscribeForNodeRemovedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (NODE_REMOVED_EVENT_TYPE, this, capture);
    }
    
    protected void subscribeForNodeRemovedFromDocumentEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (NODE_REMOVED_FROM_DOCUMENT_EVENT_TYPE, this, capture);
    }
    
    protected void subscribeForAttributeModifiedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (ATTRIBUTE_MODIFIED_EVENT_TYPE, this, capture);
    }
    
    protected void subscribeForCharacterDataModifiedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (CHARACTER_DATA_MODIFIED_EVENT_TYPE, this, capture);
    }

    /**
     * Registers for any type string, for example one later passed to fireCustomMutationEvent; this
     * helper checks only the node, not the type.
     */
    protected void subscribeForCustomMutationEvent (Node eventSource, boolean capture, String eventType)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).addEventListener (eventType, this, capture);
    }
    
    /**
     * Removal matches on type, listener and capture flag, so the flag must equal the one used when
     * subscribing, or the earlier registration stays in place.
     */
    protected void unsubscribeForSubtreeModifiedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (SUBTREE_MODIFIED_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForNodeInsertedEvent (Node eventSource, boolean capture) 
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (NODE_INSERTED_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForNodeInsertedIntoDocumentEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (NODE_INSERTED_INTO_DOCUMENT_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForNodeRemovedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (NODE_REMOVED_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForNodeRemovedFromDocumentEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (NODE_REMOVED_FROM_DOCUMENT_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForAttributeModifiedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (ATTRIBUTE_MODIFIED_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForCharacterDataModifiedEvent (Node eventSource, boolean capture)
    {
        Precondition.check (null != eventSource, "Valid event source");

        ((EventTarget) eventSource).removeEventListener (CHARACTER_DATA_MODIFIED_EVENT_TYPE, this, capture);
    }
    
    protected void unsubscribeForCustomMutationEvent (Node eventSource, boolean capture, String eventType)
    {
        Precondition.check (null != eventSource, "Valid event source");
        
        // Unlike subscribeForCustomMutationEvent, this helper also rejects a null or empty type.
        Precondition.check (null != eventType && !"".equals (eventType), "Valid custom mutation event type");

        ((EventTarget) eventSource).removeEventListener (eventType, this, capture);
    }
    
    /**
     * Shorthand for a custom event with no related node.
     */
    public static void fireCustomMutationEvent (Node eventSource, String eventType)
    {
        Precondition.check (null != eventSource, "Valid event source");
        
        Precondition.check (null != eventType && !"".equals (eventType), "Valid custom mutation event type");
        
        fireCustomMutationEvent (eventSource, eventType, null);
    }
    
    /**
     * Builds and dispatches a MutationEvent of the given type synchronously, so listeners run
     * before this method returns. The event bubbles, cannot be cancelled, and has no previous
     * value, new value, attribute name or attribute change. For example, firing "myChange" on an
     * element reaches a subscriber registered on that element or an ancestor for "myChange", whose
     * handleEvent passes it to onCustomMutationEvent.
     */
    public static void fireCustomMutationEvent (Node eventSource, String eventType, Node relatedNode)
    {
        Precondition.check (null != eventSource, "Valid event source");
        
        Precondition.check (null != eventType && !"".equals (eventType), "Valid custom mutation event type");

        MutationEvent mutationEvent;
        
        // A Document has no owner document, so when the source is the document itself it serves as
        // the event factory; the factory must implement DocumentEvent.
        mutationEvent = (MutationEvent) ((DocumentEvent) (eventSource instanceof Document ? (Document) eventSource : eventSource.getOwnerDocument ())).createEvent ("MutationEvent");

        mutationEvent.initMutationEvent (
            eventType,                                      // type
            true,                                           // bubble
            false,                                          // cancellable
            relatedNode,                                    // relatedNode
            null,                                           // prevValue
            null,                                           // newValue
            null,                                           // attrName
            (short) 0                                       // attrChange
        );

        ((EventTarget) eventSource).dispatchEvent (mutationEvent);
    }
}
