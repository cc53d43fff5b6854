/*
 * Keeps the Xerces identifier table of a document in step with its elements that carry an "id"
 * attribute, so getElementById can find them. The constructor listens for insertions and removals
 * on the document, then registers the ids of the elements already present and watches each one for
 * attribute changes. Later insertions and removals repeat or undo that step for each element. Any
 * change to a watched element's "id" attribute reaches a failing Assertion.check.
 */
package com.hp.asd.mpmu.xml;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class IdentityMaintenance
    extends
    RawDomMutationEventSubscriber
{
    /**
     * Runs the base precondition checks first. Only Element targets are tracked; text, comment and
     * other child nodes are ignored.
     */
    protected void onNodeInsertedIntoDocument (MutationEvent mutationEvent)
    {
        super.onNodeInsertedIntoDocument (mutationEvent);
        
        if (mutationEvent.getTarget () instanceof Element)
        {
            Element addedElement = (Element) mutationEvent.getTarget ();
            
            // Non-capturing listener on the element itself, matching the false flag the removal
            // path passes, since DOM removal must match the capture flag used at registration.
            subscribeForAttributeModifiedEvent (addedElement, false);
            
            String elementId = getElementId (addedElement);
            
            // getAttribute returns an empty string for a missing attribute, so an empty value
            // means the element has no id and is not entered into the table.
            if (!"".equals (elementId))
            {
                ((CoreDocumentImpl) addedElement.getOwnerDocument ()).putIdentifier (elementId, addedElement);
            }
        }
    }
    
    protected void onNodeRemovedFromDocument (MutationEvent mutationEvent)
    {
        super.onNodeRemovedFromDocument (mutationEvent);
        
        if (mutationEvent.getTarget () instanceof Element)
        {
            Element removedElement = (Element) mutationEvent.getTarget ();
            
            unsubscribeForAttributeModifiedEvent (removedElement, false);
            
            String elementId = getElementId (removedElement);
            
            if (!"".equals (elementId))
            {
                // putIdentifier keeps the last element stored under an id, so the entry is removed
                // only if it still points at this element; removing one of two elements that share
                // an id leaves the other registered.
                if (removedElement.getOwnerDocument ().getElementById (elementId) == removedElement)
                {
                    ((CoreDocumentImpl) removedElement.getOwnerDocument ()).removeIdentifier (elementId);
                }
            }
        }
    }
    
    protected void onAttributeModified (MutationEvent mutationEvent)
    {
        super.onAttributeModified (mutationEvent);
        
        // Only the "id" attribute is checked here; changes to other attributes go through the base
        // checks alone.
        if (getUniversalIdAttributeName ().equals (mutationEvent.getAttrName ()))
        {
            Assertion.check (false, "ID attribute mutation currently considered illegal");
        }
    }
    
    private static String UNIVERSAL_ID_ATTRIBUTE_NAME = "id";
    
    /**
     * The document must be a Xerces document, because it is cast to DocumentTraversal and
     * CoreDocumentImpl. Capture-phase listeners on the document receive the non-bubbling
     * into-document events for every node below it.
     */
    public IdentityMaintenance (Document document)
    {
        super ();
        
        Precondition.check (null != document, "Valid document");
        
        subscribeForNodeInsertedIntoDocumentEvent (document, true);
        
        subscribeForNodeRemovedFromDocumentEvent (document, true);
        
        // watch attribute changes on the elements already in the document, and keep their ids
        DocumentTraversal documentTraversal = (DocumentTraversal) document;
        
        // SHOW_ELEMENT with no filter yields only elements, so the cast to Element holds, and
        // nextNode returns null once the walk ends.
        NodeIterator nodeIterator = documentTraversal.createNodeIterator (document, NodeFilter.SHOW_ELEMENT, null /* accept all */, false /* entity reference expansion */);
        
        Element nodeToCheckOnIdentifier;
        for (
            nodeToCheckOnIdentifier = (Element) nodeIterator.nextNode ();
            null != nodeToCheckOnIdentifier;
            nodeToCheckOnIdentifier = (Element) nodeIterator.nextNode ()
        )
        {
            subscribeForAttributeModifiedEvent (nodeToCheckOnIdentifier, false);
            
            String elementId = getElementId (nodeToCheckOnIdentifier);
            
            if (!"".equals (elementId))
            {
                ((CoreDocumentImpl) document).putIdentifier (elementId, nodeToCheckOnIdentifier);
            }
        }
        
        nodeIterator.detach ();
    }
    
    public static String getUniversalIdAttributeName () 
    {
        return UNIVERSAL_ID_ATTRIBUTE_NAME;    
    }
    
    /**
     * Yields the empty string, not null, for an element without the attribute.
     */
    public static String getElementId (Element element)
    {
        Precondition.check (null != element, "Valid element with id");
        
        String elementId = element.getAttribute (getUniversalIdAttributeName ());
        
        Assertion.check (elementId != null, "Non-null attribute value");
        
        return elementId;
    }
}
