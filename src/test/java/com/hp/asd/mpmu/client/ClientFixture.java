package com.hp.asd.mpmu.client;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import standin.server.MpmuServer;

/**
 * Runs the client against the MPMU server stand-in in the test's JVM, as a user runs them:
 * the stand-in on a free port, the client started as ClientApplet.main starts it, with its
 * name=value parameters; then waits for what the windows show and presses their buttons.
 * The client keeps its session in static fields: one client a test class.
 */
public class ClientFixture {

	/**
	 * Milliseconds that waitFor polls before failing: 30 seconds.
	 */
	public static final long TIMEOUT = 30000;

	/** The stand-in on a free port, with the sample data beside the jar. */
	public static MpmuServer startServer() throws Exception {
		// Port 0 lets the system pick a free port; getPort gives the one chosen.
		return new MpmuServer(0, new File("target/server-data"));
	}

	/** The stand-in on a free port, with the data of that folder. */
	public static MpmuServer startServer(File dataDir) throws Exception {
		return new MpmuServer(0, dataDir);
	}

	/** A copy of the sample data in a new temporary folder, for a test that changes it. */
	public static File copyData() throws Exception {
		File dir = Files.createTempDirectory("server-data").toFile();
		// The sample folder must exist, since listFiles is iterated directly; only its top-level
		// files are copied.
		for (File file : new File("target/server-data").listFiles())
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
		return dir;
	}

	/** Starts the client against the stand-in, with more name=value parameters. */
	public static ClientApplet startClient(MpmuServer server, String... parameters) {
		// The connection parameters come first and the caller's parameters follow them.
		List<String> args = new ArrayList<String>(Arrays.asList("soapHostname=localhost",
				"soapPort=" + server.getPort(), "soapRpcRouterPath=/soap/servlet/rpcrouter"));
		args.addAll(Arrays.asList(parameters));
		return ClientApplet.CreateClient(args.toArray(new String[0]), 800, 600);
	}

	/** Waits until the condition holds; fails with the message if it does not in time. */
	public static void waitFor(String message, Callable<Boolean> condition) throws Exception {
		// The condition is always tried at least once, even if the deadline has already passed.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			try {
				// Conditions run on the test thread, not the event thread, so they may see the
				// windows mid-update.
				if (condition.call())
					return;
			} catch (RuntimeException e) {
				// the windows are still being laid out: look again
				if (System.currentTimeMillis() > end)
					throw e;
			}
			// Each miss sleeps 100 ms, so a condition runs about 300 times before the 30 second
			// limit.
			if (System.currentTimeMillis() > end)
				fail(message);
			Thread.sleep(100);
		}
	}

	/** The dialog with that title, once it shows. */
	public static Dialog dialog(final String title) throws Exception {
		// One-element array because the lambda cannot assign a local variable.
		final Dialog[] found = new Dialog[1];
		waitFor("no dialog " + title, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
					found[0] = (Dialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	/** The first component of that type in the container (menus included) that the test accepts, or null. */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		// A JMenu keeps its items in its popup, not among its children, so getMenuComponents lets
		// the search reach them.
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
		// Depth-first: a match among a container's children is returned before its descendants are
		// searched.
		for (Component child : children) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses the button or menu item with that text, as a click does. */
	public static void press(Container container, final String text) throws Exception {
		final AbstractButton[] button = new AbstractButton[1];
		// Waits until the button exists, because the windows may still be building.
		waitFor("no button " + text, () -> (button[0] = find(container, AbstractButton.class, b -> text.equals(b.getText()))) != null);
		// invokeLater rather than invokeAndWait, so a click that opens a modal dialog does not
		// block the test thread.
		SwingUtilities.invokeLater(button[0]::doClick);
	}

	/** The text of the tree view's rows, none while the window shows no tree. */
	public static List<String> treeRows(ClientApplet client) {
		JTree tree = find(client, JTree.class, t -> true);
		List<String> rows = new ArrayList<String>();
		// No tree gives an empty list rather than null.
		for (int i = 0; tree != null && i < tree.getRowCount(); i++)
			rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
		return rows;
	}

	/** The context menu of the tree row with that text, opened as a right click opens it. */
	public static JPopupMenu treeMenu(ClientApplet client, String row) throws Exception {
		waitFor("no tree row " + row, () -> treeRows(client).contains(row));
		JTree tree = find(client, JTree.class, t -> true);
		SwingUtilities.invokeAndWait(() -> {
			// Closes any open menu first, so the popup found afterwards is the one this click
			// opens.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			Rectangle bounds = tree.getRowBounds(treeRows(client).indexOf(row));
			// A button-3 press with the popup-trigger flag set, 5 pixels inside the row's bounds.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		final JPopupMenu[] menu = new JPopupMenu[1];
		// Looks only inside the frame, for the popup that is currently showing.
		waitFor("no menu on " + row, () -> (menu[0] = find(client.GetFrame(), JPopupMenu.class, JPopupMenu::isShowing)) != null);
		return menu[0];
	}

	/** The option pane that shows that message, once it shows. */
	public static JOptionPane message(final String message) throws Exception {
		final JOptionPane[] found = new JOptionPane[1];
		waitFor("no message " + message, () -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && found[0] == null)
					found[0] = find(window, JOptionPane.class, p -> message.equals(p.getMessage()));
			return found[0] != null;
		});
		return found[0];
	}

	/** Selects the tree row with that text, as a click does. */
	public static void selectTreeRow(ClientApplet client, String text) throws Exception {
		JTree tree = find(client, JTree.class, t -> true);
		// Does not wait for the row, so the caller must first make sure it shows.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(treeRows(client).indexOf(text)));
	}

	/** Expands the tree row with that text, as a click on its handle does. */
	public static void expandTreeRow(ClientApplet client, String text) throws Exception {
		JTree tree = find(client, JTree.class, t -> true);
		SwingUtilities.invokeAndWait(() -> tree.expandRow(treeRows(client).indexOf(text)));
	}

	/** Presses and releases that mouse button on the component at x, y, the count of clicks given, as the mouse does. */
	public static void click(Component component, int x, int y, int button, int count) throws Exception {
		// The mask follows the button number, e.g. BUTTON3 gives BUTTON3_DOWN_MASK.
		int mask = InputEvent.getMaskForButton(button);
		SwingUtilities.invokeAndWait(() -> {
			// Press, release, click in the order the mouse sends them, all with the same count;
			// only button 3's press is flagged as the popup trigger.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), mask, x, y, count,
						button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
		});
	}

	/** The popup menu that shows, once it shows. */
	public static JPopupMenu popup() throws Exception {
		waitFor("no popup menu", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
		// The first element of the selected path is taken as the top popup, so this cast assumes
		// no menu bar menu is open.
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	/** The messages of the Activity view, without their time. */
	public static List<String> activity(ClientApplet client) {
		// The first JList found is taken to be the Activity view, and its elements must be
		// JLabels.
		JList<?> list = find(client, JList.class, l -> true);
		List<String> messages = new ArrayList<String>();
		for (int i = 0; list != null && i < list.getModel().getSize(); i++)
			messages.add(((JLabel) list.getModel().getElementAt(i)).getText().replaceFirst("^\\[.*?\\] ", ""));
		return messages;
	}
}
