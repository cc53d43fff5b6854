package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;

import java.awt.Dialog;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.server.MpmuServer;

/**
 * Jobs 1 and 2: the client logs on to the server and asks for a platform; the select dialog offers
 * the live platforms; the one opened arrives and the tree shows it.
 */
public class OpenPlatformTest {

	/**
	 * The client starts with no platform argument, so it must log on and ask which platform to
	 * open.
	 */
	@Test
	public void opensTheSelectedLivePlatform() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server);

		Dialog select = dialog(MPMU_Client.getResourceString("Dialogs.PlatformSelect.Title"));
		// The exact call list shows that only the logon, with an empty user and password, and the
		// platform list were requested before a choice was made.
		assertEquals("[Logon(userId=, password=), GetMarvelList()]", server.received.toString());
		// With no platform open yet, the first menu is File.
		assertEquals(MPMU_Client.getResourceString("MainWindow.Menu.File"), client.getJMenuBar().getMenu(0).getText());
		JComboBox<?> platforms = find(select, JComboBox.class, c -> true);
		assertEquals(Arrays.asList("Sample platform", "Second platform"),
				Arrays.asList(platforms.getItemAt(0), platforms.getItemAt(1)));
		// Exactly two entries are offered.
		assertEquals(2, platforms.getItemCount());
		// The second platform is selected on the event thread before OK, so that platform is the
		// one opened.
		SwingUtilities.invokeAndWait(() -> platforms.setSelectedIndex(1));
		press(select, "OK");

		waitFor("the tree shows the platform's data", () -> treeRows(client).equals(Arrays.asList("Second platform",
				"Racks", "IO cables", "Partitions", "Logical CPUs", "IP connections", "Logs", "Events")));
		// Seeing category=indications among the received calls is taken as the sign that the
		// subscriptions reached the server.
		waitFor("all categories subscribed", () -> server.received.toString().contains("category=indications"));
	}
}
