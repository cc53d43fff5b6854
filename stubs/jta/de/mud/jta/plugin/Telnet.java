/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: the plugin that speaks telnet. It takes the telnet commands out of what
 * arrives and answers option negotiation plainly: the host may echo and suppress go-ahead
 * (WILL ECHO and WILL SUPPRESS-GO-AHEAD are answered DO), every other option the host offers
 * is refused (DONT), and so is every option it asks of this side (WONT). Sub-negotiations are
 * skipped. In what goes to the host, a 255 byte is doubled.
 */
package de.mud.jta.plugin;

import de.mud.jta.Common;
import de.mud.jta.Plugin;

import java.io.ByteArrayOutputStream;

public class Telnet extends Plugin {
	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
	static final int ECHO = 1, SUPPRESS_GO_AHEAD = 3;

	private final boolean[] hostWill = new boolean[256];
	// 0 in data; IAC after an IAC; WILL, WONT, DO or DONT after that command;
	// SB in a sub-negotiation; SE after an IAC in a sub-negotiation
	private int state;

	public Telnet(Common common) {
		super(common);
	}

	public void fromHost(byte[] data, int length) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int i = 0; i < length; i++) {
			int b = data[i] & 0xff;
			if (state == 0) {
				if (b == IAC) state = IAC;
				else text.write(b);
			} else if (state == IAC) {
				if (b == IAC) text.write(b);
				state = b >= WILL && b <= DONT || b == SB ? b : 0;
			} else if (state == SB) {
				if (b == IAC) state = SE;
			} else if (state == SE) {
				state = b == SE ? 0 : SB;
			} else {
				answer(state, b);
				state = 0;
			}
		}
		if (text.size() > 0) super.fromHost(text.toByteArray(), text.size());
	}

	private void answer(int command, int option) {
		if (command == WILL && !hostWill[option]) {
			hostWill[option] = option == ECHO || option == SUPPRESS_GO_AHEAD;
			send(hostWill[option] ? DO : DONT, option);
		} else if (command == WONT && hostWill[option]) {
			hostWill[option] = false;
			send(DONT, option);
		} else if (command == DO) {
			// Terminal type and window size are refused here too, though JTA's Telnet plugin
			// negotiates them.
			send(WONT, option);
		}
	}

	private void send(int command, int option) {
		super.toHost(new byte[] { (byte) IAC, (byte) command, (byte) option });
	}

	public void toHost(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : data) {
			out.write(b);
			if ((b & 0xff) == IAC) out.write(b);
		}
		super.toHost(out.toByteArray());
	}
}
