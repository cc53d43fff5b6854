/*
 * Builds a popup menu from the Menu element whose Name matches menuName in the main window's UI
 * XML document. Separator children become separators, and other element children become MenuItems
 * that share one action listener and carry command and enabled scripts. Call setSrc before showing
 * the menu: it hands the source node to the listener and re-evaluates each item's enabled script.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.scripting.PopupMenuActionListener;

import java.awt.Component;

import javax.swing.JPopupMenu;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public  class ContextMenu extends JPopupMenu {
	private PopupMenuActionListener m_PopupMenuActionListener;

	public ContextMenu(MainWindow mainWindow, String menuName, PopupMenuActionListener popupMenuActionListener) {
		m_PopupMenuActionListener=popupMenuActionListener;
		Element menuNode = null;
		try {
			// Selects the first Menu under /MarvelUI/Menus whose Name attribute equals menuName.
			menuNode = (Element) MPMU_Client.selectSingleNode(mainWindow.getMUI().getRoot(), "/MarvelUI/Menus/Menu[@Name='" + menuName + "']");
			// A missing menu leaves the popup empty and only warns.
			if(null==menuNode) {MPMU_Client.Warning("ContextMenu.ContextMenu: can't find menu - " + menuName); return;}
			String DisplayName=menuNode.getAttribute("DisplayName");
			if (DisplayName.length() != 0) this.setLabel(DisplayName);
			NodeList nl = menuNode.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				// Skips text and comment nodes, such as whitespace between elements.
				if (nl.item(i).getNodeType() != Element.ELEMENT_NODE) continue;
				menuNode=(Element) nl.item(i);
				if (menuNode.getTagName().equals("Separator"))
					this.addSeparator();
				else {
					String scriptEnabled=menuNode.getAttribute("Enabled");
					String scriptCommand=menuNode.getAttribute("Command");
					// The caption is the value of the item's first child node, normally its text
					// content.
					String caption=menuNode.getFirstChild().getNodeValue();
					MenuItem mInfo = new MenuItem(this, caption, menuNode);
					mInfo.addActionListener(m_PopupMenuActionListener);
					mInfo.setJS(scriptCommand);
					mInfo.setEnabledJS(scriptEnabled);
					this.add(mInfo);
				}
			}
		}
		catch(Exception e) { 
			// Any failure is reported, and the menu keeps the items added before it.
			MPMU_Client.Exception(e);
		}
	}
	public void setSrc(Element node) {
		m_PopupMenuActionListener.setSrc(node);
		for (int i=0; i < getComponentCount(); i++) {
			Component component = this.getComponent(i);
			if (component instanceof MenuItem) {
				MenuItem menuItem = (MenuItem) component;
				String script=menuItem.getEnabledJS();
				// An empty Enabled attribute leaves the item's current enabled state unchanged.
				if (script.length() != 0) {
					boolean enabled = true;
					Object o = m_PopupMenuActionListener.evaluate(script, menuItem.getMuiElement());
					// A null result keeps the item enabled; otherwise only a result whose string
					// form is "true" enables it.
					if (null != o) enabled = o.toString().equals("true");
					menuItem.setEnabled(enabled);
				}
			}
		}
	}
}
