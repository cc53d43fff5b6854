/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: the plugin that holds the connection. A SocketRequest(host, port) connects
 * in a thread of its own, which hands what arrives on to the event thread; SocketRequest()
 * disconnects. A failure is broadcast (the Status plugin shows it); what is typed while
 * offline is dropped.
 * It connects straight to the host. Socket.relay and Socket.relayPort named a relay for an
 * applet, which may only reach its own code base host; TelnetWindow leaves the relay empty
 * when the client runs from its jar, as it always does now, so they are not read. A host
 * given as "session@host" (TelnetWindow's form when the client has a session id) is the host
 * after the '@'.
 */
package de.mud.jta.plugin;

import de.mud.jta.Common;
import de.mud.jta.Plugin;
import de.mud.jta.event.SocketRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.swing.SwingUtilities;

public class Socket extends Plugin {
	private volatile java.net.Socket socket;

	public Socket(Common common) {
		super(common);
	}

	public void receive(Object message) {
		if (!(message instanceof SocketRequest)) return;
		SocketRequest request = (SocketRequest) message;
		if (socket != null) try {
			socket.close();
		} catch (IOException e) {
		}
		socket = null;
		if (request.host != null) connect(request.host.substring(request.host.lastIndexOf('@') + 1), request.port);
	}

	private void connect(final String host, final int port) {
		final java.net.Socket connection = socket = new java.net.Socket();
		Thread reader = new Thread("jta " + host + ":" + port) {
			public void run() {
				boolean online = false;
				try {
					connection.connect(new InetSocketAddress(host, port));
					online = true;
					SwingUtilities.invokeLater(() -> common.online(true));
					InputStream in = connection.getInputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						final byte[] data = Arrays.copyOf(buffer, n);
						SwingUtilities.invokeLater(() -> fromHost(data, data.length));
					}
				} catch (final IOException e) {
					if (socket == connection) SwingUtilities.invokeLater(() -> common.broadcast(e));
				}
				try {
					connection.close();
				} catch (IOException e) {
				}
				if (online) SwingUtilities.invokeLater(() -> common.online(false));
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void toHost(byte[] data) {
		java.net.Socket connection = socket;
		if (connection != null && connection.isConnected() && !connection.isClosed()) try {
			connection.getOutputStream().write(data);
		} catch (IOException e) {
			common.broadcast(e);
		}
	}
}
