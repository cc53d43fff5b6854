/*
 * Runs a terminal session in its own frame, using the JTA plugin framework. The constructor binds
 * Alt-C and Alt-V clipboard copy and paste and builds an Edit menu for them. init loads the plugin
 * configuration, creates the plugins and lays out their components. start asks the plugins to open
 * the connection, and stop asks them to close it, so init must run before either. The frame shows
 * itself once the plugins report the connection online, and closing it calls stop. Copy and paste
 * act on whichever plugin last gained focus.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import de.mud.jta.Applet;
import de.mud.jta.Common;
import de.mud.jta.Plugin;
import de.mud.jta.VisualTransferPlugin;
import de.mud.jta.event.FocusStatusListener;
import de.mud.jta.event.OnlineStatusListener;
import de.mud.jta.event.ReturnFocusRequest;
import de.mud.jta.event.SocketRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

public class TelnetWindow extends JFrame 
{
  private Common pluginLoader;
  private Properties options = new Properties();
  private String m_HostName;
  private String m_Port;
  private String m_SessionId;
  private JDialog dialog = new JDialog();
  private JMenuBar menubar;

  // debug level for the development process, use 0 for production
  private final static int debug = 0;

  private MainWindow m_MainWindow;
  private JApplet m_Applet;

  // current plugin which has the focus
  Plugin focussedPlugin;
  Clipboard clipboard;
/**
 * Creates new TelnetWindow
 */
  public TelnetWindow(MainWindow mainWindow, JApplet applet, String windowTitle) 
  {
    this.m_MainWindow = mainWindow;
    this.m_Applet = applet;
    setTitle(windowTitle);

    // get clipboard, falling back to a local one
    try 
    {
      // The system clipboard can be refused, for example to a sandboxed applet; the finally block
      // then supplies a private clipboard, so clipboard is non-null afterwards.
      clipboard = getContentPane().getToolkit().getSystemClipboard();
    } 
    catch (Exception ex) 
    {
    } 
    finally 
    {
      if (clipboard == null) 
      {
        clipboard = new Clipboard("de.mud.jta.Main");
      }
    }

    // create menu bar and prepare for initialisation
    AbstractAction copyAction = new AbstractAction("Copy    Alt-C") 
    {
      public void actionPerformed(ActionEvent e) 
      {
        if (focussedPlugin instanceof VisualTransferPlugin) 
        {
          ((VisualTransferPlugin) focussedPlugin).copy(clipboard);
        }
        }
      };
    AbstractAction pasteAction = new AbstractAction("Paste   Alt-V") 
    {
      public void actionPerformed(ActionEvent e) 
      {
        if (focussedPlugin instanceof VisualTransferPlugin) 
        {
          ((VisualTransferPlugin) focussedPlugin).paste(clipboard);
        }
      }
    };

    menubar = new JMenuBar();
    JMenu edit = new JMenu("Edit");
    edit.add(copyAction);
    edit.add(pasteAction);
    menubar.add(edit);

    Container container = getContentPane();
    // WHEN_IN_FOCUSED_WINDOW lets Alt-C and Alt-V work whichever child, such as the terminal,
    // holds focus.
    if (container instanceof JComponent) 
    {
      JComponent jc = (JComponent) container;
      InputMap cmap =  jc.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      cmap.put(KeyStroke.getKeyStroke('C', InputEvent.ALT_MASK), "copyJta");
      cmap.put(KeyStroke.getKeyStroke('V', InputEvent.ALT_MASK), "pasteJta");
      ActionMap ajc = jc.getActionMap();
      ajc.put("copyJta", copyAction);
      ajc.put("pasteJta", pasteAction);
    }
  }

  public void init(String hostName, String port) 
  {
    // Starts a session without a session id.
    init(hostName, port, null);
  }

