package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static org.junit.Assert.assertEquals;

import java.awt.Dialog;

import org.junit.Test;

import standin.server.MpmuServer;

/** Job 1: the client logs on to the server and opens its main window with its menus. */
public class LogonTest {

	@Test
	public void logsOnThenAsksForThePlatform() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server);

		Dialog select = dialog(MPMU_Client.getResourceString("Dialogs.PlatformSelect.Title"));
		assertEquals("[Logon(userId=, password=), GetMarvelList()]", server.received.toString());
		assertEquals(MPMU_Client.getResourceString("MainWindow.Menu.File"), client.getJMenuBar().getMenu(0).getText());
		press(select, "Cancel");
	}
}
