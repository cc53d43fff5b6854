/*
 * Copies an element subtree carried in an update envelope into a target document, matching source
 * and target elements by ID. process reads the envelope's mode and name list, finds the subtree to
 * copy, and locates the target parent by the envelope's parentElementID attribute; if that parent
 * exists, mergeRootElements walks the source depth-first. Elements whose IDs match existing target
 * elements get their attributes merged by mergeAttributes, and unmatched ones are deep-imported
 * under the target counterpart of their parent. If the source root itself matched, a second pass
 * prunes target elements whose IDs the source lacks, under the same merge-mode rule that
 * mergeAttributes applies to attributes.
 */
package com.hp.asd.mpmu.update.processor;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.xml.IdentityMaintenance;

import java.util.HashSet;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ElementUpdateProcessor.
 *
 */
public class ElementUpdateProcessor implements UpdateProcessor {

    /**
     * Returns the first element in the given node list.
     * @param nodes list to search
     * @return first element, or null if the list contains none
     */
    private static Element getElementFromNodeList(NodeList nodes) {
        // Non-element children such as text or whitespace are skipped; a list with no element
        // yields null.
        Element result = null;
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node child = nodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                result = (Element) child;
                break;
            }
        }
        return result;
    }

    private final Document m_targetDocument;

    private final Element m_updateEnvelope;

    public ElementUpdateProcessor(Document targetDocument, Element updateEnvelope) {
        Precondition.check(null != targetDocument, "Valid target document");
        Precondition.check(null != updateEnvelope, "Valid update envelope element");

        m_targetDocument = targetDocument;
        m_updateEnvelope = updateEnvelope;
    }

    public void process() {
        // Any value other than merge, in any letter case, selects replace mode.
        m_isInMergeMode = m_updateEnvelope.getAttribute("mode").equalsIgnoreCase("merge");

        if (m_isInMergeMode) {
            // Tokens are split on whitespace and hold either element names or attribute@element
            // keys, e.g. "item color@item" adds both forms.
            StringTokenizer tokenizer = new StringTokenizer(m_updateEnvelope.getAttribute("nonMergeableNodes"));
            while (tokenizer.hasMoreElements()) {
                m_nonMergeableNodeNames.add(tokenizer.nextToken());
            }
        }

        // The first element child of the envelope is the root of the subtree to copy.
        m_sourceRoot = getElementFromNodeList(m_updateEnvelope.getChildNodes());
        // getElementById finds only attributes the target document treats as IDs; with no match
        // the whole update does nothing.
        m_targetRootParent = m_targetDocument.getElementById(m_updateEnvelope.getAttribute("parentElementID"));

        if (null != m_targetRootParent) {
            mergeRootElements();
        }
    }

    private void mergeRootElements() {
        // @todo make this a static class constant
        boolean verbose = false;

        // The traverser starts on the source root itself, so the root is matched like any other
        // element.
        DescendantTraverser sourceTraverser = new DescendantTraverser(m_sourceRoot);
        // Every ID seen in the source is recorded here, so the pruning pass can tell which target
        // elements the update still covers.
        HashSet sourceIds = new HashSet();

        Element embeddedTargetRoot = null;
        Element targetElement = null;

        while (null != sourceTraverser.getCurrent()) {
            Element sourceElement = sourceTraverser.getCurrent();

            targetElement = null;
            // An element without an ID is never looked up, so it is always copied as new.
            String sourceId = IdentityMaintenance.getElementId(sourceElement);

            if (!"".equals(sourceId)) {
                if (verbose) {
                    System.out.println("mergeRootElements: sourceIds.add sourceId[" + sourceId + "]");
                }

                sourceIds.add(sourceId);
                targetElement = m_targetDocument.getElementById(sourceId);
            }

            if (null != targetElement) {
                // Only a match of the source root sets this, and it alone enables pruning below.
                if (sourceElement == m_sourceRoot) {
                    embeddedTargetRoot = targetElement;
                }
                if (verbose) {
                    System.out.println("mergeRootElements: mergeAttributes [" + sourceId + "]");
                }
                // After merging attributes the walk descends into the children, so each child is
                // matched on its own.
                mergeAttributes(targetElement, sourceElement);
                sourceTraverser.traverse();
            } else {
                Element targetParent = null;

                if (sourceElement != m_sourceRoot) {
                    // Depth-first order means the parent was handled before this child, and its ID
                    // must be non-empty for the Assertion to pass.
                    String targetParentId = IdentityMaintenance.getElementId((Element)sourceElement.getParentNode());
                    Assertion.check(!"".equals(targetParentId), "Valid target parent ID");

                    if (verbose) {
                        System.out.println("mergeRootElements: targetParentId [" + targetParentId + "]");
                    }
                    targetParent = m_targetDocument.getElementById(targetParentId);
                } else {
                    // An unmatched source root goes directly under the element named by
                    // parentElementID.
                    targetParent = m_targetRootParent;
                }
                Assertion.check(null != targetParent, "Valid target parent");

                if (verbose) {
                    System.out.println("mergeRootElements: targetParent.appendChild [" + sourceId + "]");
                }
                // The deep import copies the whole subtree at once, which is why the walk then
                // skips this element's descendants.
                targetElement = (Element)targetParent.appendChild(m_targetDocument.importNode(sourceElement, true));

                // IDs inside the copied subtree are recorded too, so the pruning pass does not
                // remove the elements just appended.
                if (null != embeddedTargetRoot) {
                    DescendantTraverser descendantTraverser = new DescendantTraverser(sourceElement);
                    // One step first moves past sourceElement itself, whose ID was already added
                    // above.
                    descendantTraverser.traverse();

                    while (null != descendantTraverser.getCurrent()) {
                        String sourceDescendantId = IdentityMaintenance.getElementId(descendantTraverser.getCurrent());
                        if (!"".equals(sourceDescendantId)) {
                            if (verbose) {
                                System.out.println("mergeRootElements: sourceIds.add sourceDescendantId=[" + sourceDescendantId + "]");
                            }
                            sourceIds.add(sourceDescendantId);
                        }
                        descendantTraverser.traverse();
                    }
                }

                sourceTraverser.skipDescendantsAndTraverse();
            }
        }

        // Pruning runs only when the source root matched an existing target element; a freshly
        // appended root has nothing to prune.
        if (null != embeddedTargetRoot) {
            DescendantTraverser targetTraverser = new DescendantTraverser(embeddedTargetRoot);

            while (null != targetTraverser.getCurrent()) {
                Element targetElem = targetTraverser.getCurrent();
                String targetId = IdentityMaintenance.getElementId(targetElem);
                if (verbose) {
                    System.out.println("mergeRootElements: targetId [" + targetId + "]");
                }
                if (!"".equals(targetId)) {
                    // Namespaced elements are named by local name and others by tag name, the form
                    // expected in nonMergeableNodes.
                    String targetName = (null != targetElem.getNamespaceURI()) ? targetElem.getLocalName() : targetElem.getTagName();
                    if (verbose) {
                        System.out.println("mergeRootElements: targetName [" + targetName + "]");
                    }
                    // Example: a target element with ID b that is absent from the source is
                    // removed in replace mode, but in merge mode only if its name is listed.
                    if (!sourceIds.contains(targetId) && (!m_isInMergeMode || m_nonMergeableNodeNames.contains(targetName))) {
                        Element targetParent = (Element)targetElem.getParentNode();
                        if (verbose) {
                            System.out.println("mergeRootElements: targetParent [" + targetParent + "]");
                        }
                        // The walker moves past the element before it is detached, so traversal
                        // continues from a node still in the tree.
                        targetTraverser.skipDescendantsAndTraverse();
                        if (verbose) {
                            System.out.println("mergeRootElements: targetParent.removeChild [" + targetId + "]");
                        }
                        targetParent.removeChild(targetElem);
                    } else {
                        targetTraverser.traverse();
                    }
                } else {
                    // An element without an ID is kept, and its subtree is not examined.
                    targetTraverser.skipDescendantsAndTraverse();
                }
            }
        }
    }

    /**
     * Copies every non-ID attribute from source to target, then removes target attributes the
     * source lacks, subject to the merge-mode rule.
     */
    private void mergeAttributes(Element targetElement, Element sourceElement) {
        boolean changed = false;

        NamedNodeMap sourceAttrs = sourceElement.getAttributes();
        NamedNodeMap targetAttrs = targetElement.getAttributes();

        for (int i = 0; i < sourceAttrs.getLength(); ++i) {
            Attr sourceAttr = (Attr)sourceAttrs.item(i);
            boolean hasNamespaceURI = (null != sourceAttr.getNamespaceURI());
            String sourceAttrName = (hasNamespaceURI) ? sourceAttr.getLocalName() : sourceAttr.getName();

            // The ID attribute is never copied or removed, so the target element keeps its
            // identity.
            if (!IdentityMaintenance.getUniversalIdAttributeName().equals(sourceAttrName)) {
                // setNamedItem and setNamedItemNS replace an attribute of the same name and return
                // the one replaced, or null if there was none.
                Attr targetAttr = (Attr)((hasNamespaceURI) ? targetAttrs.setNamedItemNS(m_targetDocument.importNode(sourceAttr, false)) : targetAttrs.setNamedItem(m_targetDocument.importNode(sourceAttr,
                                false)));
                changed |= (null != targetAttr && targetAttr.getValue().equals(sourceAttr.getValue())) ? false : true;
            }
        }

        String targetElemName = (null != targetElement.getNamespaceURI()) ? targetElement.getLocalName() : targetElement.getTagName();

        // This loop sees the target attributes after the copy, so those just set from the source
        // are found in sourceAttrs and kept.
        for (int i = 0; i < targetAttrs.getLength(); ++i) {
            Attr targetAttr = (Attr)targetAttrs.item(i);
            boolean hasNamespaceURI = (null != targetAttr.getNamespaceURI());
            String targetAttrName = (hasNamespaceURI) ? targetAttr.getLocalName() : targetAttr.getName();
            String targetAttrNamespaceURI = targetAttr.getNamespaceURI();
            if (!IdentityMaintenance.getUniversalIdAttributeName().equals(targetAttrName)) {
                boolean doesntExistInSourceAttrs = (null == ((hasNamespaceURI) ? sourceAttrs.getNamedItemNS(targetAttrNamespaceURI, targetAttrName) : sourceAttrs.getNamedItem(targetAttrName)));

                // In merge mode an attribute is removed only if its key is listed, e.g. color@item
                // for attribute color on element item.
                if (doesntExistInSourceAttrs
                        && (!m_isInMergeMode || m_nonMergeableNodeNames.contains(targetAttrName + "@" + targetElemName))) {
                    Attr removedNode = (Attr)((hasNamespaceURI) ? targetAttrs.removeNamedItemNS(targetAttrNamespaceURI, targetAttrName) : targetAttrs.removeNamedItem(targetAttrName));
                    Assertion.check(removedNode == targetAttr, "targetAttribute being removed should exist");
                    // Removing from the map shifts later attributes down one index, so the index
                    // is stepped back to avoid skipping one.
                    --i;
                    changed = true;
                }
            }
        }
    }

    /**
     * If false, descendants of the embedded target element that are absent
     * from the update envelope are deleted; if true, only those named in
     * m_nonMergeableNodeNames are deleted.
     */
    private boolean m_isInMergeMode;

    /**
     * @see #m_isInMergeMode
     */
    private final HashSet m_nonMergeableNodeNames = new HashSet();

    /**
     * Element contained in update envelope from which content should be
     * copied. The type of document should match that of m_targetDocument.
     */
    private Element m_sourceRoot;

    /**
     * Parent of target element obtained via m_updateEnvelope's @parentElementID
     * attribute
     */
    private Element m_targetRootParent;
}
