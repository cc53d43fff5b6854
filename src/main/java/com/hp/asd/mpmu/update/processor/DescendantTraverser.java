package com.hp.asd.mpmu.update.processor;

import com.hp.asd.mpmu.util.error.Precondition;

import org.w3c.dom.Element;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Depth-first traversal of the specified root's descendants.
 *
 */
class DescendantTraverser {

    /**
     * Initialize with root element.
     * <p>
     * Pre-condition - parameter is non-null.
     *
     * @param root of descendants that will be traversed
     */
    public DescendantTraverser(Element root) {
        Precondition.check(null != root, "Valid traversal root");
        m_walker = ((DocumentTraversal)root.getOwnerDocument()).createTreeWalker(root, NodeFilter.SHOW_ELEMENT, null, true);
        m_current = (Element)m_walker.getRoot();
    }

    /**
     * @return currently traversed element
     */
    public Element getCurrent() {
        return m_current;
    }

    /**
     * Move to next element in traversal sequence
     */
    public void traverse() {
        m_current = (Element)m_walker.nextNode();
    }

    /**
     * Skip current element's descendent's and move to next element in traversal
     * sequence. The descendant's of the current element aren't traversed (but
     * their currently attached children are maintained). If the current element
     * has no next sibling, traversal continues with the next sibling of the
     * nearest ancestor that has one.
     */
    public void skipDescendantsAndTraverse() {
        m_current = (Element)m_walker.nextSibling();

        while (null == m_current && null != m_walker.parentNode()) {
            m_current = (Element)m_walker.nextSibling();
        }
    }

    private TreeWalker m_walker;
    private Element m_current;

}
