/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: the plugin that is the status line. It says where the session connects,
 * whether it is online, and why the connection failed.
 */
package de.mud.jta.plugin;

import de.mud.jta.Common;
import de.mud.jta.Plugin;
import de.mud.jta.event.OnlineStatusListener;
import de.mud.jta.event.SocketRequest;

import java.awt.Component;

import javax.swing.JLabel;

public class Status extends Plugin implements OnlineStatusListener {
	private final JLabel label = new JLabel(" ");
	private String address = "";

	public Status(Common common) {
		super(common);
	}

	public Component getComponent() {
		return label;
	}

	public void receive(Object message) {
		if (message instanceof SocketRequest && ((SocketRequest) message).host != null) {
			address = ((SocketRequest) message).host + ":" + ((SocketRequest) message).port;
			label.setText("connecting to " + address);
		} else if (message instanceof Exception) {
			label.setText(address + ": " + message);
		}
	}

	public void online() {
		label.setText(address + " online");
	}

	public void offline() {
		label.setText(address + " offline");
	}
}
