/*
 * Checks exclusive control of a platform between two sessions. A second session, opened straight
 * over SOAP, takes control first, so the client's Take Control is refused. That session then
 * releases control, so a click on the client's mode icon gets it. Finally the client returns
 * control, and a Power On it sends anyway fails. Each step depends on who holds control after the
 * one before, so the order matters.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.activity;
import static com.hp.asd.mpmu.client.ClientFixture.click;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertSame;

import com.hp.asd.mpmu.client.components.VComponentSystemBox;
import com.hp.asd.mpmu.client.execution.ServerApiFacade;
import com.hp.asd.mpmu.client.execution.SoapSession;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import standin.server.MpmuServer;

/**
 * Job 5: exclusive control from the Actions menu and the mode icon, refused while another client
 * holds it; a command sent without control fails with the stand-in's reason in the Activity view.
 */
public class ControlTest {

	@Test
	public void exclusiveControl() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server, "platformID=MV1");
		waitFor("the platform is open", () -> activity(client).contains("Retrieving Hardware information completed"));
		// A second session on the same server port acts as the other client. It logs on and begins
		// issuing commands before the client asks for control.
		ServerApiFacade other = new ServerApiFacade(new SoapSession(new URL("http://localhost:" + server.getPort() + "/soap")), null);
		other.Logon("other", "");
		other.BeginIssuingCommands("MV1");
		JMenuBar menu = client.getJMenuBar();
		press(menu, "Take Control");
		waitFor("refused", () -> activity(client).contains("Sorry, another client has exclusive control for the platform"));

		other.EndIssuingCommands("MV1");
		// The mode icon is the label whose mouse listeners include an
		// IssuingCommandsToggleListener; a left click on it toggles control.
		JLabel mode = find(client, JLabel.class, l -> Arrays.stream(l.getMouseListeners()).anyMatch(IssuingCommandsToggleListener.class::isInstance));
		click(mode, 2, 2, MouseEvent.BUTTON1, 1);
		waitFor("control taken", () -> activity(client).contains("Now you have exclusive control for the platform"));
		// assertSame requires ImageManager.GetIcon to return the very Icon object the label holds,
		// not merely an equal one.
		assertSame(ImageManager.GetIcon("mode_on.gif"), mode.getIcon());

		VComponentSystemBox box = find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId()));
		// Selecting the box fills the Actions menu with the box's commands. Power On is awaited as
		// enabled while control is held.
		click(box, 5, 5, MouseEvent.BUTTON1, 1);
		waitFor("the box's commands in the Actions menu", () -> find(menu, JMenuItem.class, i -> "Power On".equals(i.getText()) && i.isEnabled()) != null);
		press(menu, "Return Control");
		waitFor("control returned", () -> activity(client).contains("Now you don't have exclusive control for the platform"));
		assertSame(ImageManager.GetIcon("mode_off.gif"), mode.getIcon());
		// Power On is pressed only after control is returned, so the server refuses it and the
		// client reports the reason in the Activity view.
		press(menu, "Power On");
		waitFor("the command fails", () -> activity(client).contains("Power on failed due to the following reason: "
				+ "this client does not hold exclusive control of the platform"));
	}
}
