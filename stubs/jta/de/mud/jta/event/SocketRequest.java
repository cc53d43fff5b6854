/*
 * Stand-in for the JTA telnet library, which no registry serves. Not working yet.
 */
package de.mud.jta.event;

public class SocketRequest {
	public SocketRequest() { throw new UnsupportedOperationException("JTA"); }
	public SocketRequest(String host, int port) { throw new UnsupportedOperationException("JTA"); }
}
