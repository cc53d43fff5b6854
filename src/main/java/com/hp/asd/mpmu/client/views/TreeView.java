/*
 * Shows a DOM element subtree as a Swing JTree whose nodes each wrap one element, with a UI schema
 * prototype per element supplying visibility, text, tooltip, icon, sibling position and context
 * menu. Init builds the root node, fills it depth-first through the id-keyed node cache in
 * getTreeViewNode, applies the expansion rules and attaches an accumulated mutation detector.
 * Per-node mediators react to element additions, removals and updates by restructuring children or
 * flagging nodes stale, and subtreeUpdate refreshes the cached texts and reloads the model on the
 * event dispatch thread. Selection is kept in step with the main window through Highlight and the
 * selection listener, which share m_NodeRequestedToSelect, while expansion state lives in two id
 * sets shared by checkForExpansion and the expansion listener. clearTree and onDestroy undo all of
 * this and must precede dropping the view.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.UISchema;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.client.update.AccumulatedMutationDetector;
import com.hp.asd.mpmu.client.update.AccumulatedMutationListener;
import com.hp.asd.mpmu.client.update.IdentityMutationListener;
import com.hp.asd.mpmu.client.update.IdentityMutationMediator;
import com.hp.asd.mpmu.client.update.ServerSession;
import com.hp.asd.mpmu.util.error.Precondition;
import com.hp.asd.mpmu.util.error.Trace;
import com.hp.asd.mpmu.xml.IdentityMaintenance;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TreeView extends BaseView {

    private UISchema m_UISchema;
    private TreeViewNode m_RootNode;
    private DefaultTreeModel m_DataModel;
    /**
     * Lock held by setRootNode while the root node and the data model are swapped together.
     */
    private Object m_DataModelMonitor = new Object();
    /**
     * Cache from element id to node, so each id is represented by one node; getTreeViewNode fills
     * it, disposeCachedTreeViewNodes and clearTree empty it, and elements with an empty id are
     * never stored.
     */
    private HashMap m_TreeViewNodesPerElementId = new HashMap();
    /**
     * Node that Highlight last asked the JTree to select; the selection listener compares against
     * it to tell a programmatic selection from a user click, then resets it to null.
     */
    private TreeViewNode m_NodeRequestedToSelect;
    /**
     * Ids already auto-expanded once, so expand-on-first-appearance fires only once per id until
     * Init or clearTree clears the set.
     */
    private final HashSet m_FirstExpandedNodeIDs = new HashSet(256);
    /**
     * Ids that should stay open; filled by first appearance and user expansion, emptied on
     * collapse, and the only ids checkForExpansion re-expands.
     */
    private final HashSet m_ExpandedNodeIDs = new HashSet(256);
    /**
     * Runs the model reload of subtreeUpdate on the Swing event dispatch thread.
     */
    private TaskExecutor m_AsynchronousExecutor = new EventDispatchThreadExecutor();

    /**
     * Watches the whole root subtree and calls subtreeUpdate; replaced whenever Init takes a new
     * root, disposed in clearTree.
     */
    private AccumulatedMutationDetector m_MutationDetector;

    private JScrollPane m_JScrollPane;
    JTree m_JTree;

    /**
     * Swing node bound to one DOM element and listening to its mutations; children are visible
     * nodes only, and visible descendants of a hidden node are lifted up into its place.
     */
    static class TreeViewNode extends DefaultMutableTreeNode
            implements IdentityMutationListener {

        private Element m_DataElement;
        private UISchema.TreeViewNodePrototype m_NodePrototype;
        private IdentityMutationMediator m_DataElementMediator;
        private boolean m_NeedUpdate; // this is set if the node needs to be redrawn soon
					// (that is, if the corresponding data element has been
					// changed)
        private String m_CachedNodeText; // this field must be updated when m_NeedUpdate
					    // is set to true
        private String m_DataElementID;
        private String m_CachedToolTipText; // set together with m_CachedNodeText
        /**
         * Read once from the prototype in the constructor and used by insertChildNodes to order
         * siblings; acceptNewDataElement does not refresh it.
         */
        private int m_Position; // cached position value for an optimized access

        private final TreeView treeView;

        /**
         * Rebinds this node to an element, rereading its "id" attribute and its prototype from the
         * view's schema.
         */
        private void acceptNewDataElement(Element dataElement) {

            if (treeView.m_UISchema == null) {
                MPMU_Client.Warning(
                        "TreeViewNode.acceptNewDataElement: " + m_DataElementID);
            }

            m_DataElement = dataElement;
            m_DataElementID = m_DataElement.getAttribute("id");
            m_NodePrototype = treeView.m_UISchema.getTreeViewNodePrototype(
                    m_DataElement);
        }

        /**
         * Only flags the node; the texts are recomputed by checkUpdate, which subtreeUpdate calls
         * on every cached node.
         */
        public void updateCachedData() {
            m_NeedUpdate = true;
        }

        /**
         * Clears the flag even for hidden nodes, which then keep whatever text they cached before.
         */
        public void checkUpdate() {
            if (m_NeedUpdate) {
                m_NeedUpdate = false;
                if (m_NodePrototype.isVisible()) {
                    m_CachedNodeText = m_NodePrototype.getText();
                    m_CachedToolTipText = m_NodePrototype.getToolTip();
                } // if isVisible ()
            } // if m_NeedUpdate
        } // checkUpdate ()

        /**
         * Returns this node if visible; otherwise, unless the prototype reports all ancestors
         * hidden, the visible nodes found below it. Example: hidden H with visible child A and
         * hidden child B over visible C gives [A, C]; with areAllAncestorsHidden true the vector
         * is empty.
         */
        private Vector getVisibleNodes() {

            Vector visibleNodes = new Vector();

            if (getNodePrototype().isVisible())
                visibleNodes.add(this);
            else
                if (!getNodePrototype().areAllAncestorsHidden()) {
                Enumeration childrenEnum = children();
                while (childrenEnum.hasMoreElements())
                    visibleNodes.addAll(((TreeViewNode) childrenEnum.nextElement()).
                                        getVisibleNodes());
            }

            return visibleNodes;
        }

        /**
         * Builds the subtree depth-first, so each child is complete before it is attached;
         * getTreeViewNode returns null for hidden child elements, which are skipped together with
         * their descendants.
         */
        public void populateChildrenSubtree() {

            Trace.report("TreeViewNode.populateChildrenSubtree ()",
                         "this = " + this);

            // The root is filled even when hidden, since Init only hides its row and its children
            // stay shown.
            if (!getNodePrototype().isVisible() && this != treeView.m_RootNode)
                return;

            NodeList childNodes = m_DataElement.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i += 1) {

                Node currentNode = childNodes.item(i);

                if (Node.ELEMENT_NODE == currentNode.getNodeType()) {

                    TreeViewNode childNode = treeView.getTreeViewNode(
                            (Element) currentNode);

                    if (null != childNode) {
                        childNode.populateChildrenSubtree();
                        insertChildNodes(childNode);
                    }

                }
            }
        }

        /**
         * Attaches the visible nodes of parentNode under this node by position, then collects
         * their resulting child indexes in sorted order.
         */
        private void insertVisibleNodes(TreeViewNode parentNode) {

            Trace.report("TreeViewNode.insertVisibleNodes ()",
                         "this = " + this + ", insertedNode = " + parentNode);

            /* try to insert all the visible nodes */
            insertChildNodes(parentNode);

            /* get the indexes of all the visible nodes */
            Vector visibleNodes = parentNode.getVisibleNodes();
            Vector visibleNodesInsertionIndex = new Vector();
            for (int i = 0; i < visibleNodes.size(); i += 1) {
                int childNodeIndex = getIndex((TreeViewNode) visibleNodes.get(i));
                visibleNodesInsertionIndex.add(new Integer(childNodeIndex));
            } // foreach visibleNodes

            /* normalizing the insertion indexes */
            Collections.sort(visibleNodesInsertionIndex);
            int[] childIndexes = new int[visibleNodesInsertionIndex.size()];
            for (int i = 0; i < childIndexes.length; i += 1)
                childIndexes[i] = ((Integer) visibleNodesInsertionIndex.get(i)).
                        intValue();

        }

        /**
         * For each visible node of parentNode, scans this node's children from last to first and
         * inserts after the last one whose position is not greater, so equal positions keep
         * arrival order. Example: children at positions [1, 3, 5] and a new node at 3 stop at the
         * middle child, giving index 2; a new node at 0 finds none and goes to index 0.
         */
        private void insertChildNodes(TreeViewNode parentNode) {

            Trace.report("TreeViewNode.insertChildNodes ()",
                         "this = " + this + ", parentNode = " + parentNode);

            Vector visibleNodes = parentNode.getVisibleNodes();

            for (int i = 0; i < visibleNodes.size(); i += 1) {

                TreeViewNode currentVisibleNode = (TreeViewNode) visibleNodes.get(i);
                int insertionIndex = 0;
                for (int candidateNodeIndex = getChildCount() - 1;
                     candidateNodeIndex >= 0; candidateNodeIndex -= 1) {
                    TreeViewNode candidateNode =
                            (TreeViewNode) getChildAt(candidateNodeIndex);
                    if (currentVisibleNode.m_Position >= candidateNode.m_Position) {
                        insertionIndex = candidateNodeIndex + 1;
                        break;
                    }
                }

                // An index equal to the child count means appending; insert also detaches the node
                // from any earlier parent.
                if (insertionIndex < getChildCount())
                    insert(currentVisibleNode, insertionIndex);
                else
                    add(currentVisibleNode);

            }

        }

        /**
         * Mutation events bubble, so every ancestor mediator sees them; only the node whose
         * element is the direct parent, and which is visible or the root, reacts by building and
         * inserting the new subtree.
         */
        public void onElementJustAdded(Element justAddedElement,
                                       Element bubblesThrough) {

            Trace.report("TreeViewNode.onElementJustAdded ()",
                         "justAddedElement = " + justAddedElement.getNodeName() +
                         ", bubblesThrough = " + bubblesThrough.getNodeName());

            if (m_DataElement != justAddedElement.getParentNode()
                || !getNodePrototype().isVisible() && this != treeView.m_RootNode)
                return;

            /* get the justAddedElement's representation */
            TreeViewNode insertedNode = treeView.getTreeViewNode(justAddedElement);
            // Null when the added element's prototype is hidden, so neither it nor its descendants
            // appear.
            if (insertedNode == null)
                return;
            insertedNode.populateChildrenSubtree();

            // insertion based on position.
            insertVisibleNodes(insertedNode);
        }

        /**
         * Reacts when this node's element is the given parent, rebinding the node to
         * updatedElement and flagging it stale; the shown text changes at the next subtreeUpdate.
         */
        public void onElementUpdated(Element updatedElement, Element parentElement,
                                     Element bubblesThrough) {

            Trace.report("TreeViewNode.onElementUpdated ()",
                         "updatedElement = " + updatedElement.getNodeName() +
                         ", bubblesThrough = " + bubblesThrough.getNodeName());

            if (m_DataElement != parentElement ||
                !getNodePrototype().isVisible())
                return;

            acceptNewDataElement(updatedElement);

            updateCachedData();

        }

        /**
         * Runs before the element leaves the DOM, so its descendants can still be walked to drop
         * their cache entries and later lookups create fresh nodes.
         */
        public void onElementBeingRemoved(Element beingRemovedElement,
                                          Element bubblesThrough) {

            Trace.report("TreeViewNode.onElementBeingRemoved ()",
                         "beingRemovedElement = " + beingRemovedElement.getNodeName() +
                         ", bubblesThrough = " + bubblesThrough.getNodeName());

            if (m_DataElement != beingRemovedElement ||
                !getNodePrototype().isVisible() && this != treeView.m_RootNode)
                return;

            // The root has no parent, so it is emptied instead of detached.
            if (getParent() != null)
                removeFromParent();
            else
                removeAllChildren();

            treeView.disposeCachedTreeViewNodes(beingRemovedElement);

        }

        /**
         * An attribute change on this node's own visible element only flags it stale.
         */
        public void onAttributesUpdated(Element updatedElement,
                                        Element bubblesThrough) {

            Trace.report("TreeViewNode.onAttributesUpdated ()",
                         "updatedElement = " + updatedElement.getNodeName() +
                         ", bubblesThrough = " + bubblesThrough.getNodeName());

            if (m_DataElement != updatedElement ||
                !getNodePrototype().isVisible())
                return;

            updateCachedData();

        }

        public Element getDataElement() {
            return m_DataElement;
        }

        public String getDataElementID() {
            return m_DataElementID;
        }

        public UISchema.TreeViewNodePrototype getNodePrototype() {
            return m_NodePrototype;
        }

        public String getToolTipText() {
            return m_CachedToolTipText;
        }

        /**
         * DefaultTreeCellRenderer shows a node through its toString, so this cached text is what
         * the row displays.
         */
        public String toString() {
            return m_CachedNodeText;
        }

        /**
         * The view's schema must be set before a node is built; the mediator starts listening at
         * once, the position is fixed here, and the texts are computed eagerly by flagging and
         * then checking.
         */
        public TreeViewNode(TreeView associatedTree, Element dataElement) {

            super();

            treeView = associatedTree;

            Precondition.check(null != dataElement, "Valid data element");

            Trace.report("TreeViewNode.TreeViewNode ()",
                         "dataElement = " + dataElement.getNodeName());

            acceptNewDataElement(dataElement);

            m_DataElementMediator = new IdentityMutationMediator(m_DataElement,
                                                              this);

            m_Position = m_NodePrototype.getPosition();

            updateCachedData();
            checkUpdate();

        }

        /**
         * Stops mutation listening and drops the element and prototype, so the node cannot be
         * rendered or queried afterwards.
         */
        public void onDestroy() {

            m_DataElement = null;
            m_DataElementID = null;
            m_NodePrototype = null;

            m_DataElementMediator.stopListeningForMutation();
            m_DataElementMediator = null;

        }

    } // class TreeViewNode

    /**
     * For visible TreeViewNodes, an inner renderer is given the prototype icon for all three
     * states, the context's background and the cached tooltip; any other value falls back to this
     * renderer's default look. The inner instance is reused for every row.
     */
    private TreeCellRenderer m_CellRenderer = new DefaultTreeCellRenderer() {

        // renderer used for the visible nodes
        private DefaultTreeCellRenderer referencedComponent =
                new DefaultTreeCellRenderer();

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

            Component component = null;

            if (value instanceof TreeViewNode) {

                TreeViewNode castedValue = (TreeViewNode) value;
                if (castedValue.getNodePrototype().isVisible()) {

                    ImageIcon nodeImage = castedValue.getNodePrototype().getIcon();
                    referencedComponent.setBackgroundNonSelectionColor(m_context.getBackground());
                    referencedComponent.setClosedIcon(nodeImage);
                    referencedComponent.setLeafIcon(nodeImage);
                    referencedComponent.setOpenIcon(nodeImage);

                    component = referencedComponent.getTreeCellRendererComponent(
                            tree, value, selected, expanded, leaf, row, hasFocus);
                    ((JComponent) component).setToolTipText(castedValue.
                            getToolTipText());

                } // else, not visible
            }

            if (null == component)
                component = super.getTreeCellRendererComponent(tree, value,
                        selected, expanded, leaf, row, hasFocus);

            return component;

        } // getTreeCellRendererComponent ()

    };

    /**
     * Returns null for hidden elements other than the root; otherwise returns the cached node for
     * the element id or creates one. Nodes for empty-id elements are created anew on each call and
     * cannot be found by Highlight.
     */
    private synchronized TreeViewNode getTreeViewNode(Element dataElement) {

        // a hidden root still holds the tree, its children shown (Init hides its row)
        if (!m_UISchema.getTreeViewNodePrototype(dataElement).isVisible() &&
            !IdentityMaintenance.getElementId(dataElement).equals(getRootElementId()))
            return null;

        TreeViewNode retNode = null;

        String dataElementID = IdentityMaintenance.getElementId(dataElement);
        TreeViewNode cachedNode = (TreeViewNode) m_TreeViewNodesPerElementId.get(
                dataElementID);
        if (null == cachedNode) {

            retNode = new TreeViewNode(this, dataElement);

            if (!"".equals(dataElementID))
                m_TreeViewNodesPerElementId.put(dataElementID, retNode);

        } else
            retNode = cachedNode;

        return retNode;

    }

    /**
     * Removes cache entries for the whole subtree, children first, keyed by each element's "id"
     * attribute.
     */
    private synchronized void disposeCachedTreeViewNodes(Element
            parentDataElement) {

        NodeList childNodes = parentDataElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i += 1) {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                disposeCachedTreeViewNodes((Element) childNodes.item(i));
        }

        m_TreeViewNodesPerElementId.remove(parentDataElement.getAttribute("id"));

    } // disposeCachedTreeViewNodes ()

    /**
     * Walks down from the given node. A visible node marked expand-on-first-appearance, or a
     * hidden root, is added once to both id sets; a node is opened only if its id is in
     * m_ExpandedNodeIDs, and the walk stops below closed nodes. Example: after a user collapses
     * such a node its id leaves the expanded set but stays in the first-expanded set, so a later
     * reload leaves it closed.
     */
    private void checkForExpansion(TreeViewNode nodeToCheck) {

        if (nodeToCheck == null)
            return;

        // a hidden root is kept open: it has no row to open it by
        boolean hiddenRoot = nodeToCheck == m_RootNode && !nodeToCheck.getNodePrototype().isVisible();
        if (nodeToCheck.getNodePrototype().isVisible() || hiddenRoot) {

            if ((nodeToCheck.getNodePrototype().isExpandOnFirstAppearance() || hiddenRoot) &&
                !m_FirstExpandedNodeIDs.contains(nodeToCheck.getDataElementID())) {
                m_FirstExpandedNodeIDs.add(nodeToCheck.getDataElementID());
                m_ExpandedNodeIDs.add(nodeToCheck.getDataElementID());
            }

            if (!m_ExpandedNodeIDs.contains(nodeToCheck.getDataElementID()))
                return;

            // expandPath fires treeExpanded, whose listener finds the id already present and does
            // not walk again.
            m_JTree.expandPath(new TreePath(nodeToCheck.getPath()));

            Enumeration childrenNodes = nodeToCheck.children();
            while (childrenNodes.hasMoreElements())
                checkForExpansion((TreeViewNode) childrenNodes.nextElement());

        }

    } // checkForExpansion ()

    /**
     * Init sets the root id first, so getTreeViewNode accepts the root even when its prototype is
     * hidden.
     */
    private void setRootNode(Element newRootElement) {
        synchronized (m_DataModelMonitor) {
            m_RootNode = getTreeViewNode(newRootElement);

            m_DataModel = (null != m_RootNode) ?
                          new DefaultTreeModel(m_RootNode) :
                          null;
            m_JTree.setModel(m_DataModel);
        } // synchronized (m_DataModelMonitor)
    } // setRootNode ()

    /**
     * Selects the cached node for the element, only when it differs from the last request;
     * recording it first lets the selection listener skip echoing the selection back to the
     * window. Unknown or hidden elements clear the selection. Always returns true, with errors
     * reported rather than thrown.
     */
    public boolean Highlight(Element dataElement) {

        try {

            Trace.report("TreeView.Highlight ()",
                         "dataElement = " +
                         dataElement.getNodeName());

            TreeViewNode indicatedNode = (TreeViewNode) m_TreeViewNodesPerElementId.
                                         get(IdentityMaintenance.
                                             getElementId(dataElement));
            if (null != indicatedNode) {
                if (indicatedNode != m_NodeRequestedToSelect) {
                    m_NodeRequestedToSelect = indicatedNode;
                    TreePath nodePath = new TreePath(indicatedNode.getPath());
                    m_JTree.setSelectionPath(nodePath);
                } // if indicatedNode != m_NodeRequestedToSelect
            } else {
                m_NodeRequestedToSelect = null;
                m_JTree.clearSelection();
            } // else if null != indicatedNode

        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }

        return true;

    } // Highlight ()

    /**
     * Detaches the model before destroying nodes so the JTree stops rendering them, stops every
     * node's listening, disposes the detector and clears all state; the schema becomes null, so
     * Init must run before nodes are built again.
     */
    public void clearTree() {

        m_JTree.setModel(null);
        m_UISchema = null;

        Iterator iter = m_TreeViewNodesPerElementId.values().iterator();
        while (iter.hasNext()) {
            ((TreeViewNode) iter.next()).onDestroy();
        }

        if (m_MutationDetector != null) {
            m_MutationDetector.dispose();
            m_MutationDetector = null;
        }

        m_ExpandedNodeIDs.clear();
        m_FirstExpandedNodeIDs.clear();
        m_TreeViewNodesPerElementId.clear();
        m_RootNode = null;

    } // clearTree ()

    /**
     * Rebuilds only when there is no root or the root element differs; calling again with the same
     * element keeps the tree, expansion state and detector. The order matters: schema, root id,
     * expansion sets, root node, root row visibility, children, expansion, then the detector.
     */
    public void Init(Element rootElement) {

        try {

            Trace.report("TreeView.Init ()", "rootElement = " +
                         rootElement.getNodeName());

            m_UISchema = m_Window.getUISchema();

            setRootElementId(IdentityMaintenance.getElementId(rootElement));

            if (null == m_RootNode ||
                rootElement != m_RootNode.getDataElement()) {

                m_FirstExpandedNodeIDs.clear();
                m_ExpandedNodeIDs.clear();

                // create a new m_RootNode
                setRootNode(rootElement);
                // The root node exists here because its id matches the root id just set.
                m_JTree.setRootVisible(m_RootNode.getNodePrototype().isVisible());
                m_RootNode.populateChildrenSubtree();
                checkForExpansion(m_RootNode);

                if (m_MutationDetector != null)
                    m_MutationDetector.dispose();
                m_MutationDetector = new AccumulatedMutationDetector(rootElement,
                        new AccumulatedMutationListener() {

                    public void onSubtreeUpdated() {
                        subtreeUpdate();
                    }
                });

            }

        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }

    } // Init ()

    /**
     * Called by the mutation detector. Returns early if the root id no longer resolves to an
     * element; otherwise refreshes every cached node's texts on the calling thread and hands the
     * model work to the event dispatch thread.
     */
    private void subtreeUpdate() {

        if (null ==
            MPMU_Client.getElementById(getRootElementId(), false)) {
            MPMU_Client.Warning(
                    "TreeView.subtreeUpdate: id " + getRootElementId() +
                    " don't have node");
            return;
        }

        // touching the data model here, will thus have to switch execution
        // to E.D.T.

        Iterator keyIter = m_TreeViewNodesPerElementId.values().iterator();
        try {
            while (keyIter.hasNext())
                ((TreeViewNode) keyIter.next()).checkUpdate();
        } catch (Exception e) {
            MPMU_Client.Exception(e);
        }

        // reload makes the JTree reread the structure and texts but collapses the tree, so
        // expansion, highlight and lead selection are restored afterwards.
        m_AsynchronousExecutor.execute(new RunnableTask() {

            protected void doTheJob() {

                // saving the lead selection path before reloading the tree model
                TreePath formerLeadPath = m_JTree.getLeadSelectionPath();

                // resynch the new tree model starting from the old root node
                m_DataModel.reload();
                checkForExpansion(m_RootNode);

                // restoring the highlighted node after the reload
                Element nodeToHighlight = m_Window.getHighlightNode();
                if (nodeToHighlight != null)
                    Highlight(nodeToHighlight);

                if (null != formerLeadPath)
                    m_JTree.setLeadSelectionPath(formerLeadPath);

            } // doTheJob ()

        });

    } // subtreeUpdate ()

    /**
     * Guarded by needDestroy; nodes stop listening through clearTree before the Swing components
     * are released.
     */
    public void onDestroy() {

        if (!needDestroy)
            return;

        clearTree();
        m_AsynchronousExecutor = null;

        m_JScrollPane.removeAll();
        m_JScrollPane = null;

        m_JTree.removeAll();
        m_JTree = null;

        m_Window = null;

        super.onDestroy();

    } // onDestroy ()

    /**
     * The session is only checked for null; the schema is read from the window here and again in
     * Init.
     */
    public TreeView(MainWindow Win, ServerSession session) {

        super(Win);

        Precondition.check(null != session, "Valid server session");

        m_UISchema = Win.getUISchema();

        m_JScrollPane = new JScrollPane();
        m_JTree = new JTree();

        m_JTree.setModel(null);
        m_JTree.setShowsRootHandles(false);
        // Lets a selection made by Highlight reveal the node by opening its ancestors.
        m_JTree.setExpandsSelectedPaths(true);
        m_JTree.getSelectionModel ()
               .setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);

        m_JTree.setBackground(MPMU_Client.ColorBG);

        m_JTree.setCellRenderer(m_CellRenderer);

        m_JTree.putClientProperty("JTree.lineStyle", "Angled");

        // add mouse listener for handling right-click.
        m_JTree.addMouseListener(new MouseAdapter() {

            // Called on both press and release because platforms differ on which one is the popup
            // trigger. While the menu is visible the lead selection is the clicked row; on closing
            // it returns to the current selection, and the listener removes itself so the
            // prototype's menu does not gather listeners.
            private void maybeShowPopupMenu(MouseEvent e) {

                // right-click
                if (e.isPopupTrigger()) {

                    // find the clicked node, then prepare such node's corresponding context menu
                    TreePath correctPath = m_JTree.getPathForLocation(e.getX(),
                            e.getY());

                    if (null != correctPath) {

                        // while the menu is visible the lead selection path is the
                        // right-clicked one; it is restored at the popup's closure
                        final JPopupMenu contextMenu =
                                ((TreeViewNode) correctPath.getLastPathComponent()).
                                getNodePrototype().getContextMenu();
                        contextMenu.addPopupMenuListener(new PopupMenuListener() {

                            public void popupMenuCanceled(PopupMenuEvent ev) {
                                m_JTree.setLeadSelectionPath(m_JTree.
                                        getSelectionPath());
                                contextMenu.removePopupMenuListener(this);
                            }

                            public void popupMenuWillBecomeInvisible(PopupMenuEvent
                                    ev) {
                                m_JTree.setLeadSelectionPath(m_JTree.
                                        getSelectionPath());
                                contextMenu.removePopupMenuListener(this);
                            }

                            public void popupMenuWillBecomeVisible(PopupMenuEvent
                                    ev) {
                                m_JTree.setLeadSelectionPath(correctPath);
                            }

                        });

                        // displaying the context menu
                        contextMenu.show(m_JTree, e.getX(), e.getY());

                    }

                }

            }

            public void mousePressed(MouseEvent e) {
                maybeShowPopupMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopupMenu(e);
            }

        });

        // adding tree selection listener
        m_JTree.addTreeSelectionListener(new TreeSelectionListener() {

            // A selected node that differs from the requested one came from the user and is
            // highlighted in the main window; a requested one is not echoed. Example: Highlight(X)
            // sets the request to X, the event carries X, nothing is sent, and the request resets
            // to null. A cleared selection with no request returns at once.
            public void valueChanged(TreeSelectionEvent e) {

                TreePath leadSelection = e.getNewLeadSelectionPath();
                TreeViewNode newSelectedNode = (TreeViewNode) e.getPath().
                        getLastPathComponent();

                if (null == m_NodeRequestedToSelect &&
                    null == leadSelection) {
                    // no node is requested to be highlighted and no node is
                    // newly selected
                    return;
                }

                if (newSelectedNode != m_NodeRequestedToSelect) { // the user selected by himself

                    m_NodeRequestedToSelect = newSelectedNode;

                    // new selected node in tree view, so highlighting 
                    // such node in the main window
                    m_Window.Highlight(newSelectedNode.
                                       getDataElement());

                }

                m_NodeRequestedToSelect = null;

            }

        });

        // registering an expand/collapse listening mechanism for determining
        // the allowed expanded nodes
        m_JTree.addTreeExpansionListener(new TreeExpansionListener() {

            // A user expansion records the id, and the walk reopens descendants whose ids are
            // still recorded; expansions made by checkForExpansion are already recorded and
            // skipped.
            public void treeExpanded(TreeExpansionEvent event) {

                TreeViewNode expandedNode = (TreeViewNode) event.getPath().
                                            getLastPathComponent();

                if (!m_ExpandedNodeIDs.contains(expandedNode.
                                                getDataElementID())) {

                    m_ExpandedNodeIDs.add(expandedNode.getDataElementID());

                    checkForExpansion(expandedNode);

                }

            }

            // Only this node's id is dropped; descendant ids stay, so reopening it restores their
            // state.
            public void treeCollapsed(TreeExpansionEvent event) {

                TreeViewNode collapsedNode = (TreeViewNode) event.getPath().
                                             getLastPathComponent();
                m_ExpandedNodeIDs.remove(collapsedNode.getDataElementID());

            }

        });

        // necessary for having Tool-tips
        ToolTipManager.sharedInstance().registerComponent(m_JTree);

        // A JTree shows the renderer's tooltips only once registered with the shared
        // ToolTipManager.
        m_JScrollPane.setViewportView(m_JTree);

        // adding to the base view
        add(m_JScrollPane, "Center");

        // pointing base fields to this specific implementation
        m_view = m_JScrollPane;
        // The renderer reads its background from m_context.
        m_context = m_JTree;

    } // TreeView ()

}
