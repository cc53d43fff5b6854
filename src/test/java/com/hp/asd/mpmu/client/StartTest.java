/*
 * Starts the client through CreateClient, pointed at a port nothing listens on, and waits up to 30
 * seconds for an InformationDialog to show. It checks the dialog's title and that its message
 * names a refused connection, then that the main window has File and Help menus.
 */
package com.hp.asd.mpmu.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.asd.mpmu.client.dialog.gui.InformationDialog;

import java.awt.Window;
import java.net.ServerSocket;

import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * Job 1, start: the client started as ClientApplet.main starts it, with no server
 * listening, opens its window with its menus and tells why the logon failed.
 */
public class StartTest {

	@Test
	public void logonWithNoServerShowsServerError() throws Exception {
		int port;
		// Binding to port 0 gets a free port, and closing the socket at once leaves it unused, so
		// the client's connection attempt is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ClientApplet client = ClientApplet.CreateClient(new String[] { "soapHostname=localhost", "soapPort=" + port,
				"soapRpcRouterPath=/soap/servlet/rpcrouter" }, 800, 600);

		InformationDialog dialog = null;
		// 300 tries of 100 ms each give a limit of 30 seconds; the loop stops as soon as a showing
		// dialog is found.
		for (int i = 0; i < 300 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window instanceof InformationDialog && window.isShowing())
					dialog = (InformationDialog) window;
		}
		assertNotNull("no logon failure dialog", dialog);
		assertEquals("Server error", dialog.getTitle());
		// The option pane's message is an array here, and its first element holds the error text.
		String message = ((Object[]) dialog.getOptionPane().getMessage())[0].toString();
		assertTrue(message, message.contains("Connection refused"));

		JMenuBar menus = client.getJMenuBar();
		assertEquals("File", menus.getMenu(0).getText());
		assertEquals("Help", menus.getMenu(1).getText());
		// The dialog is disposed so that it does not stay open after the test.
		dialog.dispose();
	}
}
