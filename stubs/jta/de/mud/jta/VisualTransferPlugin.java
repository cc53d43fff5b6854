/*
 * Part of the small working replacement of the JTA telnet library (de.mud.jta), which no
 * registry serves: a plugin whose text can be copied to and pasted from a clipboard.
 */
package de.mud.jta;

import java.awt.datatransfer.Clipboard;

public interface VisualTransferPlugin {
	void copy(Clipboard clipboard);
	void paste(Clipboard clipboard);
}
