/*
 * Drives a running client through its right-click menus and property dialogs, then edits the UI
 * description in memory and checks that a reopened dialog follows the edit. A second test feeds a
 * table model a source that grows and then shrinks, and records the events the model fires. The
 * first test runs in a fixed order on one client: the box's popup, its Properties dialog and help,
 * the tree's platform popup and logs, then the edited description. The edit relies on the box
 * dialog being closed first, so that the next Properties press builds a new dialog from the
 * changed DOM.
 */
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
import com.hp.asd.mpmu.client.dialog.NonEditableTableModel;
import com.hp.asd.mpmu.client.execution.ScriptingContext;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Job 4: right clicks give the element's context menu; Properties opens its window, with tabs, tables, buttons and help;
 *  what the UI description colours shows red; a table's refresh tells its listeners the rows it adds or drops. */
public class ContextMenuTest {

	/**
	 * Collects the text of each JMenuItem child in component order and adds " (disabled)" to those
	 * not enabled. Separators and other children are skipped, so a position in this list need not
	 * match the menu's component index.
	 */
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

		// A single button-3 click at (5, 5) inside the box opens its popup. Only the last three
		// items are compared, because the menu has other entries before them.
		click(find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId())), 5, 5, MouseEvent.BUTTON3, 1);
		List<String> boxItems = items(popup());
		// Keeps the DOM document behind the first menu item found, so the test can edit the UI
		// description the client reads later on.
		Document mui = find(popup(), MenuItem.class, i -> true).getMuiElement().getOwnerDocument();
		assertEquals(Arrays.asList("Zoom In", "Zoom Out (disabled)", "Properties"), boxItems.subList(boxItems.size() - 3, boxItems.size()));
		press(popup(), "Properties");
		Dialog box = dialog("System box 1 Properties");
		JTabbedPane tabs = find(box, JTabbedPane.class, t -> true);
		assertEquals("General, Drawer Indicators", tabs.getTitleAt(0) + ", " + tabs.getTitleAt(1));
		JTable modules = find(box, JTable.class, t -> true);
		// The table fills after the dialog opens, so the row count is polled. Columns 1 and 2 of
		// row 1 are then read together as status and power.
		waitFor("the CPU modules table", () -> modules.getRowCount() == 3);
		assertEquals("OK Powered on", modules.getValueAt(1, 1) + " " + modules.getValueAt(1, 2));
		press(box, "Help");
		// The help is a separate top-level Frame, so it is searched for among all windows by its
		// title.
		waitFor("the help shows", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
				&& w instanceof Frame && "MPMU Client Help".equals(((Frame) w).getTitle())));

		JTree tree = find(client, JTree.class, t -> true);
		// Eight rows is the collapsed platform: its own row plus the seven category rows that
		// OpenPlatformTest lists.
		waitFor("the tree shows the platform", () -> treeRows(client).size() == 8);
		Rectangle platform = tree.getRowBounds(0);
		// The click point, 30 pixels right of and 2 pixels below the corner of row 0's bounds,
		// lies inside the platform row.
		click(tree, platform.x + 30, platform.y + 2, MouseEvent.BUTTON3, 1);
		assertEquals(Arrays.asList("Console", "Show Logs"), items(popup()).subList(0, 2));
		press(popup(), "Show Logs");
		Dialog properties = dialog("Sample platform Properties");
		JTabbedPane platformTabs = find(properties, JTabbedPane.class, t -> true);
		assertEquals("Logs", platformTabs.getTitleAt(platformTabs.getSelectedIndex()));
		// Only the table that is showing counts, because the dialog may hold other tables on tabs
		// that are not selected.
		JTable logs = find(properties, JTable.class, JTable::isShowing);
		waitFor("the logs table", () -> logs.getRowCount() == 1);
		// The Properties button acts on the selected log row, so row 0 is selected first, on the
		// event thread.
		SwingUtilities.invokeAndWait(() -> logs.setRowSelectionInterval(0, 0));
		press(properties, "Properties");
		dialog("System log Properties");

		// a UI description that colours a field, a link and a cell, leaves out a table button's Enabled,
		// and has a button column whose Enabled fails
		press(box, "Close");
		// The box dialog must be gone before the edit, so that the next Properties press builds
		// its window from the edited description.
		waitFor("the box's window closes", () -> !box.isShowing());
		// The DOM edits run as one task on the event thread, so no Swing event runs between them.
		SwingUtilities.invokeAndWait(() -> {
			NodeList fields = mui.getElementsByTagName("*");
			for (int i = 0; i < fields.getLength(); i++) {
				Element field = (Element) fields.item(i);
				// Marks as coloured each child labelled Number or Rack of the element named
				// SystemBox. getAttribute returns an empty string for a missing attribute, so
				// elements without Name or Label simply fail these tests.
				if (field.getParentNode() instanceof Element && ((Element) field.getParentNode()).getAttribute("Name").equals("SystemBox")
						&& field.getAttribute("Label").matches("Number|Rack"))
					field.setAttribute("Colored", "true");
				// In the CPU modules table, the first TableField becomes coloured and the first
				// Button loses its Enabled. A Go button column is also appended, whose Enabled
				// calls a function that does not exist.
				if (field.getAttribute("Name").equals("CPU modules")) {
					((Element) field.getElementsByTagName("TableField").item(0)).setAttribute("Colored", "true");
					((Element) field.getElementsByTagName("Button").item(0)).removeAttribute("Enabled");
					Element go = (Element) field.appendChild(mui.createElement("TableField"));
					go.setAttribute("Type", "Button");
					go.setAttribute("DisplayName", "Go");
					go.setAttribute("Enabled", "noSuchFunction()");
				}
			}
		});
		click(find(client, VComponentSystemBox.class, b -> "R0.SB1".equals(b.getId())), 5, 5, MouseEvent.BUTTON3, 1);
		press(popup(), "Properties");
		Dialog coloured = dialog("System box 1 Properties");
		JTable cells = find(coloured, JTable.class, t -> true);
		// The test also waits for a non-zero width, because painting and cell rendering below need
		// a laid-out table.
		waitFor("the modules table", () -> cells.getRowCount() == 3 && cells.getWidth() > 0);
		// The static value label showing "1" and the node value label are each found by the simple
		// name of their class, and each must paint red.
		assertEquals(Color.red, painted(find(coloured, JLabel.class, l -> "StaticValueComponent".equals(l.getClass().getSimpleName()) && "1".equals(l.getText()))));
		assertEquals(Color.red, painted(find(coloured, JLabel.class, l -> "NodeValueComponent".equals(l.getClass().getSimpleName()))));
		SwingUtilities.invokeAndWait(() -> {
			// prepareRenderer returns the component as it would paint cell (1, 0), so its
			// background shows the colouring of that column.
			assertEquals(Color.red, cells.prepareRenderer(cells.getCellRenderer(1, 0), 1, 0).getBackground());
			// The appended Go column is index 3, after the three columns read earlier. Its cell
			// value is the button itself, so a button is still present even though its Enabled
			// script fails.
			assertEquals("Go", ((JButton) cells.getValueAt(1, 3)).getText());
			cells.setRowSelectionInterval(0, 0);
		});
		// The table Button that lost its Enabled attribute must count as enabled once row 0 is
		// selected.
		waitFor("a row selected, the table's button without Enabled is enabled", () -> find(coloured, JButton.class, b -> "Properties".equals(b.getText())).isEnabled());
	}

	/** The colour that painting the component gives beside its text. */
	static Color painted(JComponent component) throws Exception {
		// The image takes the component's current size. A zero width or height makes the
		// BufferedImage constructor throw, which is why callers wait for layout first.
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> component.paint(image.getGraphics()));
		// The sampled pixel is at x 4, half-way down. For a label 20 pixels high that is pixel (4,
		// 10).
		return new Color(image.getRGB(4, component.getHeight() / 2));
	}

	@Test
	public void tableRefreshAnnouncesTheRowsItChanges() throws Exception {
		// The source starts with two r rows, ids 1 and 2, and the table shows one Id column over
		// them.
		Element source = MuiRulesTest.element("<p><r id='1'/><r id='2'/></p>");
		Element table = MuiRulesTest.element("<Table With='r'><TableField Label='Id'/></Table>");
		List<String> events = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// The model is built and driven on the event thread, so every event it fires is
			// recorded before invokeAndWait returns.
			NonEditableTableModel model = new NonEditableTableModel(source, table, new ScriptingContext());
			model.addTableModelListener(e -> {
				// Only plain TableModelEvent instances are recorded; subclasses are ignored by
				// comparing the exact class.
				if (e.getClass() == TableModelEvent.class)
					events.add(e.getType() + ": " + e.getFirstRow() + "-" + e.getLastRow() + " of " + model.getRowCount());
			});
			// Six rows without ids are appended, bringing the source from 2 to 8. The expected
			// events show the model first announcing rows 2 to 6, reaching 7 rows, and then row 7,
			// reaching 8.
			for (int i = 3; i <= 8; i++)
				source.appendChild(source.getOwnerDocument().createElement("r"));
			model.propertyChange(null);
			// Removing the last three children leaves 5 rows. The single delete then covers the
			// old rows 5 to 7, and the count after it is 5.
			for (int i = 0; i < 3; i++)
				source.removeChild(source.getLastChild());
			model.propertyChange(null);
		});
		assertEquals("inserts of the rows as they become visible, then a delete of the rows gone", Arrays.asList(TableModelEvent.INSERT
				+ ": 2-6 of 7", TableModelEvent.INSERT + ": 7-7 of 8", TableModelEvent.DELETE + ": 5-7 of 5"), events);
	}
}
