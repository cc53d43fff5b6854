/*
 * Opens the sample platform's logical view and uses the View menu. Mesh Partitions moves L3 to the
 * right of L2, Show Legend shows a VElementFlexible, and Clear Status empties the Activity view.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.activity;
import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.selectTreeRow;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;
import static org.junit.Assert.assertEquals;

import com.hp.asd.mpmu.client.components.LogicalCPUComponent;
import com.hp.asd.mpmu.client.components.VElementFlexible;

import java.awt.Component;

import org.junit.Test;

/** Job 16: View > Mesh Partitions, Show Legend and Clear Status. */
public class ViewMenuTest {

	/**
	 * Gives the x position of the showing logical CPU with that id. If none is showing, find gives
	 * null and getX throws, so callers wait for the view first.
	 */
	static int x(ClientApplet client, String id) {
		return find(client, LogicalCPUComponent.class, c -> id.equals(c.getId()) && c.isShowing()).getX();
	}

	@Test
	public void meshLegendAndClearStatus() throws Exception {
		ClientApplet client = startClient(startServer(), "platformID=MV1");
		waitFor("the platform opens", () -> treeRows(client).size() == 8);
		waitFor("the platform's data arrived", () -> activity(client).contains("Retrieving Hardware information completed"));
		selectTreeRow(client, "Partitions");
		waitFor("the logical view", () -> find(client, LogicalCPUComponent.class, c -> "L3".equals(c.getId()) && c.isShowing()) != null);
		// An equal x for L0 and L3 means they sit in the same column before the grid layout is
		// chosen.
		assertEquals("a toroid platform shows its mesh first", x(client, "L0"), x(client, "L3"));

		press(client.getJMenuBar(), "Mesh Partitions");
		// After the switch to the grid, L3 lies to the right of L2.
		waitFor("the grid of the logical CPUs", () -> x(client, "L3") > x(client, "L2"));
		press(client.getJMenuBar(), "Show Legend");
		waitFor("the legend", () -> find(client, VElementFlexible.class, Component::isShowing) != null);
		press(client.getJMenuBar(), "Clear Status");
		waitFor("the Activity view cleared", () -> activity(client).isEmpty());
	}
}
