/*
 * Callbacks an IdentityMutationMediator makes for element additions, replacements, removals and
 * attribute changes; each call also passes the watched mutable element.
 */
package com.hp.asd.mpmu.client.update;

import org.w3c.dom.Element;

public interface IdentityMutationListener
{
    void onElementJustAdded (Element justAddedElement, Element mutableElement);

    /**
     * oldElementIdentity is taken from the event's related node, and updatedElement from its
     * target.
     */
    void onElementUpdated (
        Element updatedElement, Element oldElementIdentity, Element mutableElement);

    void onElementBeingRemoved (Element beingRemovedElement, Element mutableElement);

    void onAttributesUpdated (Element updatedElement, Element mutableElement);
}
