/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: the plugin that is the terminal, a plain one, not a VT100. It shows what
 * arrives (carriage return goes back to the start of the line, line feed to a new line,
 * backspace one place back; other control characters are left out) and sends each typed key,
 * Enter as CR LF. Copy puts the selected text on the clipboard; paste sends the clipboard's
 * text as if typed. It reads the options Terminal.foreground, Terminal.background and
 * Terminal.fontSize.
 */
package de.mud.jta.plugin;

import de.mud.jta.Common;
import de.mud.jta.Plugin;
import de.mud.jta.VisualTransferPlugin;
import de.mud.jta.event.ReturnFocusRequest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Terminal extends Plugin implements VisualTransferPlugin {
	private final JTextArea area = new JTextArea(24, 80);
	private final JScrollPane pane = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	private final StringBuilder line = new StringBuilder();
	private int lineStart, column;

	public Terminal(Common common, Properties options) {
		super(common);
		area.setEditable(false);
		area.setFocusTraversalKeysEnabled(false);
		area.setFont(new Font("Monospaced", Font.PLAIN, Integer.parseInt(options.getProperty("Terminal.fontSize", "12"))));
		area.setForeground(Color.decode(options.getProperty("Terminal.foreground", "#000000")));
		area.setBackground(Color.decode(options.getProperty("Terminal.background", "#FFFFFF")));
		area.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (!e.isAltDown() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) type(String.valueOf(e.getKeyChar()));
			}
		});
		area.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				Terminal.this.common.focus(Terminal.this, true);
			}

			public void focusLost(FocusEvent e) {
				Terminal.this.common.focus(Terminal.this, false);
			}
		});
	}

	public Component getComponent() {
		return pane;
	}

	public void receive(Object message) {
		if (message instanceof ReturnFocusRequest) area.requestFocus();
	}

	public void fromHost(byte[] data, int length) {
		StringBuilder done = new StringBuilder();
		for (int i = 0; i < length; i++) {
			char c = (char) (data[i] & 0xff);
			if (c == '\n') {
				done.append(line).append('\n');
				line.setLength(0);
				column = 0;
			} else if (c == '\r') {
				column = 0;
			} else if (c == '\b') {
				if (column > 0) column--;
			} else if (c >= ' ' && (c < 0x7f || c >= 0xa0) || c == '\t') {
				// Only printable characters and tab reach this line. ESC is dropped like other
				// control characters, so the rest of an escape sequence shows as text; JTA's VT320
				// terminal acts on the sequence instead.
				if (column < line.length()) line.setCharAt(column, c);
				else line.append(c);
				column++;
			}
		}
		area.replaceRange(done.toString() + line, lineStart, area.getDocument().getLength());
		lineStart += done.length();
		area.setCaretPosition(lineStart + column);
	}

	private void type(String text) {
		toHost(text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	public void copy(Clipboard clipboard) {
		String text = area.getSelectedText();
		if (text != null) clipboard.setContents(new StringSelection(text), null);
	}

	public void paste(Clipboard clipboard) {
		try {
			type((String) clipboard.getData(DataFlavor.stringFlavor));
		} catch (Exception e) {
			// no text on the clipboard
		}
	}
}
