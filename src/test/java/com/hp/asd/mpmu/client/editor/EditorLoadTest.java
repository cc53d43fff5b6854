/*
 * Starts a server and a client in editor mode, and checks that the tree lists the templates and
 * configurations in order. It also checks that both were requested from the server. It then
 * selects a template row and waits until the physical view shows that template's racks.
 */
package com.hp.asd.mpmu.client.editor;

import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.hp.asd.mpmu.client.ClientApplet;
import com.hp.asd.mpmu.client.components.VComponent2PSystemBox;

import standin.server.MpmuServer;

/** Job 19: the editor loads the templates and configurations from the stand-in, shows them in the tree
 *  and the racks of the one selected in the physical view. */
public class EditorLoadTest {

	@Test
	public void loadsAndShowsTemplatesAndConfigurations() throws Exception {
		MpmuServer server = startServer();
		ClientApplet client = startClient(server, "configurationEditor=true");

		// An exact list, so an extra, missing or reordered row fails the wait.
		waitFor("the tree shows the templates and configurations", () -> treeRows(client).equals(Arrays.asList(
				"Templates and configurations", "Templates", "OneRack", "TwoRacks (read-only)", "Configurations",
				"Lab platform", "Platform on the template (template OneRack)")));
		// Both loads must be requested, in this order, by the admin session.
		assertTrue(server.received.toString().contains("admin GetMarvelConfigurations(), admin GetMarvelTemplates()"));

		JTree tree = find(client, JTree.class, t -> true);
		// Row 3 counts from the root row at 0: root, Templates, OneRack, TwoRacks.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(3));
		// A visible "#1" rack label together with a visible combo box shows the selected
		// template's racks are displayed.
		waitFor("the physical view shows the template's second rack and its combo box",
				() -> find(client, JLabel.class, l -> "#1".equals(l.getText()) && l.isShowing()) != null
						&& find(client, VComponent2PSystemBox.class, Component::isShowing) != null);
	}
}
