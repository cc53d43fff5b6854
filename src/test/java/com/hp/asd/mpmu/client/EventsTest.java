/*
 * Checks that the platform's events table fills from the server and grows with events raised both
 * by a command and by the server. Only the failure event also reaches the Activity view. The test
 * then stops the server and starts a new one on the same port and data directory. It expects the
 * client to report the restored connection, subscribe to the platform again, and dispose the
 * property window it had open.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.activity;
import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeMenu;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JTable;

import org.junit.Test;

import standin.server.MpmuServer;

/** Job 18: the platform's events show in the Events tab, new ones too, and warnings and failures also in the Activity view;
 *  a server that restarts is logged on to again. */
public class EventsTest {

	/**
	 * Joins columns 0 to 2 of a row, read as time, severity and text in the assertions.
	 */
	static String row(JTable table, int row) {
		return table.getValueAt(row, 0) + ", " + table.getValueAt(row, 1) + ", " + table.getValueAt(row, 2);
	}

	@Test
	public void eventsShowInTheEventsTabAndAlertsInTheActivityView() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server, "platformID=MV1");
		waitFor("the Events tab shows the platform's events", () -> {
			// The table is looked up inside the poll because it may not exist yet, and find then
			// gives null.
			JTable table = find(client, JTable.class, t -> "Time".equals(t.getColumnName(0)));
			return table != null && table.getRowCount() == 2;
		});
		JTable events = find(client, JTable.class, t -> "Time".equals(t.getColumnName(0)));
		assertEquals("2004-01-01 12:00:00, Warning, Fan speed low", row(events, 0));
		waitFor("the platform is open", () -> activity(client).contains("Retrieving Hardware information completed"));

		// Control is taken through the client's own session API rather than the menus, so the
		// command can be issued directly from the test.
		MPMU_Client.getServerSession().getAvailableServerApi().BeginIssuingCommands("MV1");
		assertTrue(MPMU_Client.getServerSession().getMarvelApi().PowerOnComponent("R0.SB1").isCompletedSuccessfully());
		waitFor("the event of the command done", () -> events.getRowCount() == 3);
		assertTrue(row(events, 2).endsWith(", Information, PowerOnComponent completed"));
		// An Information event appears in the table but not in the Activity view.
		assertFalse(activity(client).toString().contains("PowerOnComponent"));

		server.addEvent("MV1", "sv2", "CPU 0/1/1/1 failed");
		waitFor("a failure event", () -> events.getRowCount() == 4);
		assertTrue(row(events, 3).endsWith(", Failure, CPU 0/1/1/1 failed"));
		waitFor("the failure in the Activity view", () -> activity(client).contains("Alert: CPU 0/1/1/1 failed"));

		press(treeMenu(client, "Racks"), "Properties");
		Dialog racks = dialog("Racks Properties");
		server.stop();
		// The new server reuses the old port and the data directory, so the client reaches it when
		// it reconnects.
		MpmuServer restarted = new MpmuServer(server.getPort(), new File("target/server-data"));
		waitFor("the connection restored", () -> activity(client).contains("Connection with server restored"));
		waitFor("the platform subscribed again", () -> restarted.received.toString().contains("Subscribe(marvelId=MV1"));
		// isDisplayable false means the dialog was disposed, not only hidden.
		waitFor("the property window closed and let go", () -> !racks.isDisplayable());
	}
}
