/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: one part of a telnet session. Common chains the plugins in the order the
 * options name them, from the host's side to the terminal's: data from the host go along the
 * chain with fromHost, data for the host go back with toHost.
 */
package de.mud.jta;

import java.awt.Component;

public class Plugin {
	protected final Common common;
	Plugin hostSide, terminalSide;

	public Plugin(Common common) {
		this.common = common;
	}

	/** The component to lay out, or null. */
	public Component getComponent() {
		return null;
	}

	/** Called with each message broadcast through Common. */
	public void receive(Object message) {
	}

	/**
	 * Pushes data along the chain. JTA's filter plugins pull data with read instead.
	 */
	public void fromHost(byte[] data, int length) {
		if (terminalSide != null) terminalSide.fromHost(data, length);
	}

	public void toHost(byte[] data) {
		if (hostSide != null) hostSide.toHost(data);
	}
}
