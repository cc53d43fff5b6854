/*
 * Takes one editor session through creating, saving, editing, discarding, copying and destroying a
 * template, then through opening a configuration's properties. The test drives the client with
 * menu presses, dialog buttons and synthetic mouse events on the palette. It checks the results in
 * two places: the tree rows and the templates.xml file that the server writes into the copied data
 * directory. Each step waits on state the previous step produced, so the steps must keep their
 * order.
 */
package com.hp.asd.mpmu.client.editor;

import static com.hp.asd.mpmu.client.ClientFixture.copyData;
import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.message;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeMenu;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static com.hp.asd.mpmu.client.MPMU_Client.getResourceString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;

import com.hp.asd.mpmu.client.ClientApplet;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.components.VComponent2PSystemBox;
import com.hp.asd.mpmu.client.components.VComponentRack;
import com.hp.asd.mpmu.client.components.VElementCarte;

import standin.server.MpmuServer;

/** Job 20: a new template (its empty name refused) gets a rack and a unit from the palette and is saved to the
 *  stand-in, its changes going on while the stand-in fails the save; edited again, a unit deleted, Close asks
 *  first, Discard loads the saved one back and shows it; a read-only template cannot be changed, only copied;
 *  a template is permanently destroyed; a configuration's read-only properties confirmed with OK leave it as it was. */
@SuppressWarnings("deprecation")
public class EditorChangeTest {