/**
 * Initialize the display of the TelnetWindow
 */
  public void init(String hostName, String port, String sessionId) 
  {
    m_HostName = hostName;
    m_Port = port;
    m_SessionId = sessionId;

    // read options (if not already done so)
    if (pluginLoader == null) 
    {
      // first read the default configuration
      try (InputStream in = Applet.class.getResourceAsStream("default.conf"))
      {
        options.load(in);
      } 
      catch (Exception e1) 
      {
        // try to get it from the applet code base
        try (InputStream in = new URL(m_Applet.getCodeBase(), "default.conf").openStream())
        {
          options.load(in);
        } 
        catch (Exception e2) 
        {
          MPMU_Client.Info("jta: cannot load default.conf");
          MPMU_Client.Info("jta: try extracting it from the jar file");
          MPMU_Client.Info("jta: expected file here: " +  m_Applet.getCodeBase() + "default.conf");
        }
      }

      // prepare default properties for the Applet
      options.setProperty("Socket.relay", m_Applet.getCodeBase().getHost());
      options.setProperty("Socket.relayPort","711");
      options.setProperty("plugins","Status,Socket,Telnet,Terminal");
      options.setProperty("layout.Terminal", "Center");
      options.setProperty("Terminal.foreground","#FFFFFF");
      options.setProperty("Terminal.background","#000000");
      options.setProperty("Terminal.colorSet","/de/mud/terminal/colorSet.conf");
      options.setProperty("Terminal.keyCodes","/de/mud/terminal/keyCodes.conf");
      options.setProperty("Terminal.id","vt100");
      options.setProperty("Terminal.resize","screen");
      options.setProperty("Terminal.scrollBar","East");
      options.setProperty("Terminal.buffer","500");

      // The terminal font size is set only when running on OSF1.
      if (System.getProperty("os.name").equals("OSF1")) 
      {
        options.setProperty("Terminal.fontSize", "12");
      }

      // now init the plugins with the known options
      pluginLoader = new Common(options);

      // Listeners are registered on the new loader before start requests any connection.
      prepareListeners();

      // now layout the plugins in the screen
      getContentPane().setLayout(new BorderLayout());
      Map components = pluginLoader.getComponents();
      for (Iterator i = components.keySet().iterator(); i.hasNext();) 
      {
        String key = (String) i.next();
        Component component = (Component) components.get(key);

        // get layout request
        String layout = null;
        // Each component is placed in the BorderLayout region named by its "layout.<key>"
        // property, so the settings above put Terminal in Center; a component with no such
        // property is logged and left out.
        if ((layout = options.getProperty("layout." + key)) != null) 
        {
          getContentPane().add(layout, component);
        } 
        else 
        {
          MPMU_Client.Info("jta: no layout property set for '" + key + "'");
          MPMU_Client.Info("jta: ignoring '" + key + "'");
        }
      }

      setJMenuBar(menubar);
      pack();
    }
  }

  public void start() 
  {
    if ( m_SessionId != null)
    {
      // With a session id, the host becomes "id@host"; for example, session "s1" and host "relay"
      // give "s1@relay". The port is parsed here, so a non-numeric port throws
      // NumberFormatException.
      pluginLoader.broadcast(new SocketRequest(m_SessionId + "@" + m_HostName, Integer.parseInt(m_Port)));
    }
    else
    {
      pluginLoader.broadcast(new SocketRequest(m_HostName, Integer.parseInt(m_Port)));
    }
    // Focus is handed back to the plugins after the connection request.
    pluginLoader.broadcast(new ReturnFocusRequest());
  }

  public void stop() 
  {
    // The argument-less SocketRequest asks the plugins to drop the connection.
    pluginLoader.broadcast(new SocketRequest());
  }

  private void prepareListeners() 
  {
    // Main should also get the focus events
    // to put the current focussed plugin to focussedPlugin
    pluginLoader.registerPluginListener(new FocusStatusListener() 
    {
      public void pluginGainedFocus(Plugin plugin) 
      {
        focussedPlugin = plugin;
      }

      public void pluginLostFocus(Plugin plugin) 
      {
      }
    });

    // Close the session when the window is closed
    addWindowListener(new WindowAdapter() 
    {
      public void windowClosing(WindowEvent evt) 
      {
        MPMU_Client.Info("Closing window and session");
        stop();
      }
    });

    // the TelnetWindow should become only visible when the connection is in
    // online state.
    pluginLoader.registerPluginListener(new OnlineStatusListener() 
    {
      public void online() 
      {
        // The frame appears the first time the connection goes online; going offline does not hide
        // it.
        if ( ! isVisible() ) 
        {
          setVisible(true);
        }
      }

      public void offline() 
      {
      }
    });
  }
}
