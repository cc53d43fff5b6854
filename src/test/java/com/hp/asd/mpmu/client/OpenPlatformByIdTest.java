/*
 * Starts the client with platformID=MV1 and checks that the tree fills with the platform's eight
 * rows, headed by its name, and that the first menu is View rather than File.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.server.MpmuServer;

/** Job 2: platformID= opens that platform at once, without the File menu. */
public class OpenPlatformByIdTest {

	@Test
	public void opensThePlatformAtOnce() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server, "platformID=MV1");

		waitFor("the tree shows the platform", () -> treeRows(client).size() == 8);
		assertEquals("Sample platform", treeRows(client).get(0));
		assertEquals(MPMU_Client.getResourceString("MainWindow.Menu.View"), client.getJMenuBar().getMenu(0).getText());
	}
}
