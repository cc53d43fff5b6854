/*
 * Walks the sample platform through every view of the client: the tree's rows and tool tip, and
 * the physical view with its warning and its link to the tree's selection. It also covers a zoom
 * on double click, the logical view's partition colours, the property view's tabs, and finally
 * elements removed and re-added in the DOM. The helpers find showing views by id, read the tree's
 * selection, deliver an element again, and count orange pixels in a painted physical view. All
 * steps share one client and run in order, since each selects or expands what the next one reads.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.click;
import static com.hp.asd.mpmu.client.ClientFixture.expandTreeRow;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.selectTreeRow;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.asd.mpmu.client.components.BaseViewComponent;
import com.hp.asd.mpmu.client.components.LogicalCPUComponent;
import com.hp.asd.mpmu.client.components.VComponentSystemBox;
import com.hp.asd.mpmu.client.components.VComponentZoomSystemBox;
import com.hp.asd.mpmu.client.update.UpdateManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Job 3: the sample platform in the tree, physical, zoom, logical and property views, as the UI
 * description presents it; selecting in one view highlights in the others; parts delivered anew show again.
 */
public class ViewsTest {

	/**
	 * Only showing components count, so a component with the same id in a view that is not on
	 * screen is passed over.
	 */
	static <T extends BaseViewComponent> T view(ClientApplet client, Class<T> type, String id) {
		return find(client, type, c -> id.equals(c.getId()) && c.isShowing());
	}

	static String selected(JTree tree) {
		// Gives null when nothing is selected; otherwise the toString of the last node on the
		// selection path.
		return tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent().toString();
	}

	/** Removes the element and adds it again, as an update packet that delivers it anew does. */
	static void again(String id) throws Exception {
		// The parent is read before the element is removed, while it is still attached.
		Element element = MPMU_Client.getElementById(id);
		Element parent = (Element) element.getParentNode();
		SwingUtilities.invokeAndWait(() -> {
			// Removal and re-adding run in one event-thread task, so no other event runs while the
			// element is missing.
			UpdateManager.safeRemoveChild(element);
			UpdateManager.safeAppendChild(parent, element);
		});
	}

	/** The orange points (cables and cabled ports) that the physical view draws. */
	static int orange(ClientApplet client) throws Exception {
		// The component two parents above the box is painted, and the image takes its size, which
		// must be non-zero.
		Component view = view(client, VComponentSystemBox.class, "R0.SB1").getParent().getParent();
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics g = image.getGraphics();
			view.paint(g);
			g.dispose();
		});
		int points = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				points += image.getRGB(x, y) == MPMU_Client.ColorOrange.getRGB() ? 1 : 0;
		return points;
	}

	@Test
	public void everyViewShowsThePlatform() throws Exception {
		ClientApplet client = startClient(startServer(), "platformID=MV1");
		waitFor("the tree shows the platform's parts in their order", () -> treeRows(client).equals(Arrays.asList("Sample platform",
				"Racks", "IO cables", "Partitions", "Logical CPUs", "IP connections", "Logs", "Events")));
		JTree tree = find(client, JTree.class, t -> true);
		expandTreeRow(client, "Events");
		// Expanding Events adds no child rows, so the count stays at eight.
		assertEquals("the events are not in the tree", 8, treeRows(client).size());
		for (String row : new String[] { "Racks", "Rack 0", "System box 1" })
			expandTreeRow(client, row);
		// After Racks, Rack 0 and System box 1 are expanded, rows 4 to 8 are the box and the four
		// children shown under it.
		assertEquals("only the elements with a visible TreeKnot", Arrays.asList("System box 1", "Dual CPU module 0",
				"Dual CPU module 1", "Filler 2", "Combo box 2"), treeRows(client).subList(4, 9));
		waitFor("the box's tool tip", () -> {
			Rectangle row = tree.getRowBounds(treeRows(client).indexOf("System box 1"));
			// A synthetic mouse-moved event, 30 pixels right of and 2 pixels below the corner of
			// the row's bounds, asks the tree for the tool tip at that point. The row may not be
			// laid out yet, hence the wait and the null check.
			return row != null && "System box 1: Powered on".equals(tree.getToolTipText(
					new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, row.x + 30, row.y + 2, 0, false)));
		});

		waitFor("the physical view shows the boxes", () -> view(client, VComponentSystemBox.class, "R1.SB1") != null);
		assertTrue("a failed CPU warns", view(client, VComponentSystemBox.class, "R0.SB1").isWarning());
		assertFalse(view(client, VComponentSystemBox.class, "R1.SB1").isWarning());

		click(view(client, VComponentSystemBox.class, "R1.SB1"), 5, 5, MouseEvent.BUTTON1, 1);
		// A selected row above 8 means the System box 1 under the other rack, below the rows
		// expanded earlier, not the one at row 4.
		waitFor("the tree selects the box clicked", () -> "System box 1".equals(selected(tree)) && tree.getSelectionRows()[0] > 8);
		click(view(client, VComponentSystemBox.class, "R0.SB1"), 5, 5, MouseEvent.BUTTON1, 2);
		waitFor("a double click zooms into the box", () -> find(client, VComponentZoomSystemBox.class, Component::isShowing) != null);

		selectTreeRow(client, "Partitions");
		waitFor("the logical view shows the CPUs", () -> view(client, LogicalCPUComponent.class, "L7") != null);
		// L7 shows partition 1's colour, 0x80C0FF, while L2, which belongs to no partition, is
		// white.
		assertEquals("partition 1's colour", new Color(0x80C0FF), view(client, LogicalCPUComponent.class, "L7").getBackground());
		assertEquals("a free CPU", Color.white, view(client, LogicalCPUComponent.class, "L2").getBackground());
		click(view(client, LogicalCPUComponent.class, "L7"), 5, 5, MouseEvent.BUTTON1, 1);
		// Clicking a CPU in the logical view selects its subpartition in the tree.
		waitFor("the tree selects the CPU's subpartition", () -> "Subpartition Batch".equals(selected(tree)));

		selectTreeRow(client, "Sample platform");
		waitFor("the property view shows the platform's tabs", () -> find(client, JTabbedPane.class, t -> t.isShowing()
				&& t.getTabCount() == 3 && "General Logs Events".equals(t.getTitleAt(0) + " " + t.getTitleAt(1) + " " + t.getTitleAt(2))) != null);

		// the platform delivered anew with its parts, then its cables and logical CPUs anew: the views show them again
		again("MV1");
		selectTreeRow(client, "Racks");
		waitFor("the physical view", () -> view(client, VComponentSystemBox.class, "R0.SB1") != null);
		click(view(client, VComponentSystemBox.class, "R0.SB1"), 5, 5, MouseEvent.BUTTON1, 1);
		// The orange count taken before the cables are delivered again is the baseline the redrawn
		// view must match.
		int cabled = orange(client);
		again("MV1.IOCables");
		// The box is clicked again so that the view shows it selected, as it was when the baseline
		// was counted.
		click(view(client, VComponentSystemBox.class, "R0.SB1"), 5, 5, MouseEvent.BUTTON1, 1);
		assertEquals("the box's cables drawn again", cabled, orange(client));
		selectTreeRow(client, "Partitions");
		waitFor("the logical view", () -> view(client, LogicalCPUComponent.class, "L7") != null);
		// After the logical CPUs are delivered again, the test waits for L7 to show again in the
		// logical view.
		again("MV1.LogicalCPUs");
		waitFor("the logical CPUs shown again", () -> view(client, LogicalCPUComponent.class, "L7") != null);
	}
}
