/*
 * Starts the client with debug=true and works through the Debug menu. It captures the memory
 * output from System.err, flips the info and timing switches, and turns on manual update
 * processing, so a new server event waits until it is requested. It then logs off and removes the
 * platform, checking that no uncaught exception arises.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.activity;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.server.MpmuServer;

/** Job 17: the Debug menu with debug=true. */
public class DebugMenuTest {

	@Test
	public void debugMenu() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server, "platformID=MV1", "debug=true");
		waitFor("the platform's data arrived", () -> activity(client).contains("Retrieving Hardware information completed"));
		// The events table is found as the table holding the two events the sample platform starts
		// with.
		JTable events = find(client, JTable.class, t -> t.getRowCount() == 2);
		JMenuBar menu = client.getJMenuBar();

		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.err is swapped for a buffer and restored in the finally block, so a failed wait
		// does not leave later output going into the buffer.
		System.setErr(new PrintStream(console, true));
		try {
			press(menu, "Show Memory Usage");
			press(menu, "Call Garbage Collector");
			// Splitting on the marker gives three pieces when it occurs twice: once for the memory
			// report and once for the garbage collection.
			waitFor("the memory used, twice", () -> console.toString().split("Memory used: ").length == 3);
		} finally {
			System.setErr(err);
		}
		boolean info = MPMU_Client.getShowInfo();
		boolean timing = MPMU_Client.getShowTiming();
		press(menu, "Show info");
		press(menu, "Show timing ");
		// Each switch is compared with its value read before the press, so the check holds
		// whatever the starting state was.
		waitFor("info and timing switched", () -> MPMU_Client.getShowInfo() != info && MPMU_Client.getShowTiming() != timing);

		press(menu, "Manual Update Processing");
		waitFor("manual update processing", MPMU_Client::isDebugSession);
		server.addEvent("MV1", "sv1", "Fan speed low again");
		// The test waits three seconds and the row count must still be 2, which shows the new
		// event was not processed by itself.
		Thread.sleep(3000);
		assertEquals("no update processed", 2, events.getRowCount());
		press(menu, "Check Update's Packet");
		waitFor("the update processed on request", () -> events.getRowCount() == 3);

		press(menu, "Logoff");
		waitFor("logged off", () -> server.received.contains("Logoff()"));
		List<Throwable> uncaught = new ArrayList<Throwable>();
		// The default handler collects exceptions from any thread. It is installed before the
		// platform is removed, so errors raised while the frame closes are caught.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		press(menu, "Remove Marvel");
		waitFor("the removed platform closes", () -> !client.GetFrame().isShowing());
		// An empty task on the event thread returns only after the events queued before it have
		// run, so late exceptions reach the list before it is checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("[]", uncaught.toString());
	}
}
