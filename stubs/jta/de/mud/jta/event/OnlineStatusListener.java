/*
 * Stand-in for the JTA telnet library, which no registry serves. Not working yet.
 */
package de.mud.jta.event;

public interface OnlineStatusListener {
	void online();
	void offline();
}
