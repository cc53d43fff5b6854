/*
 * Builds one scripting context shared by every script the client runs, and publishes the window,
 * client, server APIs, property manager and a `top` object into its shared scope. It creates two
 * menu action listeners over that same context. Context menus are built lazily by name and cached,
 * so each name maps to one reused instance until `clear` or `OnDestroy` empties the cache.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.scripting.JSTop;
import com.hp.asd.mpmu.client.scripting.PopupMenuActionListener;
import com.hp.asd.mpmu.client.update.ServerSession;

import java.util.HashMap;

public class ContextMenuManager {
	private ScriptingContext scriptingContext;
	private PopupMenuActionListener popupMenuActionListener;
	private PopupMenuActionListener menuActionListener;
	private PropertyManager m_Property;
	private MainWindow m_Window;
	private ServerSession m_ServerSession;
	private final HashMap PreloadedMenus=new HashMap(50);

	public PopupMenuActionListener getPopupMenuActionListener() {
		return popupMenuActionListener;
	}
	public PopupMenuActionListener getMenuActionListener() {
		return menuActionListener;
	}

	public PropertyManager getProperty() {
		return m_Property;
	}

	/**
	 *  Constructor for the ContextMenuManager object
	 */
	public ContextMenuManager(MainWindow mainWindow, ServerSession serverSession) {
		m_Window=mainWindow;
		m_ServerSession=serverSession;
		try {
			scriptingContext = new ScriptingContext();
			// The property manager is created here so it exists before it is published below as
			// `propertyManager`; it also receives the context itself.
			m_Property=new PropertyManager(m_Window, scriptingContext);
			scriptingContext.addObjectToSharedScope("window", m_Window);
			scriptingContext.addObjectToSharedScope("client", MPMU_Client.getInstance());
			scriptingContext.addObjectToSharedScope("marvelApi", m_ServerSession.getMarvelApi());
			scriptingContext.addObjectToSharedScope("serverApi", m_ServerSession.getAvailableServerApi());
			scriptingContext.addObjectToSharedScope("propertyManager",m_Property);
			scriptingContext.addObjectToSharedScope("top", new JSTop(m_Window));
			// Both listeners wrap the same context, so scripts they run see the same shared
			// objects; only this one is handed to menus built by `getMenu`.
			popupMenuActionListener = new PopupMenuActionListener(scriptingContext);
			menuActionListener = new PopupMenuActionListener(scriptingContext);
		} catch (Exception e) {
			// Any failure above is only reported, so the fields assigned after the failing step
			// stay null.
			MPMU_Client.Exception(e);
		}
	}
	
	
	/**
	 *  Releases the cached menus and the property manager.
	 */
	public void OnDestroy() {
		PreloadedMenus.clear();
		m_Property.OnDestroy();
	}
	
	public void clear() {
		PreloadedMenus.clear();
	}

	/**
	 *  Gets a context menu by name, building and caching it on first use.
	 *@param  menuName  The menu name
	 *@return           The context menu
	 */
	public ContextMenu getMenu(String menuName) {
		// A repeated name returns the cached instance, so changes made to a returned menu are seen
		// by later callers.
		if (PreloadedMenus.containsKey(menuName)) {
			return (ContextMenu) PreloadedMenus.get(menuName);
		}
		ContextMenu menuInfo = new ContextMenu(m_Window, menuName, popupMenuActionListener);
		PreloadedMenus.put(menuName, menuInfo);
		return menuInfo;
	}

	/**
	 *  Gets the scriptingContext attribute of the ContextMenuManager object
	 *@return    The scriptingContext value
	 */
	public ScriptingContext getScriptingContext() {
		return scriptingContext;
	}


}
