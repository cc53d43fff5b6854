/*
 * Builds and runs the applet's main window: menus, split panes and views, and the flow that opens
 * either one live platform or the configuration editor. The constructor reads applet parameters,
 * builds the components and starts listening for document mutations and network events.
 * SelectMarvel then logs on, picks a platform, activates the views and subscribes on a worker
 * thread. Highlight walks up the DOM to choose which view shows a node. In editor mode,
 * LoadConfigurationEx puts the server's templates and configurations under one synthetic Marvel
 * element with generated ids, m_ChangedID admits one edited configuration at a time, and
 * SaveConfiguration strips the ids before sending. onDestroy must come last, because it nulls the
 * views and the applet.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.dialog.TelnetWindow;
import com.hp.asd.mpmu.client.dialog.gui.AboutDialog;
import com.hp.asd.mpmu.client.dialog.gui.ConfirmationDialog;
import com.hp.asd.mpmu.client.dialog.gui.EditConfigurationDialog;
import com.hp.asd.mpmu.client.dialog.gui.InformationDialog;
import com.hp.asd.mpmu.client.dialog.gui.MarvelSelectDialog;
import com.hp.asd.mpmu.client.execution.MarvelApi;
import com.hp.asd.mpmu.client.execution.ServerApiFacade;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.client.scripting.PopupMenuActionListener;
import com.hp.asd.mpmu.client.update.IdentityMutationListener;
import com.hp.asd.mpmu.client.update.IdentityMutationMediator;
import com.hp.asd.mpmu.client.update.MarvelSession;
import com.hp.asd.mpmu.client.update.ServerSession;
import com.hp.asd.mpmu.client.update.UpdateManager;
import com.hp.asd.mpmu.client.views.ActivityView;
import com.hp.asd.mpmu.client.views.BaseView;
import com.hp.asd.mpmu.client.views.LogicalView;
import com.hp.asd.mpmu.client.views.PhysicalView;
import com.hp.asd.mpmu.client.views.PropertyView;
import com.hp.asd.mpmu.client.views.TabbedView;
import com.hp.asd.mpmu.client.views.TreeView;
import com.hp.asd.mpmu.client.views.ZoomView;
import com.hp.asd.mpmu.event.Event;
import com.hp.asd.mpmu.event.EventListener;
import com.hp.asd.mpmu.event.EventManager;
import com.hp.asd.mpmu.event.EventSubscription;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.help.HelpBroker;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainWindow               
{   
	/**
	 * Look-and-feel class names passed to UIManager.setLookAndFeel by the items that addLAFMenu
	 * builds; SetLAF drops any exception, so a class that can't be loaded leaves the current look
	 * unchanged.
	 */
	private static final String mac = "com.sun.java.swing.plaf.mac.MacLookAndFeel";

	private static final String metal = "javax.swing.plaf.metal.MetalLookAndFeel";

	private static final String motif = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

	private static final String windows = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	/**
	 * In editor mode this is both the id attribute of the synthetic Marvel root built by
	 * LoadConfigurationEx and the value of MarvelID, so lookups by this id find the editor tree in
	 * the shared document.
	 */
	private static final String EDITOR_ID = "Configuration Editor";
	//  global defines
	private static MarvelDefines MDefines = null;

	/**
	 * Shared by every window: the constructor increments it and onDestroy decrements it, and it is
	 * only ever logged.
	 */
	private static int MainWindowCount = 0;
	/**
	 * Source of the shared DOM document that the views, the mediator and the editor routines all
	 * read and change.
	 */
	private ServerSession m_ServerSession;
	/**
	 * Stays null until SelectMarvel picks a platform; isNotLocked, isIssuingCommands,
	 * setControlMenuItems and the refresh methods call into it, so they need a selected platform
	 * first.
	 */
	MarvelSession m_MarvelSession;
	//  UI Components
	private TabbedView      tabbedView = null;
	private TreeView        Tree = null;
	private LogicalView     Logic = null;
	private PhysicalView    Physical = null;
	private ZoomView        Zoom = null;
	private PropertyView    Property = null;

	//  Main Applet
	private ClientApplet    m_App;

	//  current marvel
	private String          MarvelID = null;
	/**
	 * Id of the last highlighted element; getHighlightNode resolves it again on each call, so an
	 * element that was replaced under the same id is still found.
	 */
	private String          m_HighlightID = null;
	/**
	 * Set only when the sessionID parameter is non-empty; when set, every logon passes it instead
	 * of an empty user and password, and the editor neither loads nor saves configurations, only
	 * templates.
	 */
	private String			m_SessionId;

	//  MainWindow state
	private boolean         m_isClientCanClose = false;
	/**
	 * These two flags drive the Open, New and Close menu items in setupMenuBar; closeClient and a
	 * failed subscribe set open=true/close=false, and a successful subscribe or editor load sets
	 * the reverse.
	 */
	private boolean         m_isClientCanOpen = true;
	/**
	 * Set by ZoomInSystemBox and ZoomOutSystemBox just before Highlight; the highlight task reads
	 * it when it runs, to decide whether a SystemBox or ComboBox goes to the Zoom view.
	 */
	private boolean         isZoomActive = false;
	/**
	 * True when the platformID parameter is non-empty; setupMenuBar then leaves out the File menu,
	 * and SelectMarvel uses the parameter instead of the selection dialog.
	 */
	private boolean         isSingleMarvel = false;
	/**
	 * Set to true by ActivateMarvel before the views' Init calls; nothing in this class resets it.
	 */
	public  boolean         isFirstInit; 
	/**
	 * Taken from the debug parameter; when true the Debug menu is added to the menu bar.
	 */
	private boolean         isDebugMode = false;
	/**
	 * Taken from the configurationEditor parameter; it changes the layout (the Physical view sits
	 * right of the tree and there is no tabbed view), the File menu items, the help broker and the
	 * window title.
	 */
	private boolean         isEditorMode = false;


	//  User Interface description
	private MarvelUI        MUI = null;
	/**
	 * Built in the constructor with this window and handed out through getUISchema; it is dropped
	 * in onDestroy.
	 */
	private UISchema		m_UISchema = null;

	//  Marvel Menus Handler
	private ContextMenuManager      MenuManager = null;

	//  Multithreading update support
	private IdentityMutationMediator m_DataElementMediator;
	/**
	 * Callback given to the mutation mediator; it is nulled in onDestroy before the mediator
	 * stops.
	 */
	private IdentityMutationListener m_DataElementListener;
	/**
	 * Receives events on its own thread; onDestroy disposes it and stops it.
	 */
	private EventSubscription m_eventSubscription = null;

	/**
	 * True until the constructor finishes and again after onDestroy; ActivateView, SelectMarvel
	 * and SubscribeMarvel check it so that deferred work skips a window that was torn down.
	 */
	private boolean                 m_isClosed = true;

	/**
	 * Icon showing whether this client holds exclusive control; clicks go to
	 * IssuingCommandsToggleListener, setControlMenuItems swaps the icon, and the label is shown
	 * only while a platform is open outside editor mode.
	 */
	private JLabel m_ModeLabel;
	/**
	 * Edit lock: null means no edit in progress, a configuration id means that configuration is
	 * being edited, and "" is used during save and discard, when isChangesAllowed is false yet no
	 * element id matches.
	 */
	private String m_ChangedID = null;

	/**
	 * Value written into the modified attribute of the configuration being edited by BeginChanges;
	 * SaveChanges and DiscardChanges remove the attribute again.
	 */
	private static final String modifyAttrContent = "<html><b>* ";
	/**
	 * A configuration or template whose attribute of this name is "true" fails
	 * isModificationAllowed and isChangeable; CopyConfigurationEx removes it from the copy.
	 */
	public static final String readOnlyAttrName = "readOnly";
	/**
	 * Every generated id starts with this, which is how RemoveElementIDs tells client-made ids
	 * from ids that came from the server.
	 */
	private static final String PrefixID = "id-";
	/**
	 * Static counter shared by all windows; getNewID post-increments it and LoadConfigurationEx
	 * zeroes it through resetID, so after a reload the first ids are again "id-0", "id-1" and so
	 * on.
	 */
	private static long ID = 0;
	//
	//  Menu definition
	//

	private JMenu           jMenu_File = new JMenu();
	/**
	 * Menu components are created once per window and reused; setupMenuBar re-adds the menus to
	 * jMenuBar1 on each state change instead of building new items.
	 */
	private JMenuItem       jMenuItem_Open = new JMenuItem();
	private JMenuItem       jMenuItem_Exit = new JMenuItem();
	private JMenuItem       jMenuItem_Editor = new JMenuItem();
	private JMenuItem       jMenuItem_New = new JMenuItem();
	private JMenuItem       jMenuItem_Save = new JMenuItem();
	private JMenuItem       jMenuItem_Discard = new JMenuItem();

	private JMenu           jMenu_Debug = new JMenu();
	private JMenuItem       jMenuItem_MemoryUsage = new JMenuItem();
	private JMenuItem       jMenuItem_MemoryClear = new JMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItem_ShowTiming = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItem_ShowInfo = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItem_ManualUpdate = new JCheckBoxMenuItem();
	private JMenuItem       jMenuItem_CheckUpdate = new JMenuItem();
	private JMenuItem       jMenuItem_Logoff = new JMenuItem();
	private JMenuItem       jMenuItem_Remove = new JMenuItem();

	private JMenu           jMenu_View = new JMenu();
	/**
	 * Grouped with jMenuItem_ShowHardware and jMenuItem_Hidden in a ButtonGroup, so selecting one
	 * deselects the others.
	 */
	private JRadioButtonMenuItem jMenuItem_ShowPatritions = new JRadioButtonMenuItem();
	private JRadioButtonMenuItem jMenuItem_ShowHardware = new JRadioButtonMenuItem();
	private JMenuItem       jMenuItem_ShowLogs = new JMenuItem();
	/**
	 * Put into the radio group but never added to a menu; selecting it through
	 * setViewMenuRadioItems(0) clears both visible radio items.
	 */
	private JRadioButtonMenuItem jMenuItem_Hidden = new JRadioButtonMenuItem();
	private JCheckBoxMenuItem         jMenuItem_ShowLegend = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem jMenuItem_MeshPatritions = new JCheckBoxMenuItem();
	private JMenuItem       jMenuItem_ClearStatus = new JMenuItem();
	private JMenuItem       jMenuItem_Refresh = new JMenuItem();

	/**
	 * Read through isShowLegend; flipped only by setShowLegend from the Show Legend menu item.
	 */
	private boolean m_isShowLegend = false;

	private JMenu           jMenu_Actions = new JMenu();
	private JMenuItem       jMenuItem_TakeControl = new JMenuItem();
	private JMenuItem       jMenuItem_ReturnControl = new JMenuItem();

	private JMenu           jMenu_Help = new JMenu();
	private JMenuItem       jMenuItem_Contents = new JMenuItem();
	private JMenu           jMenu_Report = new JMenu();
	private JMenuItem       jMenuItem_ShowSource = new JMenuItem();
	private JMenuItem       jMenuItem_CopySource = new JMenuItem();   
	private JMenuItem       jMenuItem_About = new JMenuItem();

	/**
	 * Created only inside addLAFMenu; null until that method runs.
	 */
	private JMenu           jMenu_LookFeel;
	private JMenuItem       jMenuItem_JavaLF;
	private JMenuItem       jMenuItem_WindowsLF;
	private JMenuItem       jMenuItem_MotifLF;
	private JMenuItem       jMenuItem_MacLF;

	/**
	 * Built by initComponents: jSplitPane_Tree has the tree on its left and on its right either
	 * jSplitPane_Main (views above, tabbed view below) or, in editor mode, the active view itself.
	 */
	private JMenuBar        jMenuBar1;
	private JSplitPane      jSplitPane_Tree;
	private JSplitPane      jSplitPane_Main;
	/**
	 * Placeholder panels that fill the split panes until the constructor and ActivateView put the
	 * real views there.
	 */
	private JPanel          jPanel3;
	private JPanel          jPanel2;
	private JPanel          jPanel1;

	/**
	 * 
	 * @return MarvelSession
	 */
	public MarvelSession getMarvelSession(){
		return m_MarvelSession;
	}

	/**
	 * Every status message in this class goes through here; it dereferences tabbedView, which
	 * onDestroy sets to null.
	 */
	public ActivityView getActivityView() {
		return tabbedView.getActivityView();
	}

	public TreeView getTreeView() {
		return Tree;
	}

	public LogicalView getLogicalView() {
		return Logic;
	}

	public PhysicalView getPhysicalView() {
		return Physical;
	}

	public TabbedView getTabbedView() {
		return tabbedView;
	}

	public ZoomView getZoomView() {
		return Zoom;
	}

	public PropertyView getPropertyView() {
		return Property;
	}

	public JApplet getApplet() {
		return m_App;
	}



	public String getMarvelId(){
		return MarvelID;
	}

	//  locking support

	public boolean isNotLocked(){

		// Checks run in this order: without command rights from the session the platform counts as
		// locked; with no MarvelID or no platform element it is locked; otherwise a missing locked
		// attribute means unlocked and only the exact value "false" means unlocked, so "true" or
		// any other value keeps it locked.
		if(m_MarvelSession.isIssuingCommands()==false){//if we can not issues commands then we are locked out...
			return false;
		}
		if(null != MarvelID){
			Element marvelNode = MPMU_Client.getElementById(MarvelID);		// return node from internal representation 
			if(null == marvelNode){
				return false;
			}
			if(marvelNode.hasAttribute("locked")){
				return marvelNode.getAttribute("locked").equals("false");
			}
			else{
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the flag straight onto the local platform element, unlike the UpdateManager.safe*
	 * calls used elsewhere; isNotLocked reads it back.
	 */
	public void lock(){
		if(null != MarvelID){
			Element marvelNode = MPMU_Client.getElementById(MarvelID);		// return node from internal representation 
			if(null != marvelNode){
				marvelNode.setAttribute("locked", "true");
			}
		}
	}

	/**
	 * Counterpart of lock; it also does nothing when no platform is selected or its element isn't
	 * in the document.
	 */
	public void unlock(){
		if(null != MarvelID){
			Element marvelNode = MPMU_Client.getElementById(MarvelID);		// return node from internal representation 
			if(null != marvelNode){
				marvelNode.setAttribute("locked", "false");
			}
		}
	}

	/**
	 * Keeps the tree's root in step with the current platform id; the tree is null after
	 * onDestroy, so then only the field changes.
	 */
	private void setMarvelId(String id) {
		MarvelID = id; 
		if(null!=getTreeView())//if tv is null then don't update it...
			getTreeView().setRootElementId(MarvelID);
	}

	//  Marvel Highlight Node support
	public String getHighlightId() {
		return m_HighlightID;
	}

	/**
	 * Resolves the saved id on each call, so it returns null when nothing is highlighted or the
	 * element has left the document.
	 */
	public Element getHighlightNode(){
		if(m_HighlightID == null) return null;
		return MPMU_Client.getElementById(m_HighlightID, false);
	}

	//  defines accessor
	public static MarvelDefines getMDefines(){
		// Static and shared; only the first window's constructor creates it, and later windows
		// reuse that instance.
		return MDefines;
	}

	//  UI
	public MarvelUI getMUI() {
		return MUI;
	}

	//  UI Schema
	public UISchema getUISchema(){
		return m_UISchema;
	}

	//  Context Menu Manager
	public ContextMenuManager getMenuManager() {
		return MenuManager;
	}

	//
	//  Attributes Accessors and modifiers
	//
	public boolean isEditorMode() {
		return isEditorMode;
	}

	public boolean isClientCanClose() {
		return m_isClientCanClose;
	}

	public boolean isClientCanOpen() {
		return m_isClientCanOpen;
	}  




	/**
	 * Parameters are read before initComponents because the menu builders test isEditorMode and
	 * isDebugMode; MUI, the schema and the menu manager are made before the views, which are all
	 * given this window; m_isClosed is cleared only as the last step.
	 */
	public MainWindow(ClientApplet app, ServerSession server)
	{
		long timeStart = System.currentTimeMillis();

		MPMU_Client.Info("MainWindow initialization...");

		m_App = app;
		m_ServerSession = server;
		m_MarvelSession = null;

		//
		// check start mode
		//
		String platformID = m_App.getParameter("platformID");
		// Any non-empty platformID switches to single-platform mode; getPlatformID later checks
		// that the platform exists.
		if(platformID != null && !"".equals(platformID)){
			isSingleMarvel = true;
		}
		String sessionID = m_App.getParameter("sessionID");
		// An absent or empty sessionID leaves m_SessionId null, which makes every later logon use
		// an empty user name and password.
		if(sessionID == null || "".equals(sessionID)){ 
		}
		else{
			m_SessionId = sessionID;
		}
		String isDebug = m_App.getParameter("debug");
		// Only "true" or "false", in any case, changes the flag; a missing or other value keeps
		// the default false.
		if ("true".equalsIgnoreCase(isDebug)) isDebugMode = true;
		if ("false".equalsIgnoreCase(isDebug)) isDebugMode = false;
		String isConfigurationEditor = m_App.getParameter("configurationEditor");
		// Same rule as for debug: any value other than "true" or "false" leaves editor mode off.
		if ("true".equalsIgnoreCase(isConfigurationEditor)) isEditorMode = true;
		if ("false".equalsIgnoreCase(isConfigurationEditor)) isEditorMode = false;

		//
		// UI Init
		//
		initComponents();
		// The label must exist before setupMenuBar runs, because setupMenuBar may add it to the
		// bar.
		m_ModeLabel = new JLabel( ImageManager.GetIcon("mode_off.gif") );
		m_ModeLabel.addMouseListener(new IssuingCommandsToggleListener(this));
		
		// Installs the bar built by initComponents; setupMenuBar then fills it according to the
		// current flags.
		m_App.setJMenuBar(jMenuBar1);
		setupMenuBar();
		// The window starts with an empty content pane; SelectMarvel and LoadConfiguration add
		// jSplitPane_Tree once something is opened.
		m_App.getContentPane().removeAll();
		// Created only once across all windows, so it reflects the applet of the first window.
		if(MDefines ==null){
			MDefines = new MarvelDefines(m_App);
		}

		MUI = new MarvelUI(m_App, m_ServerSession);
		m_UISchema = new UISchema(this);
		MenuManager = new ContextMenuManager(this, m_ServerSession);
		tabbedView = new TabbedView(this);		
		Tree = new TreeView(this, m_ServerSession);
		Logic = new LogicalView(this);
		Physical = new PhysicalView(this);
		Zoom = new ZoomView(this);
		Property = new PropertyView(this);
		// The tree always fills the left side; what goes on the right depends on the mode.
		jSplitPane_Tree.setLeftComponent(Tree.getView());

		// In editor mode the Physical view replaces jSplitPane_Main at the tree split's right, so
		// there is no tabbed view; otherwise the Physical view goes on top and the tabbed view
		// below.
		if (isEditorMode)
			jSplitPane_Tree.setRightComponent(Physical.getView());
		else{
			jSplitPane_Main.setLeftComponent(Physical.getView());
			jSplitPane_Main.setRightComponent(tabbedView.getView());
		}
		// Attached to a mediator on the document element. Only additions matter: when an element
		// is added directly under the reported parent it goes to ActivateMarvel, which ignores
		// everything except the Marvel element whose id equals MarvelID. So the views are
		// initialised once the selected platform's element arrives from the server.
		m_DataElementListener = new IdentityMutationListener(){
			public void onElementJustAdded(Element newElement, Element elementParent) {
				// An element already moved elsewhere by the time the callback runs is skipped.
				if(newElement.getParentNode() == elementParent){
					ActivateMarvel(newElement);
				}
			}

			public void onElementUpdated(Element newElement, Element refElement, Element elementParent) {
				// no action
			}

			public void onElementBeingRemoved(Element refElement,
					Element elementParent) {
				// no action
			}

			public void onAttributesUpdated(Element refElement,
					Element elementParent) {
				// no action
			}

		};

		//
		//  Listen for Mutation of MainWindow elements
		//
		
		m_DataElementMediator = new IdentityMutationMediator
		(m_ServerSession.getDocument().getDocumentElement(), m_DataElementListener, false);
		
		
		// Events arrive on a separate thread; only the network restore begin and end types produce
		// a status message, and other types are ignored.
		m_eventSubscription = EventManager.getEventManagerInstance().getNewEventSubscription();
		m_eventSubscription.startListeningInSeparateThread(new EventListener(){
			public void onEventOccurence(Event e) {
				if(e.getType().getFullSymbolicName().equals("client.network.restore.begin")){
					getActivityView().setMessage("Connection with server lost, trying to restore...", null, ActivityView.INFO);
				}
				else if (e.getType().getFullSymbolicName().equals("client.network.restore.end")){
					getActivityView().setMessage("Connection with server restored", null, ActivityView.INFO);
				}
			}
		}); 

		// Runs only after construction succeeded, so a constructor that throws leaves the count
		// unchanged and the window marked closed.
		MainWindowCount++;
		m_isClosed = false;
		
		MPMU_Client.Timing("MainWindow done in "+(System.currentTimeMillis()-timeStart));
	}

	/**
	 * The vertical divider's position is the height of the view area above the tabbed view.
	 */
	public int getViewHeight() {
		return jSplitPane_Main.getDividerLocation();
	}

	/**
	 * Width right of the tree divider; for example a 1000-pixel split with its divider at 300
	 * gives 700.
	 */
	public int getViewWidth() {
		return jSplitPane_Tree.getWidth() - jSplitPane_Tree.getDividerLocation();
	}

	/**
	 * Logs the live window count when the garbage collector reclaims the object.
	 */
	protected void finalize()
	throws Throwable {

		MPMU_Client.Info("MainWindow finalize: "+MainWindowCount);
		super.finalize();
	}

	/**
	 * Marks the window closed first so pending highlight and subscribe work bails out, then stops
	 * the mutation and event callbacks, then calls closeClient, which still needs the applet, MUI,
	 * menu manager and views. Only after that are the editor element and the views destroyed and
	 * the references nulled, so no method here may be used afterwards.
	 */
	public void onDestroy() {

		MainWindowCount--;
		MPMU_Client.Info("MainWindow onDestroy: "+MainWindowCount);

		// Set before closeClient, so ActivateView inside closeClient returns at once and doesn't
		// swap components during teardown.
		m_isClosed = true;
		m_DataElementListener = null;
		if(m_DataElementMediator != null){
		m_DataElementMediator.stopListeningForMutation();
		m_DataElementMediator = null; 
		}
		
		// The subscription is disposed with the manager and stopped before the field is cleared,
		// so no further restore messages reach the nulled views.
		EventManager.getEventManagerInstance().disposeEventSubscription(m_eventSubscription);
		m_eventSubscription.stopListening();
		m_eventSubscription = null;
		


		//
		//  Close the Client if not closed
		//
		closeClient();

		//
		//  Remove Editor Entry
		//
		if(isEditorMode)
		{
			// Removes the synthetic editor tree from the shared document so the next editor load
			// starts from a fresh element.
			UpdateManager.safeRemoveChild (MPMU_Client.getElementById(EDITOR_ID, false));
		}

		//
		//  Destroy all view
		//
		tabbedView = null;
		// Each view that has an onDestroy is told before its reference is dropped; tabbedView and
		// Zoom are only nulled.
		if(Tree != null){
			Tree.onDestroy();
			Tree = null;
		}
		if(Logic != null){
			Logic.onDestroy();
			Logic = null;
		}
		if(Physical != null){
			Physical.onDestroy();
			Physical = null;
		}
		Zoom = null;
		if(Property != null){
			Property.onDestroy();
			Property = null;
		}

		MUI = null;
		m_UISchema = null;
		// After this getMenuManager returns null, so closeClient must not run again on this
		// window.
		MenuManager.OnDestroy();
		MenuManager = null;
		m_App = null;
		// Empties the menu bar so its menus no longer refer to this window.
		jMenuBar1.removeAll();
		jMenuBar1 = null;
		jSplitPane_Tree = null;
		jSplitPane_Main = null;
		m_MarvelSession = null;
		m_ServerSession = null;

		MPMU_Client.Info("MainWindow onDestroy: done");
	}

	//
	//  Client routine
	//
	public String addMessage(String message) {		
		// Posts a START entry and returns its message id, which callers pass back to update the
		// same entry; for example "Refresh All" shows "Refresh All in progress...".
		return getActivityView().setMessage(message + " in progress" + "...", null, ActivityView.START);
	}	
	
	
	/**
	 * With no result the message is posted as given; otherwise the suffix and the state depend on
	 * the result, for example "Reboot" and a failed result give "Reboot failed due to the
	 * following reason: " plus the error text with state FAIL.
	 */
	public String setMessage(String message, String messageID, MarvelApi.MarvelApiResult result) {
		if(result == null){
			return getActivityView().setMessage(message, messageID);
		}
		
		if(result.isCompletedSuccessfully()){
			return getActivityView().setMessage(message + " completed successfully", messageID, ActivityView.DONE);
		}
		else{
			String errorMessage = result.getErrorMessage();
			return getActivityView().setMessage(message + " failed due to the following reason: " + errorMessage, messageID, ActivityView.FAIL);
		}
	}

	/**
	 * Resets the title, unsubscribes (errors are logged and teardown goes on), clears the UI
	 * description and context menus, puts the open/close flags back to their start values,
	 * rebuilds the menu bar, empties the content pane and puts the Physical view back in its slot
	 * without highlighting anything.
	 */
	public void closeClient(){
		m_App.SetTitle(MPMU_Client.getResourceString("Dialogs.ClientApplet.Viewer.Title"));
		try {
			// UnsubscribeMarvel does nothing when no platform is selected, so closing an unopened
			// client only resets the UI.
			UnsubscribeMarvel();
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}

		getMUI().clear();
		getMenuManager().clear();
		m_isClientCanClose = false;
		m_isClientCanOpen = true;
		setupMenuBar();
		m_App.getContentPane().removeAll();
		m_App.repaint();
		ActivateView(Physical, null);

		// When the applet reports isApplicaton, the applet's own CloseClient(false) runs as well.
		if (m_App.isApplicaton()) m_App.CloseClient(false);
	}

	public boolean isClosed() {
		return m_isClosed;
	}

	/**
	 * The session id overload of init is used whenever the applet was started with one; otherwise
	 * only the user name and password are passed.
	 */
	public void startTelnetSession(String userName, String password, String marvelId) {
		TelnetWindow telnetWindow = new TelnetWindow(this, m_App, marvelId);
		if(m_SessionId==null)
		{
			telnetWindow.init(userName, password);
		}
		else
		{
			telnetWindow.init(userName, password, m_SessionId);
		}
		telnetWindow.start();
		telnetWindow.setVisible(true);
	}

	/**
	 * Called from the mutation listener and from SelectMarvel; any exception from the views' Init
	 * is logged and the remaining views are not initialised.
	 */
	private void ActivateMarvel(Element node){
		try {
			//
			//  check this is our MARVEL
			//
			if (!node.getNodeName().equals("Marvel") || !node.getAttribute("id").equals(MarvelID)){
				return ;
			}

			//
			//  Activate all the UI
			//
			if (isEditorMode) m_App.SetTitle(MPMU_Client.getResourceString("Dialogs.ClientApplet.Editor.Title"));
			else m_App.SetTitle(node.getAttribute("description") +" - "+
					MPMU_Client.getResourceString("Dialogs.ClientApplet.Viewer.Title"));
			MPMU_Client.Info("ActivateMarvel "+MarvelID);
			// Set before the views' Init calls so they can see that this is a fresh activation.
			isFirstInit = true;
			getTreeView().Init(node);
			getLogicalView().Init(node);
			getPhysicalView().Init(node);
			getTabbedView().Init(node);
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
	}

	/**
	 * Walks up the applet's parents to the enclosing Frame, which owns the modal dialogs; the
	 * applet must sit inside a Frame, because the loop has no other way to end.
	 */
	public Frame getTopmostFrame () {
		Container p = m_App.getParent();
		while(!(p instanceof java.awt.Frame)){
			p = ((java.awt.Component) p).getParent();
		}
		return (java.awt.Frame) p;
	}

	//  restore the last highlighted node
	public void RestoreHighlight () {
		// Re-highlights the saved node after the views are rebuilt; with no saved or resolvable id
		// nothing happens.
		Element node = getHighlightNode(); 
		if(node != null)
			Highlight (node);
	}

	//  highlight the specified node thru all the interface			
	public void Highlight (final Element node) {
		// A null node only logs a warning and a stack trace; the saved highlight and the views
		// stay as they were.
		if(node== null) {  				
			MPMU_Client.Warning("MainWindow.Highlight: null Node");
			Thread.dumpStack();
			return; 							
		} 

		//  save the current highlight context			
		m_HighlightID = node.getAttribute("id");
		//  run the highlight activity on the event dispatch thread
		EventDispatchThreadExecutor eventDispatchThreadExecutor = new EventDispatchThreadExecutor();
		// The saved id is set at once on the calling thread, but the view switching runs later on
		// the event dispatch thread, so the views are touched only from that thread.
		eventDispatchThreadExecutor.execute(new RunnableTask(){
			public void doTheJob(){
				Element curNode = node;
				//  nothing to activate once the views are gone
				if(Tree == null) {  				 				 			 
					return; 							
				}  

				//  set Tree Main Menu Item List and Value
					Tree.Highlight(node);
					// The Actions menu is rebuilt for the clicked node and the radio items are
					// reset to the hidden entry; a matched branch below selects another item.
					setContextMenuItems(node);
					setViewMenuRadioItems(0);
				// Climbs from the clicked node through its ancestors and stops at the first
				// element type that selects a view; if it reaches a null parent or the document
				// node with no match, only the tree highlight and the context menu have changed.
				while (true) { 

					//  get node
					String nodeName = curNode.getNodeName ();

					// Partitions and Racks views get the originally clicked node, not the matched
					// ancestor, so they can highlight the child inside them.
					if(nodeName.equals("Partitions")){

						//  Switch to Partition view
						isZoomActive = false;
						ActivateView(Logic, node);
						setViewMenuRadioItems(1);
						return;
					}

					// The partition to show is found in this order: subPartitionRef, then
					// hardPartitionRef, then the partitions id the logical view already holds; for
					// example an empty subPartitionRef and hardPartitionRef "p7" highlight element
					// p7 in both the tree and the logical view.
					if(nodeName.equals("LogicalCPU")){

						//  Switch to Partition view
						isZoomActive = false;
						String partitionsId = null;
						String subpId =curNode.getAttribute("subPartitionRef"); 
						if(subpId.length() != 0) partitionsId = subpId;
						if(partitionsId == null) {
							String hpId =curNode.getAttribute("hardPartitionRef"); 
							if(hpId.length() != 0) partitionsId = hpId;
							if(partitionsId == null){ 
								partitionsId = getLogicalView().getPartitionsId();
							}
						}

						// This local node hides the task's node from here on, so the tree and the
						// logical view get the partition element, not the CPU.
						Element node = MPMU_Client.getElementById(partitionsId);
						Tree.Highlight(node);

						ActivateView(Logic, node);
						setViewMenuRadioItems(1);
						return;
					}


					// In editor mode, Racks from a configuration other than the one on screen make
					// the Physical view re-init with that configuration, which is the Racks'
					// parent.
					if(nodeName.equals("Racks")){

						//  Switch to Physical view
						isZoomActive = false;
						if((isEditorMode)
								&&(!curNode.getAttribute("id").equals(Physical.getRacksId()))){
							Physical.Init((Element)curNode.getParentNode());
						}

						ActivateView(Physical, node);
						setViewMenuRadioItems(2);
						return;
					}

					// A template or configuration is shown through its Racks child; one without
					// Racks falls through to the later checks and the climb goes on.
					if((isEditorMode)
							&&((nodeName.equals("MarvelTemplate"))
									||(nodeName.equals("MarvelConfiguration")))){

						//  Switch to Physical view
						isZoomActive = false;
						Element node = (Element)MPMU_Client.selectSingleNode(curNode, "./cfg:Racks");
						if(node != null) {
							if(!node.getAttribute("id").equals(Physical.getRacksId())){
								Physical.Init(curNode);
							}

							ActivateView(Physical, node);
							setViewMenuRadioItems(2);
							return;
						}
					}

					// Boxes open in the Zoom view only after ZoomInSystemBox set the flag, and
					// never in editor mode; otherwise the climb goes on to the Racks above them.
					if(((nodeName.equals("SystemBox"))||(nodeName.equals("ComboBox")))
							&&(isZoomActive)
							&&(!isEditorMode)){

						//  Switch to Zoom main window view
						ActivateView(Zoom, curNode);
						setViewMenuRadioItems(2);
						return;

					}

					// These nodes show in the property view and the radio items stay on the hidden
					// entry.
					if(((nodeName.equals("IOCables"))||(nodeName.equals("IPConnections")))
							||(nodeName.equals("Marvel"))){

						//  Switch to property only window view
						ActivateView(Property, curNode);
						return;

					}

					// Logs also show in the property view, with index 3 selecting the Show Logs
					// item.
					if((nodeName.equals("Log"))||(nodeName.equals("Logs"))){  
						//  Switch to property only window view
						ActivateView(Property, curNode);
						setViewMenuRadioItems(3);
						return;
					}

					//  check parent is value
					if(curNode.getParentNode() == null){
						return;
					}
					// Reaching the document node means the whole path was checked with no match.
					if(curNode.getParentNode().getNodeType() == Node.DOCUMENT_NODE){
						return;
					}

					// go up one level
					curNode = (Element)curNode.getParentNode();
				}
			}
		});
	}

	//  zoom in system box
	public void ZoomInSystemBox(Element element){
		// The flag is set before Highlight queues its task, so the task sees zoom on when it runs.
		isZoomActive = true;
		Highlight(element);
	}

	//  zoom out system box
	public void ZoomOutSystemBox(Element element){
		// With the flag off, the Highlight task skips the Zoom branch and the box's ancestors pick
		// the view.
		isZoomActive = false;
		Highlight(element);
	}

	public boolean isZoomActive(){
		return isZoomActive;
	}

	// Activate the specified view
	private void ActivateView(BaseView view, Element node) {
		// A closed window has no split panes left to change, so the call does nothing.
		if(isClosed()){
			return;
		}
		// The divider position is saved before the swap and restored after it, because replacing a
		// split pane component can move the divider.
		int location = jSplitPane_Main.getDividerLocation();;

		if (isEditorMode){
			// The view is swapped only when it differs from the one shown, so re-highlighting in
			// the same view keeps its component.
			if(jSplitPane_Tree.getRightComponent() != view.getView())
				jSplitPane_Tree.setRightComponent(view.getView());
		}
		else{
			if(jSplitPane_Main.getLeftComponent() != view.getView())
				jSplitPane_Main.setLeftComponent(view.getView());
		}
		// A null node only swaps the view; exceptions from the view's Highlight are logged so the
		// divider is still restored.
		try {
			if(node != null)
				view.Highlight(node);
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
		// In editor mode jSplitPane_Main is not on screen, so its divider is left alone.
		if(!isEditorMode){
			jSplitPane_Main.setDividerLocation(location);
		}
	}

	//
	//  MarvelList test routine
	//
	private String TestMarvelList() {

		//  GetMarvelList
		String  MarvelID = null;

		//  get marvel list
		NodeList MarvelList = null;
		// If the list can't be fetched, an error dialog appears and MarvelList stays null, which
		// below leads to the second "no configured platforms" dialog as well.
		try {
			Element tempDoc = m_ServerSession.getAvailableServerApi().GetMarvelList();
			MarvelList = tempDoc.getElementsByTagName("Marvel");
		} catch (ServerApiFacade.InvocationException e) {
			
			String message = "Failed to show platform list due to the following reason: "  + " " + e.getMessage();
			InformationDialog dialog = new InformationDialog(
					this.getTopmostFrame(), "Server error", message, InformationDialog.ERROR);
			dialog.pack();
			dialog.setLocationRelativeTo(m_App);
			dialog.setVisible(true);
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}

		// With showConfigured false, a platform counts only if its type attribute is "live"; the
		// selection dialog gets the same flag.
		boolean showConfigured = false;
		boolean found = false;

		if(showConfigured){
			found = (MarvelList != null && MarvelList.getLength()!=0);
		}
		else{
			// A single live entry is enough to show the selection dialog, which still gets the
			// whole list.
			for (int i=0; MarvelList != null && i<MarvelList.getLength(); i++){
				if(((Element)MarvelList.item(i)).getAttribute("type").equals("live")){
					found = true;
				}
			}
		}

		// With no usable platform the user is told so and null is returned, which SelectMarvel
		// treats as nothing to open.
		if(found==false){
			//  platform not found - warning should be shown here and returned
			InformationDialog dialog = new InformationDialog(
					this.getTopmostFrame(), "Platform selection",
							"There are currently no configured platforms. \n" +
							"Open the Visual Editor to add your configurations.",
							InformationDialog.ERROR);
			dialog.pack();
			dialog.setLocationRelativeTo(m_App);
			dialog.setVisible(true);
			return null;
		}

		//  show marvel quick select menu, with all fail safe
		MarvelSelectDialog dialog =
			new MarvelSelectDialog(this.getTopmostFrame(),
					MPMU_Client.getResourceString("Dialogs.PlatformSelect.Title"),
					MarvelList, showConfigured);
		dialog.pack();
		dialog.setLocationRelativeTo(m_App);
		dialog.setVisible(true);

		// Dialog value 0 takes the chosen parameters and 2 gives an empty map; any other value
		// leaves the map null. An empty or null map returns null, so only choice 0 with a marvelId
		// entry opens a platform.
		int result = ((Integer)dialog.getValue()).intValue();
		HashMap< String, String > map = null;
		if(result == 0){

			//  take the selected parameters
			map = dialog.getReturnParameters();

		}
		else if(result == 2){

			// no parameters
			map = new HashMap< String, String >();

		}

		// This local MarvelID hides the field, so the selection doesn't change the current
		// platform here; SelectMarvel does that.
		MarvelID = null;
		if(map != null && !map.isEmpty()){

			MarvelID = map.get("marvelId");

		}
		return MarvelID; 
	}

	/* ---------------------------------------------------------- */
	/* Editor routine */

	public void setChangedID(String id){
		// Only stores the lock value; callers rebuild the menu bar themselves so that Save and
		// Discard follow it.
		m_ChangedID = id;
	}


	/**
	 * Takes the edit lock for the configuration or template that encloses cfgNode, only when no
	 * other edit holds it, marks it modified, enables Save and Discard, and re-inits the Physical
	 * view with it; a node outside any configuration is ignored.
	 */
	public void BeginChanges(Element cfgNode) {
		if(!isChangesAllowed()){
			return;
		}

		Element figNode = getConfigurationNode(cfgNode);
		if(figNode == null){
			return;
		}

		//  Set Edit Flag
		this.setChangedID(figNode.getAttribute("id"));
		// Marks the element as modified for display; SaveChanges and DiscardChanges remove the
		// attribute again.
		UpdateManager.safeSetAttribute(figNode,"modified", modifyAttrContent); 
		setupMenuBar();

		Highlight(figNode);
		Physical.Init(figNode);
	}

	/**
	 * Shows the edited configuration and asks for confirmation; on confirm it reloads the whole
	 * editor tree from the server and re-highlights the element that sits in the same place in the
	 * reloaded tree.
	 */
	public void DiscardChanges() {

		Element figNode = MPMU_Client.getElementById(m_ChangedID);
		Highlight(figNode);

		ConfirmationDialog dialog = new ConfirmationDialog(
				this.getTopmostFrame(),
				MPMU_Client.getResourceString("Dialogs.MainWindow.DiscardChanges.DialogTitle"),
				MPMU_Client.getResourceString("Dialogs.MainWindow.DiscardChanges.DialogMessage"),
				ConfirmationDialog.QUESTION);
		dialog.pack();
		dialog.setLocationRelativeTo(m_App);
		dialog.setVisible(true);
		// Anything but 0 keeps the edit and its lock.
		int result = ((Integer)dialog.getValue()).intValue();
		if(result != 0){
			return;
		}

		//
		//  Revert Data
		//
		this.setChangedID("");

		// While reloading, m_ChangedID is "" so isChangesAllowed is false and no id matches; it
		// goes back to null once the reload is done.
		UpdateManager.safeRemoveAttribute (figNode, "modified");
		// The list is taken before the reload; the old editor tree is then detached but still
		// intact, so positions in it can be compared with the new tree.
		NodeList oldNodes = ((Element)figNode.getParentNode().getParentNode()).getElementsByTagName(figNode.getTagName());
		LoadConfigurationEx();
		this.setChangedID(null);

		//  show the reloaded element in the place of the discarded one (none for a new one);
		//  the ids given before the reload name other elements now
		NodeList newNodes = MPMU_Client.getElementById(EDITOR_ID).getElementsByTagName(figNode.getTagName());
		// The reload resets the id counter, so old ids now name other elements and the saved
		// highlight must be dropped; for example the third MarvelConfiguration in the old tree
		// maps to the third one in the new tree.
		m_HighlightID = null;
		for(int i = 0; i < oldNodes.getLength(); i++){
			if(oldNodes.item(i) == figNode){
				figNode = (Element)newNodes.item(i);
				break;
			}
		}
		if(figNode != null){
			Highlight(figNode);
		}
		Physical.Init(figNode);
		setupMenuBar();
	}

	/**
	 * Marks racks numbered 0 before saving: every Rack of the configuration loses secondZeroRack,
	 * then if exactly two racks have number 0 the first gets "false" and the second "true". For
	 * example racks 0, 0, 1 mark both zeros, and racks 0, 1, 2 mark none. The modified flag is
	 * removed so it isn't sent.
	 */
	public void SaveChanges(){
		Element figNode = MPMU_Client.getElementById(m_ChangedID);
		Highlight(figNode);

		// "" keeps isChangesAllowed false during the save while no element id matches it.
		setChangedID("");
		NodeList res = MPMU_Client.selectNodeList(figNode, "./cfg:Racks/cfg:Rack");
		for(int i = 0; i < res.getLength(); i++){
			UpdateManager.safeRemoveAttribute((Element)res.item(i), "secondZeroRack", false);
		}

		res = MPMU_Client.selectNodeList(figNode, "./cfg:Racks/cfg:Rack[@number='0']");
		if(res.getLength() == 2){
			UpdateManager.safeSetAttribute((Element)res.item(0), "secondZeroRack", "false", false);
			UpdateManager.safeSetAttribute((Element)res.item(1), "secondZeroRack", "true", false);
		}
		
		UpdateManager.safeRemoveAttribute(figNode, "modified");
	
		boolean saved = SaveConfiguration();
		// The lock is released before a failed save calls BeginChanges, because BeginChanges
		// refuses while another edit holds the lock.
		setChangedID(null);
		if(!saved){
			//  not saved: the changes go on
			BeginChanges(figNode);
			return;
		}
		setupMenuBar();
		Physical.Init(figNode);
	}

	/**
	 * Only null releases the lock; both an id and "" block new edits.
	 */
	public boolean isChangesAllowed() {
		if(m_ChangedID == null){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * True only while an edit holds the lock and the node's enclosing configuration has that exact
	 * id; false when no edit runs or the node is outside any configuration.
	 */
	public boolean isChanged(Element node) {
		//
		//  method guarantee that or all configuration or all user node can be changed
		// in the same time
		//
		if(isChangesAllowed()){
			return false;
		}

		Element figNode = getConfigurationNode(node);
		if(figNode == null){
			return false;
		}
		String idL = figNode.getAttribute("id");
		if(idL.equals(m_ChangedID)){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * A node outside any configuration is never accessible; while an edit holds the lock only the
	 * edited configuration is accessible, and with no edit every configuration is.
	 */
	public boolean isAccessAllowed(Element node) { 
		//
		//  it is elastic and reflect is template copied
		//
		Element figNode = getConfigurationNode(node);
		if(figNode == null){
			return false;
		}
		String idL = figNode.getAttribute("id");
		if(!idL.equals(m_ChangedID)){
			if(!isChangesAllowed()){
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as isAccessAllowed, and in addition a configuration whose readOnly attribute is
	 * "true" is refused even while it is being edited.
	 */
	public boolean isModificationAllowed(Element node) { 
		//
		//  it is solid and takes flag from template
		//
		Element figNode = getConfigurationNode(node);
		if(figNode == null){
			return false;
		}
		String idL = figNode.getAttribute("id");
		if(!idL.equals(m_ChangedID)){
			if(!isChangesAllowed()){
				return false;
			}
		}
		String readOnly = figNode.getAttribute(readOnlyAttrName);
		if("true".equals(readOnly)){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * Checks only the readOnly flag of the enclosing configuration and ignores the edit lock.
	 */
	public boolean isChangeable(Element node){
		Element figNode = getConfigurationNode(node);
		if(figNode == null){
			return false;
		}
		String readOnly = figNode.getAttribute(readOnlyAttrName);
		if("true".equals(readOnly)){
			return false;
		}
		else{
			return true;
		}

	}

	/**
	 * Checks the node itself first, then each ancestor, returning the nearest MarvelTemplate or
	 * MarvelConfiguration; null input or a node with neither above it gives null.
	 */
	public static Element getConfigurationNode(Element node){
		Node current = node;
		
		while(current != null){
			String name = current.getNodeName();
			if("MarvelTemplate".equals(name) || "MarvelConfiguration".equals(name)){
				return (Element)current;
			}			
			current = current.getParentNode(); 
		}
		return null;		
	}

	/**
	 * Gives null when the parameter is absent or empty, when the server list can't be fetched, or
	 * when no Marvel in the list has that id; the last two cases also show an error dialog.
	 */
	private String getPlatformID(){
		String platformID = m_App.getParameter("platformID");
		if(platformID == null || "".equals(platformID)){
			return null;
		}	
		else{
			NodeList MarvelList = null;
			int found = 0;
			try {
				MarvelList = m_ServerSession.getAvailableServerApi().GetMarvelList().getElementsByTagName("Marvel");
				for (int i=0; i<MarvelList.getLength() ; i++){
					if(platformID.equals(((Element)MarvelList.item(i)).getAttribute("id"))){
						found = 1;
					}
				}
			} catch (ServerApiFacade.InvocationException e) {
				String message = "Failed to verify platformID due to the following reason: "  + " " + e.getMessage();
				InformationDialog dialog = new InformationDialog(
						this.getTopmostFrame(), "Server error", message, InformationDialog.ERROR);
				dialog.pack();
				dialog.setLocationRelativeTo(m_App);
				dialog.setVisible(true);
				return null;
			}		
			if(found == 0){
				String message = "Failed to open platform due to the following reason: "  + platformID + " - no such platform exist."; 
				InformationDialog dialog = new InformationDialog(
						this.getTopmostFrame(), "Open platform failed", message, InformationDialog.ERROR);
				dialog.pack();
				dialog.setLocationRelativeTo(m_App);
				dialog.setVisible(true);
				return null;
			}
			else{
				return platformID;
			}
		}
	}

	/**
	 * With create set, cfgNode is the container and a new MarvelTemplate or MarvelConfiguration is
	 * built but attached only after the dialog returns OK; otherwise cfgNode is edited in place,
	 * and the dialog may change it only while its edit holds the lock.
	 */
	public void EditConfiguration(Element cfgNode, boolean create) {
		// This routine is operational in both template and configuration mode
		Element father = null;
		if(create){
			father = cfgNode;
		}
		else{
			father = (Element)cfgNode.getParentNode();
		}

		//
		//  Check template or configuration mode is on
		//
		boolean isTemplate = "MarvelTemplates".equals(father.getTagName()); 	      

		//
		//  Create node if needed
		//
		Document document = m_ServerSession.getDocument();
		if(create){
			// New elements take the editor tree's namespace so that namespaced lookups such as
			// ./cfg:Racks find them.
			String namespaceURI = MPMU_Client.getElementById(EDITOR_ID).getNamespaceURI();
			cfgNode = document.createElementNS(namespaceURI, (isTemplate ? 
					"MarvelTemplate" : "MarvelConfiguration"));
			cfgNode.setAttribute("id", getNewID());
			
			Element racksNode = document.createElementNS(namespaceURI, "Racks");
			// The Racks child gets a generated id at once, so it can be highlighted before the
			// first save.
			FillElementIDs(racksNode);
			cfgNode.appendChild(racksNode);
		}

		EditConfigurationDialog dialog = new EditConfigurationDialog(
				this.getTopmostFrame(), cfgNode, father, 
				create ? true : isChanged(cfgNode));
		dialog.pack();
		dialog.setLocationRelativeTo(m_App);
		dialog.setVisible(true);
		int result = ((Integer)dialog.getValue()).intValue();
		// A cancelled dialog drops a newly built element, since it was never attached.
		if(result != 0){
			return;
		}

		//
		//  Start Changes
		//
		if(create){
			if(!"".equals(cfgNode.getAttribute("templateRef"))){
				// When a template reference was chosen, the first child is removed; at creation
				// that is the Racks element built above.
				cfgNode.removeChild(cfgNode.getFirstChild());
			}
			UpdateManager.safeAppendChild(father, cfgNode);
			BeginChanges(cfgNode);
		}    

		//
		//  Revert to Tree focus
		//
		Physical.clearRacksId();
		RestoreHighlight();
	}

	public void CopyConfiguration(Element cfgNode) {
		// The prefix is put before the copy's description and, when present, its name, so "Lab"
		// becomes "Copy of Lab".
		CopyConfigurationEx(cfgNode, "Copy of ");
	}

	public void CopyConfigurationEx(Element cfgNode, String prefix) {
		//
		// This routine is operational in both template and configuration mode
		//
		Element father = (Element)cfgNode.getParentNode();

		//
		//  Clone node
		//
		cfgNode = (Element)cfgNode.cloneNode(true);
		// The copy gets a fresh id and loses idSaved, so after RemoveElementIDs it carries no id
		// at all rather than the source's server id.
		cfgNode.setAttribute("id", getNewID());
		cfgNode.removeAttribute("idSaved");
		cfgNode.setAttribute("description", prefix + cfgNode.getAttribute("description"));
		// The copy is always editable, even when the source was read-only.
		cfgNode.removeAttribute(readOnlyAttrName);
		if(cfgNode.hasAttribute("name")){
			cfgNode.setAttribute("name", prefix + cfgNode.getAttribute("name"));
		}
		
		//
		//  Make copy
		//
		EditConfigurationDialog dialog = new EditConfigurationDialog(
				this.getTopmostFrame(), cfgNode, father, true);
		dialog.pack();
		dialog.setLocationRelativeTo(m_App);
		dialog.setVisible(true);
		int result = ((Integer)dialog.getValue()).intValue();
		// Cancel discards the detached clone and nothing in the document changes.
		if(result != 0){
			return;
		}

		// Descendants of the clone still carry the source's generated ids. Stripping them restores
		// the server ids, and refilling gives fresh ids while saving the server ids in idSaved
		// again.
		RemoveElementIDs(cfgNode);
		// For a configuration, templateRef is mapped through the templates container, which is
		// found under the editor root above the copy's container.
		if ("MarvelConfiguration".equals (cfgNode.getTagName()))
			FillElementIDs (cfgNode, (Element) ((Element)(father.getParentNode())).getElementsByTagName
					("MarvelTemplates").item(0));
		else 
			FillElementIDs(cfgNode);
		UpdateManager.safeAppendChild(father, cfgNode);

		//
		//  Start Changes
		//
		BeginChanges(cfgNode);
	}

	/**
	 * Logs on afresh, with the session id or else with an empty user and password, loads templates
	 * and (without a session id) configurations, builds a new Marvel root with generated ids,
	 * swaps it for the old editor tree and logs off. A failed logon shows an error and leaves the
	 * old tree in place, while a failed load only logs the error and leaves that part out.
	 */
	public void LoadConfigurationEx() {
		//
		//  Logoff / Logon
		//
		if(m_ServerSession.getAdminApi().IsLoggedOn()){
			m_ServerSession.getAdminApi().Logoff();
		}
		try{
			if(m_SessionId != null)
				m_ServerSession.getAdminApi().Logon(m_SessionId);
			else
				m_ServerSession.getAdminApi().Logon("","");
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(
					this.getTopmostFrame(),
					MPMU_Client.getResourceString("Dialogs.MainWindow.AdminLogon.FailedMessage"),
					MPMU_Client.getResourceString("Dialogs.MainWindow.AdminLogon.FailedTitle"), 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		//
		//  Load Marvel Configurations
		//
		Element marvelCfgPart = null;
		Element marvelCfgRoot = null;
		try{
			//  configurations are loaded only without a session id
			if(m_SessionId == null)
				marvelCfgPart = m_ServerSession.getAdminApi().GetMarvelConfigurations();
		} 
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}

		//
		//  Load Marvel Templates
		//
		Element marvelTemplPart = null;
		Element marvelTemplRoot = null;
		try{
			marvelTemplPart = m_ServerSession.getAdminApi().GetMarvelTemplates();
		} 
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}

		//
		//  Make Document, Create Config Node and append all parts
		//
		Document document = m_ServerSession.getDocument();
		// The namespace is taken from the templates, otherwise from the configurations; with
		// neither the root is created without a namespace.
		Element marvelPart = (null != marvelTemplPart) ? marvelTemplPart : marvelCfgPart;
		String namespaceURI = (null != marvelPart) ? marvelPart.getNamespaceURI() : null;
		setMarvelId(EDITOR_ID);

		Element marvelRoot = document.createElementNS(namespaceURI, "Marvel");
		marvelRoot.setAttribute("id", EDITOR_ID);

		// The counter restarts for each load, so ids are stable only within one loaded tree.
		resetID();
		// Templates are appended before configurations are filled, because the configurations'
		// templateRef values are mapped by searching the root for templates whose idSaved matches.
		if(null != marvelTemplPart){
			marvelTemplRoot = (Element)document.importNode(marvelTemplPart, true);
			FillElementIDs(marvelTemplRoot);
			marvelRoot.appendChild(marvelTemplRoot);
		}

		if(null != marvelCfgPart){
			marvelCfgRoot = (Element)document.importNode(marvelCfgPart, true);
			FillElementIDs(marvelCfgRoot, marvelRoot);
			marvelRoot.appendChild(marvelCfgRoot);
		}

		//
		//  Replace and Activate
		//
		UpdateManager.safeRemoveChild(MPMU_Client.getElementById(EDITOR_ID, false), false);
		UpdateManager.safeAppendChild(document.getDocumentElement(), marvelRoot);

		//
		//  Restore Logoff status
		//
		m_ServerSession.getAdminApi().Logoff();
	}

	/**
	 * Blocks the Open item first, shows the tree split, loads the editor's UI description from
	 * m-ui-editor.xml next to the applet's document, then loads the data and allows closing.
	 */
	public void LoadConfiguration() {
		//
		//  All admin commands for configurations
		//

		//  set menu to "safe mode"
		m_isClientCanOpen = false;

		/* now set ui to editor mode, wiping out all other ui's */
		m_App.getContentPane().removeAll();
		m_App.getContentPane().add(jSplitPane_Tree);
		m_App.validate();
		/* load the editor ui */
		try{
			DOMParser parse = new DOMParser();
			// External general and parameter entities are not fetched while parsing; a parse
			// failure is logged and the data is loaded anyway.
			parse.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parse.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			URL rootUrl = new URL(m_App.getDocumentBase(), "m-ui-editor.xml");
			parse.parse(rootUrl.toString());
			Document doc = parse.getDocument();
			MUI.setDocument(doc);
		} catch (Exception ex) {
			MPMU_Client.Exception(ex);
		}
		LoadConfigurationEx();
		m_isClientCanClose = true;
		m_isClientCanOpen = false;
		setupMenuBar();
	}

	/**
	 * Post-increment gives the current value, then advances it: with ID at 5 this returns "id-5"
	 * and leaves 6.
	 */
	public static String getNewID() {
		return PrefixID + (ID++);
	}

	/**
	 * Called only from LoadConfigurationEx, just before a fresh tree is filled.
	 */
	private static void resetID(){
		ID = 0;
	}

	/**
	 * Walks the subtree depth-first, parent before children. Each element gets a new id; a
	 * non-empty previous id goes to idSaved. A templateRef is kept in templateRefSaved and
	 * replaced by the generated id of the MarvelTemplate under source whose idSaved matches: for
	 * example templateRef "T1" and a template now "id-4" with idSaved "T1" give templateRef
	 * "id-4". With no match, templateRef keeps the server value.
	 */
	public static void FillElementIDs(Element root, Element source){
		if("".equals(root.getAttribute("id"))){
			root.setAttribute("id", getNewID());
		}
		else{
			root.setAttribute("idSaved", root.getAttribute("id"));
			root.setAttribute("id", getNewID());
		}
		if(root.hasAttribute("templateRef")){
			String templateRef = root.getAttribute("templateRef");
			root.setAttribute("templateRefSaved", templateRef);

			//
			//  Find template Id
			//
			
			NodeList nodes = source.getElementsByTagName("MarvelTemplate");
			for(int i =0; i<nodes.getLength(); i++){
				Element element = (Element)nodes.item(i);
				if(element.getNodeType() != Node.ELEMENT_NODE) continue;

				if(templateRef.equals(element.getAttribute("idSaved"))){
					root.setAttribute("templateRef", element.getAttribute("id"));
					break;
				}
			}
		}

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				FillElementIDs((Element)children.item(i), source);
		}


	}

	/**
	 * Same id assignment as the two-argument form, but templateRef values are left as they are.
	 */
	public static void FillElementIDs(Element root){
		if("".equals(root.getAttribute("id"))){
			root.setAttribute("id", getNewID());
		}
		else{
			root.setAttribute("idSaved", root.getAttribute("id"));
			root.setAttribute("id", getNewID());
		}

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				FillElementIDs((Element)children.item(i));
		}
	}

	/**
	 * Undoes FillElementIDs over the subtree: a generated id is removed, idSaved is moved back
	 * into id, and templateRefSaved back into templateRef. For example id "id-4" with idSaved "T1"
	 * becomes id "T1", and an element that had no id before the fill ends with none.
	 */
	public static void RemoveElementIDs(Element root){

		if(root.getAttribute("id").startsWith(PrefixID)){
			root.removeAttribute("id");
		}
		if(root.hasAttribute("idSaved")){
			root.setAttribute("id",root.getAttribute("idSaved"));
			root.removeAttribute("idSaved");
		}
		if(root.hasAttribute("templateRefSaved")){
			root.setAttribute("templateRef",root.getAttribute("templateRefSaved"));
			root.removeAttribute("templateRefSaved");
		}

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				RemoveElementIDs((Element)children.item(i));
		}
	}

	/**
	 * After confirmation the template or configuration is removed locally and the editor tree is
	 * saved at once; if that save fails, the tree is reloaded so it shows what the server still
	 * holds.
	 */
	public void PermanentDestroyElement(Node node){
		Element element = (Element)node;
		String type = "MarvelTemplate".equals(element.getTagName()) ? " template?" : " configuration?" ;
		String name = " " + element.getAttribute("name") + type;
		ConfirmationDialog dialog = new ConfirmationDialog(
				this.getTopmostFrame(),
				MPMU_Client.getResourceString("Dialogs.MainWindow.PermanentDestroyElement.DialogTitle"),
				MPMU_Client.getResourceString("Dialogs.MainWindow.PermanentDestroyElement.DialogMessage") + name,
				ConfirmationDialog.QUESTION);
		dialog.pack();
		dialog.setLocationRelativeTo(m_App);
		dialog.setVisible(true);

		int result = ((Integer)dialog.getValue()).intValue();
		if(result != 0){
			return;
		}

		UpdateManager.safeRemoveChild(node);
		if(!SaveConfiguration()){
			//  not destroyed on the server: show what it still holds
			LoadConfigurationEx();
		}
	}

	public void DeleteElement(Node node){
		DeleteElementEx(node, true);
	}

	/**
	 * Removes the node from the local document only; nothing is sent to the server here.
	 */
	public void DeleteElementEx(Node node, boolean confirm){
		if(confirm){
			ConfirmationDialog dialog = new ConfirmationDialog(
					this.getTopmostFrame(),
					MPMU_Client.getResourceString("Dialogs.MainWindow.DeleteElement.DialogTitle"),
					MPMU_Client.getResourceString("Dialogs.MainWindow.DeleteElement.DialogMessage"),
					ConfirmationDialog.QUESTION);
			dialog.pack();
			dialog.setLocationRelativeTo(m_App);
			dialog.setVisible(true);
			int result = ((Integer)dialog.getValue()).intValue();
			if(result != 0){
				return;
			}
		}
		UpdateManager.safeRemoveChild(node);
	}

	/**
	 * Logs on afresh, sends deep copies of the configurations (only without a session id) and of
	 * the templates, with generated ids stripped, then logs off. The in-memory tree keeps its ids
	 * for further editing. A failure in one part is logged and the other part is still tried; a
	 * failed logon returns false at once.
	 */
	private boolean SaveConfiguration() {
		//
		//  Logoff / Logon
		//
		if(m_ServerSession.getAdminApi().IsLoggedOn()){
			m_ServerSession.getAdminApi().Logoff();
		}
		try{
			if(m_SessionId != null)
				m_ServerSession.getAdminApi().Logon(m_SessionId);
			else
				m_ServerSession.getAdminApi().Logon("", "");
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(
					this.getTopmostFrame(),
					MPMU_Client.getResourceString("Dialogs.MainWindow.AdminLogon.FailedMessage"),
					MPMU_Client.getResourceString("Dialogs.MainWindow.AdminLogon.FailedTitle"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//
		//  Save Marvel Configurations
		//
		Element root = null;
		boolean saved = true;

		// MarvelID equals EDITOR_ID while the editor is open, so this is the synthetic editor
		// root.
		Element marvel = MPMU_Client.getElementById(getMarvelId());
		try {
			//  configurations are saved only without a session id
			if(m_SessionId == null){
				root = (Element)((Element)marvel.getElementsByTagName("MarvelConfigurations").item(0)).cloneNode(true);
				RemoveElementIDs(root);
				m_ServerSession.getAdminApi().SetMarvelConfigurations(root);
			}
		} 
		catch (Exception e) {
			MPMU_Client.Exception(e);
			saved = false;
		}

		//
		//  Save Marvel Templates
		//

		try {
			root = (Element)((Element)marvel.getElementsByTagName("MarvelTemplates").item(0)).cloneNode(true);
			RemoveElementIDs(root);
			m_ServerSession.getAdminApi().SetMarvelTemplates(root);
		} 
		catch (Exception e) {
			MPMU_Client.Exception(e);
			saved = false;
		}


		//
		//  Restore Logoff status
		//
		m_ServerSession.getAdminApi().Logoff();
		return saved;
	}

	/**
	 * The whole selection runs as one task on the event dispatch thread: log on, pick a platform,
	 * get the platform session, activate the views if the platform element is already present,
	 * show the split panes, then subscribe on a worker thread.
	 */
	public void SelectMarvel() {
		//
		//  process the select request
		//
		RunnableTask EQRunnable = new RunnableTask() {
			protected void doTheJob() {
				boolean logonSucceeded = false;
				try {
					if (m_SessionId != null)
						logonSucceeded = m_ServerSession.Logon(m_SessionId);
					else
						logonSucceeded = m_ServerSession.Logon("", "");
				} catch (ServerApiFacade.InvocationException e) {
					// A server error shows this dialog and leaves logonSucceeded false, so the
					// "Logon failed" dialog below follows it.
					String message = "Failed to log on to the server due to the following reason: "  + 
					e.getMessage();
					InformationDialog dialog = new InformationDialog(
							getTopmostFrame(), "Server error", message, InformationDialog.ERROR);
					dialog.pack();
					dialog.setLocationRelativeTo(m_App);
					dialog.setVisible(true);
				}
				// The failure text depends on whether a session id or the empty user name and
				// password was used.
				if (logonSucceeded == false){
					String message = null;
					if (m_SessionId != null)
						message = "Failed to log on to the server due to the following reason: " + 
						"session authentication failed";
					else
						message = "Failed to log on to the server due to the following reason: " + 
						"username/password authentication failed"; 
					InformationDialog dialog = new InformationDialog(
							getTopmostFrame(), "Logon failed", message, InformationDialog.ERROR);
					dialog.pack();
					dialog.setLocationRelativeTo(m_App);
					dialog.setVisible(true);
					return;
				}

				//
				//  get marvel to open
				//
				String result = null;
				result = getPlatformID(); //single marvel support
				// In single-platform mode the platformID parameter alone picks the platform;
				// otherwise the dialog's choice replaces it.
				if(isSingleMarvel){
					// remove the open item from the menu
					jMenu_Debug.remove(jMenuItem_Open);
				}
				else{ //multi marvel open mode...
					//  test marvel list
					result = TestMarvelList();
				}

				if(result == null){ //then there is no platform or operator has canceled the dialog	
					//  Client Finished
					return;
				}

				System.err.println("");
				MPMU_Client.Info("Open platform -> "+result);

				//
				//  the client may have been closed while the platform was being selected
				//
				if(isClosed()){
					return;
				}
				setMarvelId(result);

				m_MarvelSession =
					MarvelSession.getInstance(MarvelID, m_ServerSession);

				// If the platform element is already in the document, the views are activated now,
				// after the UI description is fetched if missing; otherwise the mutation listener
				// activates them when the element arrives.
				Element marvelNode = MPMU_Client.getElementById(MarvelID, false);
				if(marvelNode != null){
					if(MUI.getDocument() == null && !MUI.getMUIFromServer(MarvelID)){ //if we don't have the ui yet, lets try to get it...
						MPMU_Client.Error("MainWindow.SelectMarvel: Can't get UI: id - "+MarvelID);
						return;
					}
					ActivateMarvel(marvelNode);
				}

				m_isClientCanOpen = false;

				//
				//  update main Menu
				//
				setupMenuBar();
				m_App.getContentPane().removeAll();
				m_App.getContentPane().add(jSplitPane_Tree);
				m_App.validate();

				// subscribe in a separate thread so the gui can be updated
				JustInThreadExecutor jITExecutor = new JustInThreadExecutor();
				jITExecutor.execute(new RunnableTask(){
					public void doTheJob(){
						long start = System.currentTimeMillis();
						SubscribeMarvel(MarvelID);
						MPMU_Client.Timing("SubscribeMarvel done in "+(System.currentTimeMillis()-start));
					}
				});


			}
		};	
		EventDispatchThreadExecutor eventDispatchThreadExecutor = new EventDispatchThreadExecutor();
		eventDispatchThreadExecutor.execute(EQRunnable);
	}

	/**
	 * Used inside SubscribeMarvel only, to jump to the failure handling when the UI description
	 * can't be fetched.
	 */
	public static class SubscribeException extends Exception{}

	/**
	 * Registers this window with the platform session, makes sure the UI description is there,
	 * then subscribes. isSubscribed becomes 1 only after subscribe returns, so any exception leads
	 * to the failure branch, which unregisters, clears the platform id and posts a FAIL message. A
	 * server error on a window already closed returns early, before the flags or the menus are
	 * touched.
	 */
	private void SubscribeMarvel(String marvelID){

		//
		// sanity checks
		//
		if((null == marvelID) || (marvelID.length()==0) ) {
			MPMU_Client.Error("MainWindow.SubscribeMarvel: invalid id - "+marvelID);
			return;
		}
		MPMU_Client.Info("SubscribeMarvel: id - "+ marvelID );
		int isSubscribed = 0;

		//  register ourselfs
		m_MarvelSession.registerMainWindow(this);
		setMarvelId(marvelID);

		try {
			//
			//  get the MUI from the server, if we don't have one
			//
			if(MUI.getDocument() == null){
				if(!MUI.getMUIFromServer(marvelID)){ //lets try to get it...
					MPMU_Client.Error("MainWindow.SubscribeMarvel: Can't get UI: id - "+marvelID);
					throw new SubscribeException();
				}

			}

			long timeSubscribeMarvel = System.currentTimeMillis();

			//  subscribe
			m_MarvelSession.subscribe(this);
			isSubscribed = 1;
			MPMU_Client.Timing("Subscribe done in "+(System.currentTimeMillis()-timeSubscribeMarvel));

			MPMU_Client.Info("SubscribeMarvel done: id - "+marvelID);
		} catch (SubscribeException E) {
			//nothing..
		} catch (ServerApiFacade.InvocationException E) {
			if(isClosed()){
				// the client was closed while it was coming up
				MPMU_Client.Warning("MainWindow.SubscribeMarvel: supressed exception on closed client!");
				return;//lets finish quietly
			}

			MPMU_Client.Exception(E);
			//
			//  Add error message to activity view
			//

			if(getActivityView() != null){
				getActivityView().setMessage(
						"Failed to open platform due to the following reason: " + E.getMessage(), null, ActivityView.FAIL);
			}
		}
		catch (Exception E) {
			MPMU_Client.Exception(E);
		}

		// set status
		if (isSubscribed == 1)
		{
			//  enable close client
			m_isClientCanClose = true;
			m_isClientCanOpen = false;
		}
		else
		{
			//  reset of marvelId
			m_isClientCanOpen = true;
			m_isClientCanClose = false;
			// The platform id is cleared before unregistering, so the tree root is reset as well.
			setMarvelId(null);
			m_MarvelSession.unregisterMainWindow(this);
			MPMU_Client.Error("MainWindow.SubscribeMarvel FAILED: id - " + marvelID);
			getActivityView().setMessage(
					"Subscribe to platform '" + marvelID + "' failed", null, ActivityView.FAIL);
		}		


		//  update controls
		setupMenuBar();
		// The control items need m_MarvelSession, which SelectMarvel set before starting this
		// task.
		setControlMenuItems();
	}

	/**
	 * Does nothing when no platform is selected. It unregisters this window, closes property
	 * windows, clears or destroys the views and, when the platform session is null or empty after
	 * that, removes the platform's element from the shared document before clearing the highlight
	 * and the id.
	 */
	public void UnsubscribeMarvel() {
		String id = getMarvelId();
		if(id == null){
			return;
		}
		MPMU_Client.Info("UnsubscribeMarvel: id - "+ getMarvelId());

		try {
			MPMU_Client.Info("MainWindow::UnsubscribeMarvel - unsubscribing marvel with id "+id);
			
			if(m_MarvelSession != null)
			m_MarvelSession.unregisterMainWindow(this); 
		}
		catch (Exception e) {
			MPMU_Client.Exception(e);
		}
		
		//  Restore Document
		getMenuManager().getProperty().closeAllWindows();
		getTreeView().clearTree();
		getLogicalView().onDestroy();
		getPhysicalView().onDestroy();
		getTabbedView().onDestroy();
		getPropertyView().onDestroy();
		
		//  Restore the version in Cache Document (Clean up)
		if((m_MarvelSession == null) || (m_MarvelSession.isEmpty())) {
			UpdateManager.safeRemoveChild (MPMU_Client.getElementById(id, false));
		}

		MPMU_Client.Info("MainWindow::UnsubscribeMarvel - done. id - " + id);
		m_HighlightID = null;
		setMarvelId(null);
	}

	/**
	 * The outcome is read back from the session after the request, so a refused request gives a
	 * FAIL message rather than an exception.
	 */
	public void beginIssuingCommands() {
		try {
			m_MarvelSession.beginIssuingCommands();
			if (m_MarvelSession.isIssuingCommands()) {        		
				getActivityView().setMessage("Now you have exclusive control for the platform", null, ActivityView.INFO);
			} else {
				getActivityView().setMessage("Sorry, another client has exclusive control for the platform", null, ActivityView.FAIL);
			}
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("Failed to take exclusive control for the platform due to the following reason: " + 
					e.getMessage(), null, ActivityView.FAIL);
		}
	}

	/**
	 * The session is asked again after returning control; if it still reports control, the client
	 * never had it.
	 */
	public void endIssuingCommands() {
		try {
			m_MarvelSession.endIssuingCommands();
			if (m_MarvelSession.isIssuingCommands() == false) {        		
				getActivityView().setMessage("Now you don't have exclusive control for the platform", null, ActivityView.INFO);
			} else {
				getActivityView().setMessage("Sorry, you can't return exclusive control because you don't have it", null, ActivityView.FAIL);
			}
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("Failed to return exclusive control for the platform due to the following reason: " + 
					e.getMessage(), null, ActivityView.FAIL);
		}
	}

	/**
	 * Needs a selected platform, since the session is null before SelectMarvel.
	 */
	public boolean isIssuingCommands() {
		return m_MarvelSession.isIssuingCommands();
	}

	/**
	 * Updates every category this window subscribed to except "events"; the first server error
	 * stops the remaining updates and turns the progress entry into a failure.
	 */
	public void refreshPlatform() {
		ArrayList categoryList = m_MarvelSession.getCategoriesSubscribed(this);
		String refreshPlatformId = this.addMessage("Refresh All");
		try {
			Iterator categoryListIterator = categoryList.iterator();
	    	while(categoryListIterator.hasNext()){
	    		String category = (String)categoryListIterator.next();
	    		if(!category.equals("events"))
	    		m_MarvelSession.update(category);
	    	}
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("Refresh All failed due following reason: " + e.getMessage(), refreshPlatformId, ActivityView.FAIL);
			return;
		}		
		getActivityView().setMessage("Refresh All completed successfully", refreshPlatformId, ActivityView.DONE);
	}

	/**
	 * Updates only the hardware-related categories this window subscribed to, in the order
	 * physical, indications, cabling; a category not subscribed is skipped, not treated as an
	 * error.
	 */
	public void refreshHardware() {
		ArrayList categoryList = m_MarvelSession.getCategoriesSubscribed(this);
		String refreshHardwareId = this.addMessage("Refresh Hardware");
		try {
			if(categoryList.contains("physical"))
				m_MarvelSession.update("physical");
			if(categoryList.contains("indications"))
				m_MarvelSession.update("indications");
			if(categoryList.contains("cabling"))
				m_MarvelSession.update("cabling");			
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("Refresh Hardware failed due following reason: " + e.getMessage(), refreshHardwareId, ActivityView.FAIL);
			return;
		}		
		getActivityView().setMessage("Refresh Hardware completed successfully", refreshHardwareId, ActivityView.DONE);
	}

	/**
	 * Covers logical and ipconnections; as in the other refreshes, the first error stops the rest.
	 */
	public void refreshPartitions() {
		ArrayList categoryList = m_MarvelSession.getCategoriesSubscribed(this);
		String refreshPartitionsId = this.addMessage("Refresh Partitions");
		try {
			if(categoryList.contains("logical"))
				m_MarvelSession.update("logical");
			if(categoryList.contains("ipconnections"))
				m_MarvelSession.update("ipconnections");
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("Refresh Partitions failed due following reason: " + e.getMessage(), refreshPartitionsId, ActivityView.FAIL);
			return;
		}		
		getActivityView().setMessage("Refresh Partitions completed successfully", refreshPartitionsId, ActivityView.DONE);
	}

	/**
	 * Only the ipconnections category, and only if this window subscribed to it.
	 */
	public void refreshIPConnections() {
		ArrayList categoryList = m_MarvelSession.getCategoriesSubscribed(this);
		String refreshIPConnectionsId = this.addMessage("IP connections refresh");
		try {
			if(categoryList.contains("ipconnections"))
				m_MarvelSession.update("ipconnections");			
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("IP connections refresh failed due following reason: " + e.getMessage(), refreshIPConnectionsId, ActivityView.FAIL);
			return;
		}		
		getActivityView().setMessage("IP connections refresh completed successfully", refreshIPConnectionsId, ActivityView.DONE);
	}

	/**
	 * Only the cabling category, and only if this window subscribed to it.
	 */
	public void refreshCabling() {
		ArrayList categoryList = m_MarvelSession.getCategoriesSubscribed(this);
		String refreshCablingId = this.addMessage("Cabling refresh");
		try {
			if(categoryList.contains("cabling"))
				m_MarvelSession.update("cabling");
		} catch (ServerApiFacade.InvocationException e) {
			getActivityView().setMessage("Cabling refresh failed due following reason: " + e.getMessage(), refreshCablingId, ActivityView.FAIL);
			return;
		}		
		getActivityView().setMessage("Cabling refresh completed successfully", refreshCablingId, ActivityView.DONE);
	}


	//  Look-and-Feel switch routine
	private void SetLAF(String LAF) {
		//  Set LAF
		try {
			// Any failure to load or apply the look-and-feel is swallowed, so the current look
			// stays.
			UIManager.setLookAndFeel(LAF);
			SwingUtilities.updateComponentTreeUI(m_App);
		}
		catch (javax.swing.UnsupportedLookAndFeelException ex) {
		}
		catch (Exception ex) {
		}
	}



	/**
	 * All five menus are built here, before the constructor installs the bar; the divider
	 * positions come from the content pane's current size, so a pane not yet laid out gives
	 * dividers at 0.
	 */
	private void initComponents()
	{
		jMenuBar1 = new JMenuBar();
		jSplitPane_Tree = new JSplitPane();
		jSplitPane_Main = new JSplitPane();
		jPanel3 = new JPanel();
		jPanel2 = new JPanel();
		jPanel1 = new JPanel();

		//  App Menu Bar Construction
		addFileMenu();       // Build File menu
		addDebugMenu();      // Build Debug Menu
		addViewMenu();       // Build View Menu
		addActionsMenu();    // Build Actions Menu
		addHelpMenu();       // Build Help Menu

		//
		//  App Components Construction 
		//
		int width = m_App.getContentPane().getWidth();
		// The tree gets a third of the width, capped at 350 pixels: 900 gives 300, and 1200 gives
		// 400, cut to 350.
		int dividerLocation = width/3;
		// max width is 350
		dividerLocation = (dividerLocation > 350) ? 350 : dividerLocation;
		jSplitPane_Tree.setDividerLocation(dividerLocation);
		jSplitPane_Tree.setDividerSize(5);
		jSplitPane_Tree.setMinimumSize(new Dimension(0, 0));
		jSplitPane_Tree.setPreferredSize(new Dimension(800, 600));
		jSplitPane_Tree.setAutoscrolls(true);

		// The tabbed view below gets a fifth of the height: with 500 pixels the divider sits at
		// 400.
		int height = m_App.getContentPane().getHeight();
		jSplitPane_Main.setDividerLocation(height - (height/5));
		jSplitPane_Main.setDividerSize(5);
		jSplitPane_Main.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane_Main.setMinimumSize(new Dimension(0, 0));
		jSplitPane_Main.setPreferredSize(new Dimension(600, 600));
		jSplitPane_Main.setAutoscrolls(true);
		jPanel3.setMinimumSize(new Dimension(0, 0));
		// Placeholder panels fill both split panes until the constructor and ActivateView put the
		// views there.
		jSplitPane_Main.setRightComponent(jPanel3);
		jPanel2.setDoubleBuffered(false);
		jPanel2.setMinimumSize(new Dimension(0, 0));
		jSplitPane_Main.setLeftComponent(jPanel2);

		jSplitPane_Tree.setRightComponent(jSplitPane_Main);

		jPanel1.setDoubleBuffered(false);
		jPanel1.setMinimumSize(new Dimension(0, 0));
		jSplitPane_Tree.setLeftComponent(jPanel1);
    }

	/**
	 * Reads both the label and the mnemonic from the same resource key and appends the component;
	 * used for items and also for whole menus added to the bar.
	 */
	private static void setResource(JComponent menu,
			JMenuItem component, String key) {

		component.setText(MPMU_Client.getResourceString(key));
		component.setMnemonic(MPMU_Client.getResourceMnemonic(key));
		menu.add(component);
	}

	/**
	 * Installs a new empty bar, rebuilds jMenuBar1 from the current flags and installs it again.
	 * File is shown unless in single-platform mode, Debug only in debug mode, View and Actions
	 * only while a platform is open outside editor mode, and Help always.
	 */
	private void setupMenuBar() {

		JMenuBar jmb = new JMenuBar();
		m_App.setJMenuBar(jmb);

		jMenuBar1.removeAll();

		jMenuItem_Open.setEnabled(isClientCanOpen());
		jMenuItem_Exit.setEnabled(isClientCanClose());
		jMenuItem_New.setEnabled(isClientCanOpen());

		// Save and Discard are enabled only while an edit holds the lock.
		jMenuItem_Save.setEnabled(!isChangesAllowed());
		jMenuItem_Discard.setEnabled(!isChangesAllowed());

		if (!isSingleMarvel) jMenuBar1.add(jMenu_File);
		if (isDebugMode) jMenuBar1.add(jMenu_Debug);
		if(isClientCanClose()) {
			if(!isEditorMode) {
				jMenuBar1.add(jMenu_View);
				// Resets the Actions menu to the two control items until a node is highlighted.
				setContextMenuItems(null);
				jMenuBar1.add(jMenu_Actions);
			}
		}
		jMenuBar1.add(jMenu_Help);

		//  logo & label
		jMenuBar1.add(Box.createHorizontalGlue());
		
		
		if(isClientCanClose() && (!isEditorMode))
			jMenuBar1.add(m_ModeLabel);

		jMenuBar1.add(new JLabel( ImageManager.GetIcon("hp.gif") ));
			
		m_App.setJMenuBar(jMenuBar1);
	}

	/**
	 * The viewer gets Editor, Open and Close; the editor gets Save, Discard and Close, where
	 * jMenuItem_Exit has a different label and action per mode.
	 */
	private void addFileMenu() {

		if(!isEditorMode){
			setResource(jMenu_File, jMenuItem_Editor, "MainWindow.Menu.File.Item.Editor");
			jMenuItem_Editor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_App.OpenEditor();
				}
			});
			jMenu_File.addSeparator(); // --------------------------------

			setResource(jMenu_File, jMenuItem_Open, "MainWindow.Menu.File.Item.Open");
			jMenuItem_Open.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectMarvel();
				}
			});


			setResource(jMenu_File, jMenuItem_Exit, "MainWindow.Menu.File.Item.Close");
			jMenuItem_Exit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeClient();
				}
			});
		}
		else{
			setResource(jMenu_File, jMenuItem_Save, "MainWindow.Menu.File.Item.SaveChanges");
			jMenuItem_Save.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SaveChanges();
				}
			});

			setResource(jMenu_File, jMenuItem_Discard, "MainWindow.Menu.File.Item.DiscardChanges");
			jMenuItem_Discard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DiscardChanges();
				}
			});

			setResource(jMenu_File, jMenuItem_Exit, "MainWindow.Menu.File.Item.CloseConf");
			jMenuItem_Exit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closing with an edit in progress asks first; on confirm the edit is dropped
					// without saving.
					if(!isChangesAllowed()){
						ConfirmationDialog dialog = new ConfirmationDialog(
								getTopmostFrame(),
								MPMU_Client.getResourceString("Dialogs.MainWindow.CloseEditor.DialogTitle"),
								MPMU_Client.getResourceString("Dialogs.MainWindow.CloseEditor.DialogMessage"),
								ConfirmationDialog.QUESTION);
						dialog.pack();
						dialog.setLocationRelativeTo(m_App);
						dialog.setVisible(true);

						int result = ((Integer)dialog.getValue()).intValue();
						if(result != 0){
							return;
						}
					}
					// The lock is released before closeClient so the rebuilt menu bar shows Save
					// and Discard disabled.
					m_ChangedID = null;
					closeClient();
				}
			});

		}

		//  set menu resource
		setResource(jMenuBar1, jMenu_File, "MainWindow.Menu.File");

    }


	/**
	 * All items are always built; the menu reaches the bar only in debug mode, both here and in
	 * setupMenuBar.
	 */
	private void addDebugMenu() {
		//
		//  debug menu construction
		//
		jMenuItem_MemoryUsage.setText("Show Memory Usage");
		jMenuItem_MemoryUsage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MPMU_Client.ShowMemoryUsage();
			}
		});


		jMenu_Debug.add(jMenuItem_MemoryUsage);

		jMenuItem_MemoryClear.setText("Call Garbage Collector");
		jMenuItem_MemoryClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MPMU_Client.FreeMemoryUsage();
			}
		});


		jMenu_Debug.add(jMenuItem_MemoryClear);

		jMenu_Debug.addSeparator(); // --------------------------------

		jCheckBoxMenuItem_ShowTiming.setSelected(MPMU_Client.getShowTiming());
		jCheckBoxMenuItem_ShowTiming.setText("Show timing ");

		jCheckBoxMenuItem_ShowTiming.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MPMU_Client.SwitchShowTiming();
			}
		});

		jMenu_Debug.add(jCheckBoxMenuItem_ShowTiming);

		jCheckBoxMenuItem_ShowInfo.setSelected(MPMU_Client.getShowInfo());
		jCheckBoxMenuItem_ShowInfo.setText("Show info");

		jCheckBoxMenuItem_ShowInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MPMU_Client.SwitchShowInfo();
			}
		});

		jMenu_Debug.add(jCheckBoxMenuItem_ShowInfo);

		jMenu_Debug.addSeparator(); // --------------------------------

		jCheckBoxMenuItem_ManualUpdate.setSelected(MPMU_Client.isDebugSession());
		jCheckBoxMenuItem_ManualUpdate.setText("Manual Update Processing");
		jCheckBoxMenuItem_ManualUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				// Flips manual update processing, and Check Update is enabled only while it is on.
				MPMU_Client.setDebugSession(MPMU_Client.isDebugSession() ? false : true);
				jMenuItem_CheckUpdate.setEnabled(MPMU_Client.isDebugSession());
			}
		});

		jMenu_Debug.add(jCheckBoxMenuItem_ManualUpdate);

		jMenuItem_CheckUpdate.setEnabled(MPMU_Client.isDebugSession());
		jMenuItem_CheckUpdate.setText("Check Update's Packet");
		jMenuItem_CheckUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MPMU_Client.setUpdateRequested();
			}
		});

		jMenu_Debug.add(jMenuItem_CheckUpdate);

		jMenu_Debug.addSeparator(); // --------------------------------

		jMenuItem_Logoff.setText("Logoff");
		jMenuItem_Logoff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_ServerSession.Logoff ();
			}
		});	       
		jMenu_Debug.add(jMenuItem_Logoff);

		jMenuItem_Remove.setText("Remove Marvel");
		jMenuItem_Remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Marks the current platform element with state "removed" in the local document.
				Element marvelNode = MPMU_Client.getElementById(getMarvelId());
				UpdateManager.safeSetAttribute (marvelNode, "state", "removed", false);
			}
		});	       
		jMenu_Debug.add(jMenuItem_Remove);

		//  set menu resource
		if(isDebugMode) {
			setResource(jMenuBar1, jMenu_Debug, "MainWindow.Menu.Debug");
		}
	}

	public boolean isShowLegend() {
		return m_isShowLegend;
	}

	/**
	 * Updates the check mark, then rebuilds the physical cables and racks and the logical CPUs
	 * after the flag changes.
	 */
	private void setShowLegend(boolean value) {
		m_isShowLegend = value;

		jMenuItem_ShowLegend.setState(m_isShowLegend);

		if(getPhysicalView() != null) {
			getPhysicalView().CreateCables();
			getPhysicalView().CreateRacks();
		}
		if(getLogicalView() != null) {
			getLogicalView().CreateCPUs();
		}
	}

	private void addViewMenu() {
		// Show Hardware looks up the platform's Racks child and highlights it, which lets the
		// Racks branch of Highlight switch to the Physical view; with no platform element or no
		// Racks it does nothing.
		setResource(jMenu_View, jMenuItem_ShowHardware, "MainWindow.Menu.View.Item.ShowHardware");
		jMenuItem_ShowHardware.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Element marvelNode = MPMU_Client.getElementById(getMarvelId(), false);
				if(marvelNode == null) return;
				Element root = (Element)MPMU_Client.selectSingleNode(marvelNode, "./mv:Racks");
				if(root == null) return;
				Highlight(root);            			 
			}
		});

		// Same as Show Hardware but with the Partitions child, which switches to the logical view.
		setResource(jMenu_View, jMenuItem_ShowPatritions, "MainWindow.Menu.View.Item.ShowPatritions");
		jMenuItem_ShowPatritions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Element marvelNode = MPMU_Client.getElementById(getMarvelId(), false);
				if(marvelNode == null) return;
				Element root = (Element)MPMU_Client.selectSingleNode(marvelNode, "./mv:Partitions");
				if(root == null) return;    
				Highlight(root);                
			}
		});

		// The hidden item is in the group so that a view without a radio entry can clear both
		// visible choices.
		ButtonGroup bg = new ButtonGroup();
		bg.add(jMenuItem_ShowPatritions);
		bg.add(jMenuItem_ShowHardware);
		bg.add(jMenuItem_Hidden);

		setResource(jMenu_View, jMenuItem_MeshPatritions, "MainWindow.Menu.View.Item.MeshPatritions");
		// Starts from the legend flag; setViewMenuRadioItems later syncs it with the logical
		// view's mesh state.
		jMenuItem_MeshPatritions.setState(isShowLegend());
		jMenuItem_MeshPatritions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getLogicalView().switchMeshView();
			}
		});

		jMenu_View.addSeparator(); // --------------------------------

		setResource(jMenu_View, jMenuItem_ShowLogs, "MainWindow.Menu.View.Item.ShowLogs");
		jMenuItem_ShowLogs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Element marvel = MPMU_Client.getElementById(getMarvelId(), false);
				if(marvel == null){
					return;
				}
				Element currentNode = marvel;
				// Shows the platform's logs through the property manager, starting from the
				// platform element.
				getMenuManager().getProperty().showProperty(currentNode, "Logs");

			}
		});	       

		jMenu_View.addSeparator(); // --------------------------------

		setResource(jMenu_View, jMenuItem_ShowLegend, "MainWindow.Menu.View.Item.ShowLegend");
        jMenuItem_ShowLegend.setState(isShowLegend());
		jMenuItem_ShowLegend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowLegend(!isShowLegend());
			}
		});

		setResource(jMenu_View, jMenuItem_ClearStatus, "MainWindow.Menu.View.Item.ClearStatus");
		jMenuItem_ClearStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getActivityView().clearAll();
			}
		});

		jMenu_View.addSeparator(); // --------------------------------
 
		setResource(jMenu_View, jMenuItem_Refresh, "MainWindow.Menu.View.Item.Refresh");
		jMenuItem_Refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Refresh runs on its own thread, so the server round trips don't block the event
				// dispatch thread.
				JustInThreadExecutor jITExecutor = new JustInThreadExecutor();
				jITExecutor.execute(new RunnableTask(){
					public void doTheJob(){
						refreshPlatform();
					}
				});
			}
		});
		
		//  set menu resource
		setResource(jMenuBar1, jMenu_View, "MainWindow.Menu.View");
	}

	/**
	 * Syncs the mesh item with the logical view, then selects by index: 0 the hidden item, 1
	 * partitions, 2 hardware, 3 logs; any other index changes only the mesh item. The logical view
	 * must exist.
	 */
	private void setViewMenuRadioItems(int index) {
		jMenuItem_MeshPatritions.setEnabled(getLogicalView().isMeshModeAvailable());
		jMenuItem_MeshPatritions.setState(getLogicalView().isMeshView());
		
		switch (index) {
		case 0: 
			jMenuItem_Hidden.setSelected (true);
			break;
		case 1: 
			jMenuItem_ShowPatritions.setSelected (true);
			break;
		case 2: 
			jMenuItem_ShowHardware.setSelected (true);
			break;
		case 3: 
			jMenuItem_ShowLogs.setSelected (true);
			break;
		}
	}

	private void addActionsMenu() {
		// These two items are added again by setContextMenuItems each time the menu is rebuilt.
		setResource(jMenu_Actions, jMenuItem_TakeControl, "MainWindow.Menu.Actions.Item.TakeControl");
		jMenuItem_TakeControl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				beginIssuingCommands();
			}
		});


		setResource(jMenu_Actions, jMenuItem_ReturnControl, "MainWindow.Menu.Actions.Item.ReturnControl");
		jMenuItem_ReturnControl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				endIssuingCommands();
			}
		});


		//  set menu resource
		setResource(jMenuBar1, jMenu_Actions, "MainWindow.Menu.Actions");
	}

	/**
	 * Exactly one of Take and Return Control is enabled, matching what the platform session
	 * reports, and the mode icon follows it.
	 */
	public void setControlMenuItems() {
		if (m_MarvelSession.isIssuingCommands())
		{
			jMenuItem_TakeControl.setEnabled (false);
			jMenuItem_ReturnControl.setEnabled (true);
			m_ModeLabel.setIcon( ImageManager.GetIcon("mode_on.gif") );
		}
		else
		{
			jMenuItem_TakeControl.setEnabled (true);
			jMenuItem_ReturnControl.setEnabled (false); 
			m_ModeLabel.setIcon( ImageManager.GetIcon("mode_off.gif") );

		}
	}

	/**
	 * Rebuilds the Actions menu: the two control items, then, for a node, the menu named by the
	 * first MenuVariant of that node type in the UI description. An open popup is hidden and shown
	 * again so it displays the new items; an exception is logged and the menu keeps whatever was
	 * added before it.
	 */
	public void setContextMenuItems (Element node) {
		boolean isVisible = jMenu_Actions.isPopupMenuVisible();
		if (isVisible) jMenu_Actions.setPopupMenuVisible(false);
		jMenu_Actions.removeAll();



		setResource(jMenu_Actions, jMenuItem_TakeControl, "MainWindow.Menu.Actions.Item.TakeControl");
		setResource(jMenu_Actions, jMenuItem_ReturnControl, "MainWindow.Menu.Actions.Item.ReturnControl");
		if(node != null){
			PopupMenuActionListener listener =
				getMenuManager().getMenuActionListener();
			// The shared listener runs each item's command against this node.
			listener.setSrc(node);
			try {


				Element knot = getMUI().getKnot(node.getNodeName());
				if(knot == null){
					MPMU_Client.Warning("MainWindow.setContextMenuItems: knot not found for "+node.getNodeName());
				}
				else {
				// Find the ui for this element 
				NodeList menuNodes = knot.getElementsByTagName("MenuVariant");
				// Only the first MenuVariant is used when a node type lists several.
				if(0 < menuNodes.getLength()) {
					// just take the first!!!
					String sName = ( (Element) menuNodes.item(0) ).getAttribute("MenuName");
					Element root = (Element)MPMU_Client.selectSingleNode(getMUI().getRoot(),"/MarvelUI/Menus/Menu[@Name='" + sName + "']");
					root.getAttribute("DisplayName");
					NodeList items = root.getChildNodes();

					// The count includes any child nodes, not only elements, so a menu with only
					// text nodes still gets the separator.
					if(items.getLength() != 0){
				  		jMenu_Actions.addSeparator();
				  	}

				  	for (int i = 0; i < items.getLength(); i++) {

						if(items.item(i).getNodeType() == Node.ELEMENT_NODE) {

				  			Element item = (Element)items.item(i);
				  			if(item.getTagName().equals("Separator")){
					  			jMenu_Actions.addSeparator();
					  		} else{
					  			String js = item.getAttribute("Command");
					  			String cond = item.getAttribute("Enabled");
					  			// The item label is the text of the element's first child.
					  			String msg = item.getFirstChild().getNodeValue();

					  			MenuItem component = new MenuItem(this, msg, item);	
					  			component.addActionListener(listener);
					  			component.setJS(js);
					  			component.setEnabledJS(cond);
					  			
				  				jMenu_Actions.add(component);
					  			
				  				// A non-empty Enabled condition is evaluated now; the item is
				  				// enabled only when the result prints as "true", and a null result
				  				// leaves it enabled. For example a Boolean false result disables
				  				// it.
				  				if(cond.length()!=0){
				  					boolean value = true;
				  					Object condValue = listener.evaluate(cond, component.getMuiElement());
				  					if(condValue != null){
				  						value = "true".equals(condValue.toString());
				  					}
				  					component.setEnabled(value);
				  				}
					  		}

				  		}
				  	}

				}
				}
			} catch (Exception E){MPMU_Client.Exception(E);}

		}

		if (isVisible) jMenu_Actions.setPopupMenuVisible(true);
	}


	//
	//  Add help menu items
	//
	private void addHelpMenu() {
		// Contents, then a Report submenu with the source items, then About; the help broker is
		// wired last because it depends on the mode.
		setResource(jMenu_Help, jMenuItem_Contents, "MainWindow.Menu.Help.Item.Contents");
		jMenu_Help.addSeparator();
		
		setResource(jMenu_Report, jMenuItem_ShowSource, "MainWindow.Menu.Report.Item.Source");

		jMenuItem_ShowSource.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows the whole shared document as XML in a dialog.
				String source = MarvelUtils.printXml(m_ServerSession.getDocument().getDocumentElement()); 
				MarvelUtils.showDialog(source);
			}
		});

		setResource(jMenu_Report, jMenuItem_CopySource, "MainWindow.Menu.Report.Item.CopySource");
		jMenuItem_CopySource.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Prints the same XML to standard output between rule lines instead of showing it.
				String source = MarvelUtils.printXml(m_ServerSession.getDocument().getDocumentElement()); 
				System.out.println("----------------------------------------------------------------------------------------------");
				System.out.println(source);
				System.out.println("----------------------------------------------------------------------------------------------");
			}
		});
		
		setResource(jMenu_Help, jMenu_Report, "MainWindow.Menu.Report");

		jMenu_Help.addSeparator(); // --------------------------------

		setResource(jMenu_Help, jMenuItem_About, "MainWindow.Menu.Help.Item.About");
		jMenuItem_About.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutDialog dialog = new AboutDialog(getTopmostFrame(), "About");
				dialog.pack();
				dialog.setLocationRelativeTo(m_App);
				dialog.setVisible(true);
			}
       	});	  

		setResource(jMenuBar1, jMenu_Help, "MainWindow.Menu.Help");
        
		// Editor and viewer use different help brokers, chosen once when the menu is built.
		HelpBroker hb;
        if (isEditorMode ())
            hb = MPMU_Client.getEditorHelpBroker ();
        else
            hb = MPMU_Client.getClientHelpBroker ();
        jMenuItem_Contents.addActionListener (new ShowHelpAction(this, hb));
	}

	/**
	 * Builds a Look & Feel menu that starts disabled, with the Mac item disabled too, and adds it
	 * to jMenuBar1; each item passes one of the class names above to SetLAF.
	 */
	private void addLAFMenu() {
		jMenu_LookFeel = new JMenu();
		jMenuItem_JavaLF = new JMenuItem();
		jMenuItem_WindowsLF = new JMenuItem();
		jMenuItem_MotifLF = new JMenuItem();
		jMenuItem_MacLF = new JMenuItem();

		jMenu_LookFeel.setEnabled(false);

		jMenuItem_JavaLF.setText("Java Look & Feel");
		jMenuItem_JavaLF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SetLAF(metal);
			}
		});
		jMenu_LookFeel.add(jMenuItem_JavaLF);

		jMenuItem_WindowsLF.setText("Windows Look & Feel");
		jMenuItem_WindowsLF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SetLAF(windows);
			}
		});
		jMenu_LookFeel.add(jMenuItem_WindowsLF);

		jMenuItem_MotifLF.setText("Motif Look & Feel");
		jMenuItem_MotifLF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SetLAF(motif);
			}
		});
		jMenu_LookFeel.add(jMenuItem_MotifLF);

		jMenuItem_MacLF.setText("Mac Look & Feel");
		jMenuItem_MacLF.setEnabled(false);
		jMenuItem_MacLF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SetLAF(mac);
			}
		});
		jMenu_LookFeel.add(jMenuItem_MacLF);

		//  set menu resource
		setResource(jMenuBar1, jMenu_LookFeel, "MainWindow.Menu.LAF");		
	}

}
