/*
 * Holds the client's process-wide state in static fields: the shared server session, image
 * manager, help brokers, debug and timing flags, UI fonts and colors, and XPath and template
 * helpers that other classes call statically. The constructor runs once per applet instance. It
 * creates the session and images only on first use, builds the main window, and schedules
 * configuration loading or selection on the Swing event thread. OnDestroy reverses this and
 * destroys the shared session only when the live-client count drops below one. Timing, Info,
 * Warning, Error and Exception all write to the debug view, and the first two are gated by flags.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.components.BaseViewComponent;
import com.hp.asd.mpmu.client.components.LogicalCPUComponent;
import com.hp.asd.mpmu.client.scripting.TemplateProcessor;
import com.hp.asd.mpmu.client.scripting.XPathProcessor;
import com.hp.asd.mpmu.client.update.ServerSession;
import com.hp.asd.mpmu.client.views.DebugView;
import com.hp.asd.mpmu.util.Version;
import com.hp.asd.mpmu.util.error.Precondition;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MPMU_Client {

	private final static HashMap XPathHash = new HashMap(100);
	
	/**
	 * Shared by all instances; a null value marks the first construction, which also decides
	 * whether the version banner is printed.
	 */
	static private ImageManager Images = null;
	private MainWindow Main = null;
	/**
	 * Created by the first construction that succeeds in building it and shared by every later
	 * instance; OnDestroy clears it only after the last client is gone.
	 */
	static private ServerSession session = null;
	/**
	 * Points at the most recently constructed instance; OnDestroy sets it to null even when other
	 * instances remain.
	 */
	static private MPMU_Client m_this = null;
	static private boolean m_issuingCommands = false;
	public static boolean IsApplet = false;

	// Some fonts to use
	public static final Font DefaultFont = new Font("Default", Font.PLAIN, 12);
	public static final Font DefaultFontBold = new Font("Default", Font.BOLD, 12);
	public static final Font SmallFont = new Font("Default", Font.PLAIN, 9);
	public static final Font SmallFontBold = new Font("Default", Font.BOLD, 9);
	// Some colors to use
	public static final Color ColorBlack = new Color(0x000000);
	public static final Color ColorWhite = new Color(0xFFFFFF);
	public static final Color ColorRed = new Color(0xFF0000);
	public static final Color ColorPink = new Color(0xd8c0c0);
	public static final Color ColorBlue = new Color(0xc0c0e8);
	public static final Color ColorBG = new Color(0xbfbfbf);
	public static final Color ColorZoomBG = new Color(0xb0b0b0);
	public static final Color ColorDarkGray = new Color(0x888888);
	public static final Color ColorLightGray = new Color(0xdddddd);
	public static final Color ColorOrange = new Color(0xc87800);
	public static final Color ColorGray = new Color(0xcccccc);
	
	public static final Cursor CursorHand = new Cursor(Cursor.HAND_CURSOR);
	
	/**
	 * Counts constructions that completed; OnDestroy decrements it and uses it to decide when to
	 * release the shared session.
	 */
	private static int ClientCount = 0;
	
	private final static boolean m_IsDebugMode = true;
	
	private static boolean m_ShowTiming = false;
	/**
	 * Starts true because isDebugMode returns the constant above, so Info messages are shown by
	 * default.
	 */
	private static boolean m_ShowInfo = MPMU_Client.isDebugMode();
	private static boolean m_DebugSession = false;
	private static boolean m_UpdateRequested = false;
	
	private static ResourceBundle bundle = null;

	private final static String m_JavaVersion = System.getProperty("java.version");
	/**
	 * Evaluated once at class load by prefix match, so a version string such as 1.3.1 gives true
	 * and 1.4.2 gives false.
	 */
	private final static boolean m_isJavaVersion13 = m_JavaVersion.startsWith("1.3");
	
	private static TemplateProcessor templateProcessor = new TemplateProcessor();
	
	/**
	 * Read by both help broker getters; initializeHelp replaces it with a true instance once both
	 * help sets are loaded.
	 */
	static public Boolean m_HelpInitialized = new Boolean(false);
	static public HelpBroker m_ClientHelpBroker;
	static public HelpBroker m_EditorHelpBroker;
	
	static public ServerSession getServerSession()
	{
		return session;
	}
	
	static public boolean isDebugMode()
	{
		return m_IsDebugMode;
	}
	
	static public void SwitchShowTiming()
	{
		m_ShowTiming = !m_ShowTiming;		
	}
	
	static public void setShowTiming(boolean value)
	{
		m_ShowTiming = value;		
	}
	
	static public boolean getShowTiming()
	{
		return m_ShowTiming;		
	}
	
	static public void SwitchShowInfo()
	{
		m_ShowInfo = !m_ShowInfo;		
	}
	
	static public void setShowInfo(boolean value)
	{
		m_ShowInfo = value;		
	}

	static public boolean getShowInfo()
	{
		return m_ShowInfo;		
	}
	
	static public boolean isDebugSession()
	{
		return m_DebugSession;		
	}
	
	static public void setDebugSession(boolean value)
	{
		m_DebugSession = value;		
	}
	
	static public boolean isUpdateRequested()
	{
		return m_UpdateRequested;
	}
	
	/**
	 * Clears the flag raised by setUpdateRequested; callers poll the pair through
	 * isUpdateRequested.
	 */
	static public void setUpdateProcessed()
	{
		m_UpdateRequested = false;
	}
	
	static public void setUpdateRequested()
	{
		m_UpdateRequested = true;
	}
	
	static public boolean isJavaVersion13()
	{
		return m_isJavaVersion13;
	}
	
	public MPMU_Client(ClientApplet app, String soapHostname) 
	{
		ClientApplet m_App = app;

		long m_timing = System.currentTimeMillis();
		m_this = this;
		
		IsApplet = (null != MarvelUtils.convertDocumentBase(m_App));
		
		try
		{
			// only first instance of MPMU_Client?
			if (Images == null)
			{
				// Printed to standard error only on the first construction, because Images is
				// still null until it is assigned below.
				try
				{
					String about = Version.about();
					System.err.println("");
					System.err.println(about);
					System.err.println("");
				}
				catch (Exception e)
				{
					// ignore errors if version is unavailable
				}
			}

			Info("MPMU_Client initialization...");
			
			// Initialize help
			initializeHelp(m_App);

			// only first instance of MPMU_Client?
			if (Images == null)
				Images = new ImageManager(m_App.getDocumentBase());

			// try to establish session... uses only once on startup
			if (session == null)
			{
				try
				{
					long m_session_timing = System.currentTimeMillis();
					
					String docBase = MarvelUtils.convertDocumentBase(m_App.getDocumentBase().toString());

					String url = prepareURL(m_App);

					// If building the URL or the session throws, including a NumberFormatException
					// from a non-numeric soapPort, the error is logged and session stays null.
					session = new ServerSession(new URL(url), docBase);
					Timing("Session done in " + (System.currentTimeMillis() - m_session_timing));
				}
				catch (Exception ex)
				{
					// report and continue without a session
					Exception(ex);
				}
			}
			// Receives the shared session, which may be null if it could not be created above.
			Main = new MainWindow(app, session);

			// Configure tooltip timing
			{
				ToolTipManager.sharedInstance().setEnabled(true);
				// Tooltips stay up for 60 seconds, appear after 300 ms and reappear after 100 ms
				// when the pointer moves between components.
				ToolTipManager.sharedInstance().setDismissDelay(60000);
				ToolTipManager.sharedInstance().setInitialDelay(300);
				ToolTipManager.sharedInstance().setReshowDelay(100);
			}

			// Load the configuration or select a marvel on the event thread
			{
				// The runnable runs on the event thread after this constructor has returned, so
				// Main is fully built before loading or selection starts.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (Main.isEditorMode())
						{
							m_App.SetTitle(MPMU_Client.getResourceString("Dialogs.ClientApplet.Editor.Title"));
							Main.LoadConfiguration();
						}
						else
						{
							m_App.SetTitle(MPMU_Client.getResourceString("Dialogs.ClientApplet.Viewer.Title"));
							Main.SelectMarvel();
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			Error("MPMU_Client initialization FAILED!!!");
			Exception(ex);
			// Any failure outside the session block ends the process, so ClientCount is
			// incremented only for a completed construction.
			System.exit(0);
		}
		
		ClientCount++;
		
		Timing("MPMU_Client done in " + (System.currentTimeMillis() - m_timing));
	}
	
	protected void finalize() throws Throwable
	{
		Info("MPMU_Client finalize: " + ClientCount);
		super.finalize();
	}
	
	/**
	 * Undoes one construction: it always destroys this instance's window, but the shared session
	 * only when no client remains. With two clients, the first call keeps the session and the
	 * second destroys it.
	 */
	public void OnDestroy()
	{
		ClientCount--;
		Info("MPMU_Client OnDestroy: " + ClientCount);
		
		m_this = null;
		
		if (Main != null)
		{
			Main.onDestroy();
			Main = null;
		}

		if (ClientCount < 1)
		{
			if (session != null)
			{
				session.onDestroy();
				session = null;
			}
		}

		// help to free memory
		System.gc();
		System.runFinalization();
		System.gc();
		
		try
		{
			// Pauses the calling thread for one second after the collection requests; an
			// interruption is only logged.
			Thread.sleep(1000);
		}
		catch (Exception e)
		{
			Exception(e);
		}
	}
	
	public void OnStop(JApplet applet)
	{
	}
	
	static public MPMU_Client getInstance()
	{
		return m_this;
	}

	static public boolean issuingCommands()
	{
		return m_issuingCommands;
	}
	
	// Global flag that we are issuing commands...
	static public void SetIssuingCommands(boolean value)
	{
		m_issuingCommands = value;
	}
 
	static public void Timing(String message)
	{
		if ( getShowTiming() )
		{
			DebugView.Debug("        Timing: " + message, null);
		}
	}

	static public void Info(String message)
	{
		if ( getShowInfo() )
		{
			DebugView.Debug("    Info: " + message, null);
		}
	}

	static public void Warning(String message)
	{
		DebugView.Debug("Warning: " + message, null);
	}
	
	static public void Error(String message)
	{
		DebugView.Debug("Error: " + message, null);
	}
	
	/**
	 * Logs the throwable's message and passes the throwable itself to the debug view; Warning,
	 * Error and this method log regardless of the show flags.
	 */
	static public void Exception(Throwable ex)
	{
		DebugView.Debug("Fault: " + ex.getMessage(), ex);
	}
	
	/**
	 * Loads the MPMU_Client bundle on first use and caches it, so later lookups reuse the same
	 * bundle.
	 */
	private static ResourceBundle getResourceBundle()
	{
		if (bundle == null)
			bundle = ResourceBundle.getBundle("com.hp.asd.mpmu.client.MPMU_Client");
			
		return bundle;
	}
	
	/**
	 * A null or empty key logs a warning with a stack dump but the lookup is still attempted. A
	 * key absent from the bundle yields placeholder text such as "Could not find resource:
	 * Menu.File" followed by two spaces.
	 */
	static public String getResourceString(String key)
	{
		String text = null;
		
		if (key == null || "".equals(key))
		{
			Warning("you want me to find resource for null or empty key?");
			Thread.dumpStack();
		}
		
		try
		{
			text = getResourceBundle().getString(key);
		} 
		catch (MissingResourceException e)
		{
			Warning("java.util.MissingResourceException: Couldn't find value for: " + key);
		}
		
		// Check if we still don't have it
		if (text == null)
		{
			text = "Could not find resource: " + key + "  "; 
		}
		
		return text;
	}

	/**
	 * Returns a char that can be used as a mnemonic, 
	 * based on code getResourceString(key + "_mnemonic")
	 */
	static public char getResourceMnemonic(String key)
	{
		// For a missing key the placeholder text is used, so the mnemonic becomes 'C'; an empty
		// resource value throws StringIndexOutOfBoundsException.
		return getResourceString(key + "_mnemonic").charAt(0);
	}
	
	
	static public void ShowMemoryUsage()
	{
		Runtime rt = Runtime.getRuntime();
		// Divides bytes by 1000, so 5,000,000 bytes in use is printed as 5000Kb.
		Info(
			"Memory used: " + 
			((rt.totalMemory() - rt.freeMemory())/1000) +  
			"Kb, " + 
			"total: " + 
			(rt.totalMemory()/1000) + 
			"Kb"
		);
		Info("Components counts: " + BaseViewComponent.getCount() + ", " + LogicalCPUComponent.getCount());
	}
	 
	static public void FreeMemoryUsage()
	{
		System.gc();
		ShowMemoryUsage();
	}
	
	static public Element getElementById(String id)
	{
		return getElementById(id, true);
	}
	
	/**
	 * A null session or a failing document lookup is logged and treated as not found. With
	 * warnIfMissing set, a miss also logs a warning and dumps the stack.
	 */
	static public Element getElementById(String id, boolean warnIfMissing)
	{
		Element node = null;
		try 
		{
			node = session.getDocument().getElementById(id);
		} 
		catch (Exception ex)
		{
			Exception(ex);
		}

		if (node == null && warnIfMissing)
		{
			// Probably bug in calling method - it passed bad id
			Warning("getElementById -> id not found: " + id);
			Thread.dumpStack();
		}
		
		return node;		
	}
	
	/**
	 * Each XPath helper builds a fresh XPathProcessor per call, so no processor state carries over
	 * between queries.
	 */
	static public Object evaluateXPath(Node node, String query)
	{
		XPathProcessor processor = new XPathProcessor();
		return processor.evaluateXPath(node, query);
	}
	
	static public int evaluateXPathAsInteger(Node node, String query)
	{
		XPathProcessor processor = new XPathProcessor();
		return processor.evaluateXPathAsInteger(node, query);
	}
	
	static public boolean evaluateXPathAsBoolean(Node node, String query)
	{
		XPathProcessor processor = new XPathProcessor();
		return processor.evaluateXPathAsBoolean(node, query);
	}
	
	static public Node selectSingleNode(Node node, String query)
	{
		XPathProcessor processor = new XPathProcessor();
		return processor.selectSingleNode(node, query);
	}
	
	static public NodeList selectNodeList(Node node, String query)
	{
		XPathProcessor processor = new XPathProcessor();
		return processor.selectNodeList(node, query);
	}
	
	static public String selectStringList(Node node, String query)
	{
		XPathProcessor processor = new XPathProcessor();
		return processor.selectStringList(node, query);
	}
	
	static public String PreprocessXPath(Element root, Element context, String expr)
	{
		// Expands expr as a template through the shared processor, using the root and context
		// elements and the defines held by MainWindow.
		return templateProcessor.processTemplate(root, context, expr, MainWindow.getMDefines());
	}

	public void notifyChange()
	{
	}

	private String prepareURL(JApplet m_App)
	{
		String soapHostname = null;
		String soapPort = null;
		String soapRpcRouterPath = null;
		String url = null;

		URL docBase = m_App.getDocumentBase(); 

		// Get Host name
		soapHostname = m_App.getParameter("soapHostname");
		if ( (soapHostname == null) || ("".equals(soapHostname)) )
		{
			soapHostname = docBase.getHost();
			if ( (soapHostname == null) || ("".equals(soapHostname)) )
			{
				Info("Hostname unknown. Trying localhost...");
				soapHostname = "localhost";
			}
		}
		else
		{
			Info("Found parameter 'soapHostname'. Using Host name " + soapHostname);
		}

		// Get SOAP port
		soapPort = m_App.getParameter("soapPort");
		if ( (soapPort == null) || ("".equals(soapPort)) )
		{
			soapPort = String.valueOf(docBase.getPort());
			Info("SOAP port unknown. Trying default: " + soapPort);
		}
		else
		{
			Info("Found parameter 'soapPort'. Using SOAP port " + soapPort);
		}
		
		// Get Path to SOAP RPC Router
		soapRpcRouterPath = m_App.getParameter("soapRpcRouterPath");
		if ( (soapRpcRouterPath == null) || ("".equals(soapRpcRouterPath)) )
		{
			String path = docBase.getPath();
			// get DocBase path, strip the last segment and extend with servlet path
			if (path.lastIndexOf('/') != -1)
				path = path.substring(0, path.lastIndexOf('/')); 

			soapRpcRouterPath = path + "/servlet/rpcrouter";
			Info("Path to SOAP RPC Router unknown. Trying " + soapRpcRouterPath);
		}
		else
		{
			Info("Found parameter 'soapRpcRouterPath'. Using Path to SOAP RPC Router " + soapRpcRouterPath);
		}

		// Make the URL
		try 
		{
			url = new URL("http", soapHostname, Integer.parseInt(soapPort), soapRpcRouterPath).toString();
			Info("Using url " + url);
		} 
		catch (MalformedURLException e) 
		{
			Exception(e);
		}
		
		// Null when the URL could not be formed, which makes the session creation in the
		// constructor fail and be logged.
		return url;
	}

	 /**
	  * Loads both help brokers once, with the editor set also taking a prefix resource. Must run
	  * before getClientHelpBroker or getEditorHelpBroker, whose precondition checks fail
	  * otherwise; the constructor calls it before building the main window.
	  */
	 public static void initializeHelp(JApplet app)
	  {
		// Initialize help - synchronized to ensure init is called only once
		synchronized(m_HelpInitialized)
		{
			if ( m_HelpInitialized.booleanValue() == false )
			{
				m_ClientHelpBroker = SuperHelpSet.loadHelpSet(app.getDocumentBase(), getResourceString("MainWindow.HelpPath"),null);
				m_EditorHelpBroker = SuperHelpSet.loadHelpSet(app.getDocumentBase(), getResourceString("MainWindow.EditorHelpPath"),getResourceString("MainWindow.EditorHelpPrefix"));

				m_HelpInitialized = new Boolean(true);
			}
		}
	  }
	 
		public static HelpBroker getClientHelpBroker()
		 {
			 /* ensure that help has been initialized */ 
			 Precondition.check(m_HelpInitialized.booleanValue(), "Help initialized");
			 
			 return m_ClientHelpBroker;
		 }
		 
		public static HelpBroker getEditorHelpBroker()
		 {
			 /* ensure that help has been initialized */ 
			 Precondition.check(m_HelpInitialized.booleanValue(), "Help initialized");
			 
			 return m_EditorHelpBroker;
		 }
	 
	
}
