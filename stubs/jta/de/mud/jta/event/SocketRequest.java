/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: the broadcast that asks the Socket plugin to connect to a host and port,
 * or, made without them, to disconnect.
 */
package de.mud.jta.event;

public class SocketRequest {
	/** null when the request is to disconnect */
	public final String host;
	public final int port;

	public SocketRequest() {
		this(null, 0);
	}

	public SocketRequest(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
