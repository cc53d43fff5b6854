/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: creates the plugins that the "plugins" option names (Status, Socket, Telnet,
 * Terminal), chains them in that order, gives their components for the layout, hands broadcast
 * messages to them and tells the registered focus and online listeners.
 */
package de.mud.jta;

import de.mud.jta.event.FocusStatusListener;
import de.mud.jta.event.OnlineStatusListener;
import de.mud.jta.plugin.Socket;
import de.mud.jta.plugin.Status;
import de.mud.jta.plugin.Telnet;
import de.mud.jta.plugin.Terminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Common {
	private final List<Object> listeners = new ArrayList<Object>();
	private final Map<String, Object> components = new LinkedHashMap<String, Object>();

	public Common(Properties options) {
		Plugin previous = null;
		// Only these four names are known here. JTA's loader creates any class of
		// de.mud.jta.plugin named in the list.
		for (String name : options.getProperty("plugins", "").split(",")) {
			name = name.trim();
			Plugin plugin;
			if (name.equals("Status")) plugin = new Status(this);
			else if (name.equals("Socket")) plugin = new Socket(this);
			else if (name.equals("Telnet")) plugin = new Telnet(this);
			else if (name.equals("Terminal")) plugin = new Terminal(this, options);
			else {
				System.err.println("jta: no plugin " + name);
				continue;
			}
			if (previous != null) {
				previous.terminalSide = plugin;
				plugin.hostSide = previous;
			}
			previous = plugin;
			listeners.add(plugin);
			if (plugin.getComponent() != null) components.put(name, plugin.getComponent());
		}
	}

	public Map getComponents() {
		return components;
	}

	public void registerPluginListener(Object listener) {
		listeners.add(listener);
	}

	/** Hands a message (a SocketRequest, a ReturnFocusRequest, a connection's failure) to every plugin. */
	public void broadcast(Object message) {
		for (Object listener : new ArrayList<Object>(listeners))
			if (listener instanceof Plugin) ((Plugin) listener).receive(message);
	}

	public void online(boolean online) {
		for (Object listener : new ArrayList<Object>(listeners)) {
			if (!(listener instanceof OnlineStatusListener)) continue;
			if (online) ((OnlineStatusListener) listener).online();
			else ((OnlineStatusListener) listener).offline();
		}
	}

	public void focus(Plugin plugin, boolean gained) {
		for (Object listener : new ArrayList<Object>(listeners)) {
			if (!(listener instanceof FocusStatusListener)) continue;
			if (gained) ((FocusStatusListener) listener).pluginGainedFocus(plugin);
			else ((FocusStatusListener) listener).pluginLostFocus(plugin);
		}
	}
}
