package com.hp.asd.mpmu.client;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Presentation of the data elements, as the MUI describes it: the Knot of
 * an element's name gives its display name, tool tip and context menu, the
 * TreeKnot of the name its node in the tree view. The MUI is looked up at
 * each call, since it arrives after the schema is created and is cleared
 * when the platform is closed.
 */
public class UISchema {

	private final MainWindow m_Window;

	public UISchema(MainWindow window) {
		m_Window = window;
	}

	public Prototype getPrototype(Element dataElement) {
		return new Prototype(dataElement);
	}

	public TreeViewNodePrototype getTreeViewNodePrototype(Element dataElement) {
		return new TreeViewNodePrototype(dataElement);
	}

	private boolean hasMUI() {
		return m_Window.getMUI() != null && m_Window.getMUI().getDocument() != null;
	}

	private Element getKnot(Element dataElement) {
		return hasMUI() ? m_Window.getMUI().getKnot(dataElement.getNodeName()) : null;
	}

	private Element getTreeKnot(Element dataElement) {
		return hasMUI() ? m_Window.getMUI().getTreeKnot(dataElement.getNodeName()) : null;
	}

	/**
	 *  Fills a template attribute of a MUI element for the data element.
	 *@return    The text, or null if the MUI element has no such attribute
	 */
	private static String process(Element muiElement, Element dataElement, String attribute) {
		if (muiElement == null || !muiElement.hasAttribute(attribute))
			return null;
		return MPMU_Client.PreprocessXPath(muiElement, dataElement, muiElement.getAttribute(attribute));
	}

	/**
	 *  How a data element is shown in the views.
	 */
	public class Prototype {
		protected final Element m_DataElement;

		Prototype(Element dataElement) {
			m_DataElement = dataElement;
		}

		public String getToolTip() {
			Element knot = getKnot(m_DataElement);
			String toolTip = process(knot, m_DataElement, "ToolTip");
			return toolTip != null ? toolTip : process(knot, m_DataElement, "DisplayName");
		}

		/**
		 *  The context menu named by the first MenuVariant of the element's Knot;
		 *  an empty menu if there is none.
		 */
		public JPopupMenu getContextMenu() {
			String menuName = "";
			Element knot = getKnot(m_DataElement);
			if (knot != null) {
				NodeList variants = knot.getElementsByTagName("MenuVariant");
				if (variants.getLength() > 0)
					menuName = ((Element) variants.item(0)).getAttribute("MenuName");
			}
			return m_Window.getMenuManager().getMenu(menuName);
		}
	}

	/**
	 *  How a data element is shown as a node of the tree view.
	 */
	public class TreeViewNodePrototype extends Prototype {

		TreeViewNodePrototype(Element dataElement) {
			super(dataElement);
		}

		public boolean isVisible() {
			Element treeKnot = getTreeKnot(m_DataElement);
			return treeKnot != null && !"false".equals(treeKnot.getAttribute("Visible"));
		}

		public String getText() {
			String text = process(getTreeKnot(m_DataElement), m_DataElement, "DisplayName");
			if (text == null)
				text = process(getKnot(m_DataElement), m_DataElement, "DisplayName");
			return text != null ? text : m_DataElement.getNodeName();
		}

		public String getToolTip() {
			String toolTip = process(getTreeKnot(m_DataElement), m_DataElement, "ToolTip");
			return toolTip != null ? toolTip : super.getToolTip();
		}

		public boolean areAllAncestorsHidden() {
			for (Node parent = m_DataElement.getParentNode(); parent instanceof Element; parent = parent.getParentNode())
				if (getTreeViewNodePrototype((Element) parent).isVisible())
					return false;
			return true;
		}

		public int getPosition() {
			Element treeKnot = getTreeKnot(m_DataElement);
			return treeKnot != null && treeKnot.hasAttribute("Position") ? Integer.parseInt(treeKnot.getAttribute("Position")) : 0;
		}

		public ImageIcon getIcon() {
			Element treeKnot = getTreeKnot(m_DataElement);
			return treeKnot != null && treeKnot.hasAttribute("Icon") ? ImageManager.GetIcon(treeKnot.getAttribute("Icon")) : null;
		}

		public boolean isExpandOnFirstAppearance() {
			Element treeKnot = getTreeKnot(m_DataElement);
			return treeKnot != null && "true".equals(treeKnot.getAttribute("Expand"));
		}

		public JPopupMenu getContextMenu() {
			ContextMenu menu = (ContextMenu) super.getContextMenu();
			menu.setSrc(m_DataElement);
			return menu;
		}
	}
}
