/*
 * Checks how the main window closes against the test server: the window-closing event asks for
 * confirmation, and answering No keeps the frame showing. The File menu's Close item hides the
 * frame and makes the client disconnect from platform MV1 and then log off, as the server's record
 * of received calls shows. The platform select dialog is confirmed first, and the test waits for
 * the platform tree.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import standin.server.MpmuServer;

/** Job 16: closing the window asks first; File > Close leaves the platform and the server. */
public class CloseTest {

	@Test
	public void closeAsksThenFileCloseLeaves() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server);
		press(dialog(MPMU_Client.getResourceString("Dialogs.PlatformSelect.Title")), "OK");
		// Eight rows mean the platform tree is loaded, so closing is tested with a platform open.
		waitFor("the platform opens", () -> treeRows(client).size() == 8);

		JFrame frame = client.GetFrame();
		// Dispatched later on the event thread, so this thread stays free to find and answer the
		// confirmation dialog while the close is handled.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// The No text comes from the look and feel's option pane strings, so it matches the button
		// whatever language it shows.
		press(dialog(MPMU_Client.getResourceString("Dialogs.ClientApplet.ExitConfirmation.Title")),
				UIManager.getString("OptionPane.noButtonText"));
		// A fixed pause, since nothing signals that a close did not happen; checking at once could
		// pass before a close took effect.
		Thread.sleep(1000);
		assertTrue("the window stays", frame.isShowing());

		press(client.getJMenuBar(), MPMU_Client.getResourceString("MainWindow.Menu.File.Item.Close"));
		waitFor("the window closes", () -> !frame.isShowing());
		// Searching the joined record for both calls checks that they arrive in this order, one
		// right after the other.
		waitFor("the client leaves the platform and logs off",
				() -> server.received.toString().contains("DisconnectFromMarvel(marvelId=MV1), Logoff()"));
	}
}
