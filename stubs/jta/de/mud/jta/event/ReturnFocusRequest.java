/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: the broadcast that gives the keyboard focus to the terminal.
 */
package de.mud.jta.event;

public class ReturnFocusRequest {
}
