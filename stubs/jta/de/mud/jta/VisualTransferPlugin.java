/*
 * Stand-in for the JTA telnet library, which no registry serves. Not working yet.
 */
package de.mud.jta;

import java.awt.datatransfer.Clipboard;

public interface VisualTransferPlugin {
	void copy(Clipboard clipboard);
	void paste(Clipboard clipboard);
}
