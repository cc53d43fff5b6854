/*
 * Drives platform commands through the tree's context menus, the menu bar, a box of the Racks view
 * and the command dialogs, and checks the exact call the server records and the Activity view's
 * success line. One server and one client serve all tests: the class setup opens platform MV1 by
 * parameter and takes exclusive control once, so every test starts from a controlling client and
 * must not rely on another test's order. Dialog tests first enter bad input, check the warning and
 * close it, then correct the fields and confirm.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.activity;
import static com.hp.asd.mpmu.client.ClientFixture.click;
import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.expandTreeRow;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.message;
import static com.hp.asd.mpmu.client.ClientFixture.popup;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.selectTreeRow;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeMenu;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;

import com.hp.asd.mpmu.client.components.VComponentSystemBox;
import com.hp.asd.mpmu.client.dialog.DatePeeker;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.MpmuServer;

/**
 * Jobs 6 to 13: the platform commands of the context menus and forms, with their dialogs and
 * their input checks, as a client that holds exclusive control sends them to the stand-in.
 */
public class CommandsTest {
	static MpmuServer server;
	static ClientApplet client;

	@BeforeClass
	public static void takeControl() throws Exception {
		server = startServer();
		// Passing platformID opens MV1 directly, without the platform select dialog.
		client = startClient(server, "platformID=MV1");
		// The hardware line marks the platform as open; only then is control asked for.
		waitFor("the platform is open", () -> activity(client).contains("Retrieving Hardware information completed"));
		press(client.getJMenuBar(), "Take Control");
		waitFor("control taken", () -> activity(client).contains("Now you have exclusive control for the platform"));
	}

	/** Waits for the stand-in to receive the call (its requestId left out) and the Activity view to tell it done. */
	static void completed(String call, String message) throws Exception {
		// Streams a copy of the server's record, which can grow while this runs. Dropping
		// requestId turns "Foo(requestId=12, marvelId=MV1)" into "Foo(marvelId=MV1)", so the
		// expected call leaves out the changing number.
		waitFor("the stand-in received " + call, () -> new ArrayList<String>(server.received).stream()
				.anyMatch(line -> line.replaceFirst("requestId=\\d+, ", "").equals(call)));
		// For example, "Get logs" waits for "Get logs completed successfully".
		waitFor(message, () -> activity(client).contains(message + " completed successfully"));
	}

