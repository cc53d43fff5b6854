/*
 * Stand-in for the JTA telnet library, which no registry serves. Not working yet.
 */
package de.mud.jta;

public class Plugin {
}
