/*
 * Checks the platform console window against a local TCP socket that stands in for the platform's
 * console port. The class setup rewrites the copied platforms.xml so the console port points at
 * that socket, then starts the server and client. Before each test, the window is opened from the
 * tree menu, the connection is accepted, and the window and its text area are located. The tests
 * then drive both ends: they type into the text area and read the socket, or write to the socket
 * and poll the text area. After each test, the window is disposed and the accepted socket is
 * closed.
 */
package com.hp.asd.mpmu.client.dialog;

import static com.hp.asd.mpmu.client.ClientFixture.copyData;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeMenu;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.hp.asd.mpmu.client.ClientApplet;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 14: the platform's console window, opened from the platform's context menu as
 * MainWindow.startTelnetSession opens it, against a console port the test opens.
 */
public class TelnetWindowTest {
	/**
	 * Shared by both tests; bound once, on an ephemeral loopback port.
	 */
	private static ServerSocket server;
	private static ClientApplet client;
	/**
	 * The connection accepted for the current test, closed in close().
	 */
	private Socket console;
	/**
	 * Starts null in each test instance; the search in open() fills it.
	 */
	private TelnetWindow window;
	private JTextArea terminal;

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// If the window never connects, accept() throws after 30 seconds instead of blocking the
		// run.
		server.setSoTimeout(30000);
		File data = copyData();
		File platforms = new File(data, "platforms.xml");
		// The copied platforms.xml must carry the chosen port before the server starts, or the
		// window connects to the port written in the data file.
		Files.write(platforms.toPath(), new String(Files.readAllBytes(platforms.toPath()), "UTF-8")
				.replace("consolePort=\"2323\"", "consolePort=\"" + server.getLocalPort() + "\"").getBytes("UTF-8"));
		// Opens the client on platform MV1, whose tree row the tests right-click.
		client = startClient(startServer(data), "platformID=MV1");
	}

	@Before
	public void open() throws Exception {
		press(treeMenu(client, "Sample platform"), "Console");
		// Blocks until the window's telnet connection arrives, which happens only after the menu
		// item is pressed.
		console = server.accept();
		// With a 5-second timeout, a missing byte makes read() fail with a timeout rather than
		// hang.
		console.setSoTimeout(5000);
		// If several console windows are showing, the last one in Window.getWindows() is the one
		// kept.
		waitFor("the console window shows", () -> {
			for (Window shown : Window.getWindows())
				if (shown instanceof TelnetWindow && shown.isShowing())
					window = (TelnetWindow) shown;
			return window != null;
		});
		assertEquals("Sample platform console", window.getTitle());
		// Swing components are read on the event thread. The terminal is the view of the scroll
		// pane in the BorderLayout centre, and a different layout would make these casts fail.
		SwingUtilities.invokeAndWait(() -> {
			JScrollPane pane = (JScrollPane) ((BorderLayout) window.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
			terminal = (JTextArea) pane.getViewport().getView();
		});
	}

	@After
	public void close() throws Exception {
		// The window is disposed before the socket closes, so the window is not left open when the
		// connection drops.
		SwingUtilities.invokeAndWait(() -> window.dispose());
		console.close();
	}

	@Test
	public void typedLineReachesTheConsoleWhatItSendsShowsAndClosingDisconnects() throws Exception {
		// Each character is dispatched as a KEY_TYPED event, as the keyboard would send it. The
		// typed newline is expected on the wire as CR LF.
		SwingUtilities.invokeAndWait(() -> {
			for (char c : "ls\n".toCharArray())
				terminal.dispatchEvent(new KeyEvent(terminal, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
		// Reads exactly the 4 bytes l, s, CR, LF. A shorter or slower reply fails on the socket
		// timeout.
		assertArrayEquals("ls\r\n".getBytes(), read(4));

		// The console sends CR LF line ends and a backspace. The expected text is "one\nls\n":
		// each CR disappears, and the backspace removes the x typed before it.
		console.getOutputStream().write("one\r\nlx\bs\r\n".getBytes());
		assertEquals("one\nls\n", shown("one\nls\n"));

		// Closing the window must close the connection, so the next read at this end sees end of
		// stream (-1).
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertEquals(-1, console.getInputStream().read());
	}

	@Test
	public void negotiationIsAnsweredEchoAcceptedAllElseRefused() throws Exception {
		// Telnet command bytes: IAC introduces a command, and DO, DONT, WILL and WONT are the
		// option negotiation verbs.
		final byte IAC = (byte) 255, DONT = (byte) 254, DO = (byte) 253, WONT = (byte) 252, WILL = (byte) 251;
		final byte ECHO = 1, TERMINAL_TYPE = 24, STATUS = 5;
		// Three requests follow: DO TERMINAL_TYPE, WILL ECHO and WILL STATUS, then the plain text
		// "ok".
		console.getOutputStream().write(new byte[] { IAC, DO, TERMINAL_TYPE, IAC, WILL, ECHO, IAC, WILL, STATUS, 'o', 'k' });
		// Expected answers: WONT to the terminal-type request, DO to the offer of ECHO, and DONT
		// to the offer of STATUS. Only the plain bytes reach the text area.
		assertArrayEquals(new byte[] { IAC, WONT, TERMINAL_TYPE, IAC, DO, ECHO, IAC, DONT, STATUS }, read(9));
		assertEquals("ok", shown("ok"));
	}

	/**
	 * readFully blocks until all the bytes arrive. It throws on end of stream, or on the 5-second
	 * socket timeout set in open().
	 */
	private byte[] read(int length) throws Exception {
		byte[] data = new byte[length];
		new DataInputStream(console.getInputStream()).readFully(data);
		return data;
	}

	/** The terminal's text once it is the expected one, or after five seconds. */
	private String shown(String expected) throws Exception {
		// A one-element array, because the lambda run on the event thread cannot assign a local
		// variable.
		String[] text = new String[1];
		// Polls every 50 ms. On timeout the last text read is returned, so the caller's
		// assertEquals shows what the area actually held.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			SwingUtilities.invokeAndWait(() -> text[0] = terminal.getText());
			if (text[0].equals(expected)) break;
		}
		return text[0];
	}
}