	/** Types the texts into the dialog's text fields in their order; null leaves a field. */
	static void fill(Container dialog, String... texts) throws Exception {
		List<JTextField> fields = new ArrayList<JTextField>();
		// The predicate adds each field and returns false, so find never stops early and collects
		// every text field in component order; texts match fields in that order.
		find(dialog, JTextField.class, field -> !fields.add(field));
		SwingUtilities.invokeAndWait(() -> {
			// Fields past the last text are left as they are; more texts than fields would make
			// get throw.
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null)
					fields.get(i).setText(texts[i]);
		});
	}

	/** Presses OK and closes the warning that the dialog's input check shows. */
	static void refused(Dialog dialog, String warning) throws Exception {
		press(dialog, "OK");
		// The warning is found by its exact message, so a changed text fails by timeout.
		press(message(warning), "OK");
	}

	static JPopupMenu boxMenu() throws Exception {
		selectTreeRow(client, "Racks");
		waitFor("the box shows", () -> find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId()) && b.isShowing()) != null);
		// Clears any open menu path so popup returns the menu this click opens, not one left over.
		SwingUtilities.invokeAndWait(MenuSelectionManager.defaultManager()::clearSelectedPath);
		// A button 3 press marks itself as the popup trigger, so this opens the box's context
		// menu.
		click(find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId()) && b.isShowing()), 5, 5, MouseEvent.BUTTON3, 1);
		return popup();
	}

	static JPopupMenu partitionMenu() throws Exception {
		waitFor("the partitions", () -> ClientFixture.treeRows(client).contains("Partitions"));
		// Expanding makes "Hard partition Test" a row; treeMenu waits for it.
		expandTreeRow(client, "Partitions");
		return treeMenu(client, "Hard partition Test");
	}

	@Test
	public void refresh() throws Exception {
		press(client.getJMenuBar(), "Refresh");
		waitFor("all refreshed", () -> activity(client).contains("Refresh All completed successfully"));
		press(treeMenu(client, "IO cables"), "Refresh Cabling");
		waitFor("cabling refreshed", () -> activity(client).contains("Cabling refresh completed successfully"));
	}

	@Test
	public void createHardPartition() throws Exception {
		press(treeMenu(client, "Partitions"), "Create Hard Partition...");
		Dialog dialog = dialog("Create Hard Partition");
		fill(dialog, "Database", "300");
		// 300 is outside 0 to 255; the second fill passes null first, so "Database" stays.
		refused(dialog, "The number of CPUs must be a whole number from 0 to 255.");
		fill(dialog, null, "4");
		SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class, c -> true).setSelectedIndex(1));
		press(dialog, "OK");
		completed("CreateHardPartition(marvelId=MV1, partitionName=Database, maximumCPUs=4, subPartitionType=su1, striping=sp1)", "Create hard partition");
	}

	@Test
	public void powerOnHardPartition() throws Exception {
		press(partitionMenu(), "Power On");
		completed("PowerOnHardPartition(hardPartitionId=HP1, leveltoStart=os)", "Power on hard partition");
	}

	@Test
	public void setOCPDisplay() throws Exception {
		press(boxMenu(), "Set OCP Display...");
		Dialog dialog = dialog("Set OCP Display");
		// new char[60] is sixty '\0' characters, turned into sixty 'x', one over the limit of 59.
		fill(dialog, new String(new char[60]).replace('\0', 'x'));
		refused(dialog, "The text must not be longer than 59 characters.");
		fill(dialog, "Box 1 under test");
		press(dialog, "OK");
		completed("SetOCPDisplay(boxId=R0.SB1, ocpText=Box 1 under test)", "Set OCP display");
	}

	@Test
	public void loadTestFirmware() throws Exception {
		press(boxMenu(), "Load Test Firmware...");
		Dialog dialog = dialog("Load Test Firmware");
		// The octet 300 makes the address invalid; the next fill changes only the first field and
		// keeps the file name.
		fill(dialog, "10.0.0.300", "sb-test.fw");
		refused(dialog, "The TFTP server address is not a valid IP address.");
		fill(dialog, "10.0.0.30");
		press(dialog, "OK");
		completed("LoadTestFirmware(moduleId=R0.SB1, tftpServerAddress=10.0.0.30, moduleFilename=sb-test.fw)", "Load test firmware");
	}

	@Test
	public void logs() throws Exception {
		press(client.getJMenuBar(), "Show Logs");
		Dialog properties = dialog("Sample platform Properties");
		// Waits for the button to be enabled before pressing it.
		waitFor("Get Logs enabled", () -> find(properties, JButton.class, b -> "Get Logs".equals(b.getText()) && b.isEnabled()) != null);
		press(properties, "Get Logs");
		completed("GetLogs(marvelId=MV1)", "Get logs");
		press(properties, "Close");
		expandTreeRow(client, "Logs");
		press(treeMenu(client, "System log"), "Get Log of Date...");
		Dialog date = dialog("Select Date");
		// The date picker's FlowLayout must have a horizontal gap of 1.
		assertEquals("the date picker laid out close", 1, ((FlowLayout) find(date, DatePeeker.class, p -> true).getLayout()).getHgap());
		press(date, "OK");
		// OK with the date unchanged must send today's date in the yyyy-MM-dd form the call
		// records.
		completed("GetLog(marvelId=MV1, date=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ")", "Get log");
	}

	@Test
	public void saveCDL() throws Exception {
		press(partitionMenu(), "Save CDL...");
		Dialog dialog = dialog("Save CDL");
		fill(dialog, "test.cdl", "Linux");
		// OK without a system model is refused; choosing index 0 then gives marketingModel=model2
		// in the call.
		refused(dialog, "Select a system model.");
		SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class, c -> true).setSelectedIndex(0));
		press(dialog, "OK");
		completed("SaveCDL(hardPartitionId=HP1, fileName=test.cdl, entryName=Linux, marketingModel=model2)", "Save CDL");
	}

	@Test
	public void reconfigureCabling() throws Exception {
		press(treeMenu(client, "Sample platform"), "Reconfigure Cabling");
		completed("ReconfigureCabling(marvelId=MV1)", "Reconfigure cabling");
	}

	@Test
	public void cancelLeavesNoDialogWaiting() throws Exception {
		List<Throwable> uncaught = new ArrayList<Throwable>();
		// Collects exceptions that no code catches on any thread, such as the event thread, so a
		// dialog left waiting after Cancel fails the final check.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		press(partitionMenu(), "Assign Memory...");
		press(dialog("Assign Memory"), "Cancel");
		press(partitionMenu(), "Assign Memory...");
		Dialog dialog = dialog("Assign Memory");
		fill(dialog, "-5");
		refused(dialog, "The size must be a whole number, 0 or more.");
		fill(dialog, "512");
		press(dialog, "OK");
		completed("AssignMemory(partitionId=HP1, size=512)", "Assign memory");
		// An empty list prints as "[]".
		assertEquals("[]", uncaught.toString());
	}
}
