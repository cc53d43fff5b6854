/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: told on the event thread when the connection opens and when it ends.
 */
package de.mud.jta.event;

public interface OnlineStatusListener {
	void online();
	void offline();
}
