/*
 * Stand-in for the JTA telnet library, which no registry serves. Not working yet.
 */
package de.mud.jta.event;

import de.mud.jta.Plugin;

public interface FocusStatusListener {
	void pluginGainedFocus(Plugin plugin);
	void pluginLostFocus(Plugin plugin);
}
