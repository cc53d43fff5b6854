package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.click;
import static com.hp.asd.mpmu.client.ClientFixture.dialog;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.popup;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;

import com.hp.asd.mpmu.client.components.VComponentSystemBox;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Job 4: right clicks give the element's context menu; Properties opens its window, with tabs, tables, buttons and help. */
public class ContextMenuTest {

	static List<String> items(JPopupMenu menu) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getComponentCount(); i++)
			if (menu.getComponent(i) instanceof JMenuItem)
				items.add(((JMenuItem) menu.getComponent(i)).getText() + (menu.getComponent(i).isEnabled() ? "" : " (disabled)"));
		return items;
	}

	@Test
	public void contextMenusOpenThePropertyWindows() throws Exception {
		ClientApplet client = startClient(startServer(), "platformID=MV1");
		waitFor("the physical view shows the box", () -> find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId())) != null);

		click(find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId())), 5, 5, MouseEvent.BUTTON3, 1);
		List<String> boxItems = items(popup());
		assertEquals(Arrays.asList("Zoom In", "Zoom Out (disabled)", "Properties"), boxItems.subList(boxItems.size() - 3, boxItems.size()));
		press(popup(), "Properties");
		Dialog box = dialog("System box 1 Properties");
		JTabbedPane tabs = find(box, JTabbedPane.class, t -> true);
		assertEquals("General, Drawer Indicators", tabs.getTitleAt(0) + ", " + tabs.getTitleAt(1));
		JTable modules = find(box, JTable.class, t -> true);
		waitFor("the CPU modules table", () -> modules.getRowCount() == 3);
		assertEquals("OK Powered on", modules.getValueAt(1, 1) + " " + modules.getValueAt(1, 2));
		press(box, "Help");
		waitFor("the help shows", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
				&& w instanceof Frame && "MPMU Client Help".equals(((Frame) w).getTitle())));

		JTree tree = find(client, JTree.class, t -> true);
		waitFor("the tree shows the platform", () -> treeRows(client).size() == 8);
		Rectangle platform = tree.getRowBounds(0);
		click(tree, platform.x + 30, platform.y + 2, MouseEvent.BUTTON3, 1);
		assertEquals(Arrays.asList("Console", "Show Logs"), items(popup()).subList(0, 2));
		press(popup(), "Show Logs");
		Dialog properties = dialog("Sample platform Properties");
		JTabbedPane platformTabs = find(properties, JTabbedPane.class, t -> true);
		assertEquals("Logs", platformTabs.getTitleAt(platformTabs.getSelectedIndex()));
		JTable logs = find(properties, JTable.class, JTable::isShowing);
		waitFor("the logs table", () -> logs.getRowCount() == 1);
		SwingUtilities.invokeAndWait(() -> logs.setRowSelectionInterval(0, 0));
		press(properties, "Properties");
		dialog("System log Properties");
	}
}
