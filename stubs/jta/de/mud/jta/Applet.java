/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves. TelnetWindow only looks for "default.conf" beside this class; the
 * replacement ships none, so TelnetWindow reads it from the client's code base.
 */
package de.mud.jta;

/**
 * Empty here, unlike JTA's Applet, which is the applet that runs a session.
 */
public class Applet {
}
