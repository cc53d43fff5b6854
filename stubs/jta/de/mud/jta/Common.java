/*
 * Stand-in for the JTA telnet library, which no registry serves. Not working yet.
 */
package de.mud.jta;

import java.util.Map;
import java.util.Properties;

public class Common {
	public Common(Properties options) { throw new UnsupportedOperationException("JTA"); }
	public Map getComponents() { throw new UnsupportedOperationException("JTA"); }
	public void broadcast(Object message) { throw new UnsupportedOperationException("JTA"); }
	public void registerPluginListener(Object listener) { throw new UnsupportedOperationException("JTA"); }
}
