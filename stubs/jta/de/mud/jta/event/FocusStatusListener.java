/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: told when a plugin's component gains or loses the keyboard focus.
 */
package de.mud.jta.event;

import de.mud.jta.Plugin;

public interface FocusStatusListener {
	void pluginGainedFocus(Plugin plugin);
	void pluginLostFocus(Plugin plugin);
}