	@Test
	public void newTemplateSavedEditedDiscardedCopiedDestroyed() throws Exception {
		// The data directory is the one this test writes into. templates.xml here is replaced,
		// turned into a directory and restored below.
		File data = copyData();
		MpmuServer server = startServer(data);
		ClientApplet client = startClient(server, "configurationEditor=true");
		// The read-only template row appears only once loading has finished.
		waitFor("the editor loads", () -> treeRows(client).contains("TwoRacks (read-only)"));

		press(treeMenu(client, "Templates"), "New Template...");
		Dialog create = dialog(getResourceString("Dialogs.EditConfigurationDialog.CreateTemplate.DialogTitle"));
		// The first text field found is taken as the description, and the other one as the name.
		// This depends on find's search order.
		JTextField description = find(create, JTextField.class, f -> true);
		JTextField name = find(create, JTextField.class, f -> f != description);
		// Only the description is filled, so OK must be refused with the invalid-name message. The
		// dialog then stays open for the name.
		SwingUtilities.invokeAndWait(() -> description.setText("Three racks"));
		press(create, "OK");
		press(message(getResourceString("Dialogs.EditConfigurationDialog.Error.InvalidName")), "OK");
		SwingUtilities.invokeAndWait(() -> name.setText("T3"));
		press(create, "OK");
		// A bold row starting with "* " marks a template with unsaved changes.
		waitFor("the new template is being changed", () -> treeRows(client).contains("<html><b>* T3"));

		waitFor("the palette shows", () -> find(client, VElementCarte.class, Component::isShowing) != null);
		// A press on the " Add Cabinet " label of the visible palette adds a rack.
		SwingUtilities.invokeAndWait(() -> mouse(find(find(client, VElementCarte.class, Component::isShowing),
				JLabel.class, l -> " Add Cabinet ".equals(l.getText())), MouseEvent.MOUSE_PRESSED, 5, 5));
		waitFor("a rack is added", () -> find(client, VComponentRack.class, Component::isShowing) != null);
		// Drags a unit from the palette into the rack. The drag point is given in the unit's
		// coordinates: the unit's position is subtracted from the rack's position, then 20 and 40
		// are added, so the point lands at (20,40) inside the rack.
		SwingUtilities.invokeAndWait(() -> {
			Component rack = find(client, VComponentRack.class, Component::isShowing);
			Component unit = find(find(client, VElementCarte.class, Component::isShowing), VComponent2PSystemBox.class, c -> true);
			mouse(unit, MouseEvent.MOUSE_PRESSED, 5, 5);
			mouse(unit, MouseEvent.MOUSE_DRAGGED, rack.getX() + 20 - unit.getX(), rack.getY() + 40 - unit.getY());
			mouse(unit, MouseEvent.MOUSE_RELEASED, 5, 5);
		});
		waitFor("the combo box is in the rack", () -> treeRows(client).contains("Combo box 0"));
		String save = getResourceString("MainWindow.Menu.File.Item.SaveChanges");
		File templates = new File(data, "templates.xml");
		// A directory with the file's name makes the server's write of templates.xml fail. mkdir
		// returns true only if the name was free.
		Files.delete(templates.toPath());
		assertTrue("the stand-in cannot write the templates", templates.mkdir());
		press(client.getJMenuBar(), save);
		// The save request reaching the server is the signal that the save has failed.
		waitFor("the save failed", () -> server.received.toString().contains("SetMarvelTemplates"));
		// An empty invokeAndWait lets queued event-thread work run before the menu state is read.
		SwingUtilities.invokeAndWait(() -> {});
		// After the failed save, the Save Changes item must still be enabled, because the unsaved
		// changes remain.
		assertTrue("the changes not saved go on", find(client.getJMenuBar(), AbstractButton.class, b -> save.equals(b.getText())).isEnabled());
		assertTrue(templates.delete());
		// The directory is replaced by the original templates.xml from target/server-data, so the
		// second save can write.
		Files.copy(new File("target/server-data/templates.xml").toPath(), templates.toPath());
		press(client.getJMenuBar(), save);
		// saved() rereads the file on each poll, so the wait ends only when the written file holds
		// T3 and its combo box.
		waitFor("the template is saved", () -> saved(data).contains("name=\"T3\"") && saved(data).contains("<ComboBox number=\"0\""));

		waitFor("the change mark is gone", () -> treeRows(client).contains("T3"));
		press(treeMenu(client, "T3"), "Edit");
		waitFor("the template is being changed again", () -> treeRows(client).contains("<html><b>* T3"));
		press(treeMenu(client, "Combo box 0"), "Delete");
		press(dialog(getResourceString("Dialogs.MainWindow.DeleteElement.DialogTitle")), "OK");
		waitFor("the unit is deleted", () -> !treeRows(client).contains("Combo box 0"));
		press(client.getJMenuBar(), getResourceString("MainWindow.Menu.File.Item.CloseConf"));
		// Cancel in the close confirmation keeps the editor open with the deletion still unsaved.
		press(dialog(getResourceString("Dialogs.MainWindow.CloseEditor.DialogTitle")), "Cancel");
		press(client.getJMenuBar(), getResourceString("MainWindow.Menu.File.Item.DiscardChanges"));
		press(dialog(getResourceString("Dialogs.MainWindow.DiscardChanges.DialogTitle")), "OK");
		// Two occurrences of GetMarvelTemplates in the request log (split into 3 parts) mean the
		// first load plus the reload after Discard.
		waitFor("the saved template is loaded again", () -> treeRows(client).contains("T3")
				&& server.received.toString().split("GetMarvelTemplates").length == 3);
		// The element three levels above the shown combo box's element must be template T3. This
		// shows that the reloaded template, with its combo box restored, is what the view
		// displays.
		waitFor("the physical view shows the template loaded again, its combo box back", () -> {
			VComponent2PSystemBox box = find(client, VComponent2PSystemBox.class, Component::isShowing);
			return box != null && "T3".equals(((Element) MPMU_Client.getElementById(box.getId())
					.getParentNode().getParentNode().getParentNode()).getAttribute("name"));
		});
		assertTrue(client.GetFrame().isShowing());

		// For a read-only template, Edit and Delete Permanently are disabled, and only Copy works.
		JPopupMenu readOnly = treeMenu(client, "TwoRacks (read-only)");
		assertFalse(item(readOnly, "Edit").isEnabled());
		assertFalse(item(readOnly, "Delete Permanently...").isEnabled());
		press(readOnly, "Copy...");
		// OK accepts the proposed name, which becomes "Copy of TwoRacks".
		press(dialog(getResourceString("Dialogs.EditConfigurationDialog.CreateTemplate.DialogTitle")), "OK");
		waitFor("the copy can be changed", () -> treeRows(client).contains("<html><b>* Copy of TwoRacks"));
		press(client.getJMenuBar(), getResourceString("MainWindow.Menu.File.Item.DiscardChanges"));
		press(dialog(getResourceString("Dialogs.MainWindow.DiscardChanges.DialogTitle")), "OK");
		waitFor("the copy is discarded", () -> treeRows(client).stream().noneMatch(r -> r.contains("Copy of")));

		press(treeMenu(client, "T3"), "Delete Permanently...");
		press(dialog(getResourceString("Dialogs.MainWindow.PermanentDestroyElement.DialogTitle")), "OK");
		// The destroyed template must be gone from the tree and from the saved file.
		waitFor("the template is destroyed", () -> !treeRows(client).contains("T3") && !saved(data).contains("T3"));

		String onTemplate = "Platform on the template (template OneRack)";
		// Taking the row count first lets the wait show that confirming the properties added or
		// removed no rows.
		int rows = treeRows(client).size();
		press(treeMenu(client, onTemplate), "Properties...");
		Dialog properties = dialog(getResourceString("Dialogs.EditConfigurationDialog.ConfigurationProperties.DialogTitle"));
		press(properties, "OK");
		waitFor("read-only properties close and leave the configuration on its template", () -> !properties.isShowing()
				&& treeRows(client).contains(onTemplate) && treeRows(client).size() == rows);
	}

	/**
	 * Finds the popup item by its exact text. This returns whatever find returns when nothing
	 * matches.
	 */
	static AbstractButton item(JPopupMenu menu, String text) {
		return find(menu, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Decodes the file as UTF-8 on each call, with no caching.
	 */
	static String saved(File data) throws Exception {
		return new String(Files.readAllBytes(new File(data, "templates.xml").toPath()), "UTF-8");
	}

	/** A left button mouse event on the component, as the user's hand makes it (on the event thread). */
	static void mouse(Component component, int id, int x, int y) {
		// BUTTON1_MASK is the deprecated modifier, which is why the class suppresses deprecation
		// warnings. The event has a click count of 1, is not a popup trigger, and must be
		// dispatched on the event thread.
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
				x, y, 1, false, MouseEvent.BUTTON1));
	}
}
