/*
 * Opens the sample platform and checks that Show Source opens a dialog whose text area holds the
 * platform's XML. It also checks that Copy Source to Console prints that XML to System.out, which
 * is captured in a buffer during the press.
 */
package com.hp.asd.mpmu.client;

import static com.hp.asd.mpmu.client.ClientFixture.find;
import static com.hp.asd.mpmu.client.ClientFixture.press;
import static com.hp.asd.mpmu.client.ClientFixture.startClient;
import static com.hp.asd.mpmu.client.ClientFixture.startServer;
import static com.hp.asd.mpmu.client.ClientFixture.treeRows;
import static com.hp.asd.mpmu.client.ClientFixture.waitFor;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Test;

/** Job 15, in part: Help > Report shows the client's platform data and copies it to the console. */
public class ReportTest {

	@Test
	public void showAndCopySource() throws Exception {
		ClientApplet client = startClient(startServer(), "platformID=MV1");
		waitFor("the platform opens", () -> treeRows(client).size() == 8);

		press(client.getJMenuBar(), "Show Source");
		// The source dialog is found among all windows by the text it holds, since its title is
		// not checked.
		waitFor("the source shows", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()
				&& find((JDialog) w, JTextArea.class, t -> t.getText().contains("<Rack id=\"R1\"")) != null));

		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.out is restored in the finally block, so a timeout does not leave later output
		// redirected.
		System.setOut(new PrintStream(console, true));
		try {
			press(client.getJMenuBar(), "Copy Source to Console");
			waitFor("the source on the console", () -> console.toString().contains("<Marvel ") && console.toString().contains("description=\"Sample platform\""));
		} finally {
			System.setOut(out);
		}
	}
}
