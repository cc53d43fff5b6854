package com.hp.asd.mpmu.client.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.hp.asd.mpmu.client.ClientApplet;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The console window against a port the test opens. It is opened as MainWindow.startTelnetSession
 * opens it, but without a MainWindow, which cannot be had without a server (TelnetWindow keeps it only).
 */
public class TelnetWindowTest {
	private ServerSocket server;
	private Socket console;
	private TelnetWindow window;
	private JTextArea terminal;

	@Before
	public void open() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		SwingUtilities.invokeAndWait(() -> {
			window = new TelnetWindow(null, new ClientApplet(new String[0]), "console");
			window.init("127.0.0.1", String.valueOf(server.getLocalPort()));
			window.start();
			window.setVisible(true);
			JScrollPane pane = (JScrollPane) ((BorderLayout) window.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
			terminal = (JTextArea) pane.getViewport().getView();
		});
		console = server.accept();
		console.setSoTimeout(5000);
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispose());
		console.close();
		server.close();
	}

	@Test
	public void typedLineReachesTheConsoleWhatItSendsShowsAndClosingDisconnects() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (char c : "ls\n".toCharArray())
				terminal.dispatchEvent(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
		assertArrayEquals("ls\r\n".getBytes(), read(4));

		console.getOutputStream().write("one\r\nlx\bs\r\n".getBytes());
		assertEquals("one\nls\n", shown("one\nls\n"));

		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertEquals(-1, console.getInputStream().read());
	}

	@Test
	public void negotiationIsAnsweredEchoAcceptedAllElseRefused() throws Exception {
		final byte IAC = (byte) 255, DONT = (byte) 254, DO = (byte) 253, WONT = (byte) 252, WILL = (byte) 251;
		final byte ECHO = 1, TERMINAL_TYPE = 24, STATUS = 5;
		console.getOutputStream().write(new byte[] { IAC, DO, TERMINAL_TYPE, IAC, WILL, ECHO, IAC, WILL, STATUS, 'o', 'k' });
		assertArrayEquals(new byte[] { IAC, WONT, TERMINAL_TYPE, IAC, DO, ECHO, IAC, DONT, STATUS }, read(9));
		assertEquals("ok", shown("ok"));
	}

	private byte[] read(int length) throws Exception {
		byte[] data = new byte[length];
		new DataInputStream(console.getInputStream()).readFully(data);
		return data;
	}

	/** The terminal's text once it is the expected one, or after five seconds. */
	private String shown(String expected) throws Exception {
		String[] text = new String[1];
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			SwingUtilities.invokeAndWait(() -> text[0] = terminal.getText());
			if (text[0].equals(expected)) break;
		}
		return text[0];
	}
}
