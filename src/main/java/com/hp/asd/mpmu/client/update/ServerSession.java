/*
 * Owns one client's connection to the server. The constructor wires a SoapSession into the server
 * and Marvel facades, gives the admin facade its own AdminSoapSession on the same router URL, and
 * builds an empty Marvels DOM document. Logon starts a ClientUpdateManager thread that polls the
 * packet methods here, and a non-null manager is what marks the session as logged on. A packet
 * call that fails with a message mentioning "Logon" triggers relogon, which replays the stored
 * credentials or session id and asks every registered MarvelSession to restore its state. Logoff
 * stops the manager, and onDestroy logs off if needed and drops all references.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.AdminApiFacade;
import com.hp.asd.mpmu.client.execution.AdminSoapSession;
import com.hp.asd.mpmu.client.execution.MarvelApi;
import com.hp.asd.mpmu.client.execution.MarvelApiFacade;
import com.hp.asd.mpmu.client.execution.MarvelApiRequestCollector;
import com.hp.asd.mpmu.client.execution.ServerApiFacade;
import com.hp.asd.mpmu.client.execution.SoapSession;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.client.scripting.JSTop;
import com.hp.asd.mpmu.common.AdminApi;
import com.hp.asd.mpmu.common.ServerApi;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerSession {

  /**
   * Raw list of registered MarvelSession objects, kept free of duplicates by
   * registerMarvelSession; relogon walks it, and unregisterMarvelSession logs off once it becomes
   * empty.
   */
  private ArrayList             m_MarvelSessionList = new ArrayList();
  /**
   * Wraps m_ServerApi; failAllRetriableRequests cancels its pending work.
   */
  private AvailableServerApiFacade m_AvailableServerApi;

  private ServerApi             m_ServerApi;
  private MarvelApi             m_MarvelApi;
  private AdminApi              m_AdminApi;
  private Document              m_Document;
  private SoapSession           m_SoapSession;
  /**
   * Non-null from a successful Logon until Logoff or onDestroy; both Logon overloads treat it as
   * the logged-on flag and return true at once while it is set.
   */
  private ClientUpdateManager    m_UpdateManager;
  private java.net.URL          m_rpcRouterURL;
  private String                m_UserName;
  private String                m_Password;
  /**
   * Once set, relogon uses the session-id logon instead of user name and password, even if a
   * password logon happened later.
   */
  private String                m_SessionId;

  public ServerSession (final URL rpcRouterURL, String startupAppletPath) {
    MPMU_Client.Info ("ServerSession.ServerSession: creating...");
    m_rpcRouterURL = rpcRouterURL;
    m_SoapSession  = new SoapSession (m_rpcRouterURL);
    m_ServerApi    = new ServerApiFacade(m_SoapSession, this);
    m_MarvelApi    = new MarvelApiFacade(m_SoapSession);
    // The admin facade gets a separate AdminSoapSession, so the refresh calls on m_SoapSession in
    // Logon and relogon do not touch it.
    m_AdminApi     = new AdminApiFacade (new AdminSoapSession (m_rpcRouterURL), this);
    // Null if parsing the default XML fails, because prepareDefaultDocument only prints the
    // exception.
    m_Document     = prepareDefaultDocument(startupAppletPath);
    m_AvailableServerApi = new AvailableServerApiFacade (m_ServerApi);
  }

  /** Call this method before abandoning instance of ServerSession.
   *  This method does cleanup operations and also calls Logoff () (if necessary)
   */
  public void onDestroy () {
    MPMU_Client.Info ("ServerSession.onDestroy: destroying...");

    try {
      // Logoff is skipped when the server reports no logon, but the update manager is still
      // cancelled further down in that case.
      if (this.isLoggedOn())
        this.Logoff();
    } catch (ServerApiFacade.InvocationException e) {
      MPMU_Client.Info (e.getMessage());
    }

    m_ServerApi   = null;
    m_MarvelApi   = null;
    m_Document    = null;
    m_SoapSession = null;
    
    // Reached with a live manager only when Logoff was not called above; cancelExecution waits for
    // the manager thread to finish unless it is called from that thread.
    if (m_UpdateManager != null) {
      m_UpdateManager.cancelExecution ();
      m_UpdateManager = null;
    }

    m_rpcRouterURL      = null;
    if (m_MarvelSessionList != null) {
      m_MarvelSessionList.clear ();
      m_MarvelSessionList = null;
    }
  }

  protected void finalize () throws Throwable {
    MPMU_Client.Info ("ServerSession.finalize: call");
    super.finalize();
  }

  /**
   * Any exception yields false. Only when its message contains "Logon" is relogon attempted, and
   * the query itself is not repeated, so the caller sees false until its next poll.
   */
  public boolean isUpdatePacketAvailable() {
    boolean result = false;
    try {
      result = m_ServerApi.IsUpdatePacketAvailable();
    } catch (Exception e) {
      if(e.getMessage() != null && e.getMessage().indexOf("Logon")!= -1){
        relogon();
      }
    }
    return result;
  }

  /**
   * Same pattern as isUpdatePacketAvailable: null on any failure, with relogon when the message
   * mentions "Logon".
   */
  public Element getUpdatePacket() {
    Element result = null;
    try {
      result = m_ServerApi.GetUpdatePacket();
    } catch (Exception e) {
      if(e.getMessage() != null && e.getMessage().indexOf("Logon")!= -1){
        relogon();
      }
    }
    return result;
  }

  /**
   * Failures are swallowed; a "Logon" message triggers relogon, but the acknowledgement is not
   * sent again.
   */
  public void acknowledgeUpdatePacket(String PacketID) {
    try {
      m_ServerApi.AcknowledgeUpdatePacket(PacketID);
    } catch (Exception e) {
      if(e.getMessage() != null && e.getMessage().indexOf("Logon")!= -1){
        relogon();
      }
    }
  }

  public boolean Logon (String userName, String password) {
    // Credentials are stored before the early exit, so a later relogon uses the latest values even
    // when already logged on.
    m_UserName = userName;
    m_Password = password;
    MPMU_Client.Info ("ServerSession.Logon: Logging on with user name and password... ");

    // -- EXITS if already logged on
    if (m_UpdateManager != null)
      return true;

    m_SoapSession.refresh();

    if (m_ServerApi == null) {
      MPMU_Client.Error ("ServerSession.Logon: m_ServerApi not initialized!");
      return false;
    }
    
    if (m_ServerApi.Logon(m_UserName,m_Password))
    {
      MPMU_Client.Info ("ServerSession.Logon: starting updateManager...");
      // The manager receives the shared document and this session, and its thread starts polling
      // the packet methods as soon as start is called.
      m_UpdateManager = new ClientUpdateManager (m_Document, this);
      m_UpdateManager.start();
      return true;
    }
    else 
      return false;
  }

  public boolean Logon (String sessionId) {
    m_SessionId = sessionId;
    MPMU_Client.Info ("ServerSession.Logon: Logging on with sessionID... ");
    
    // -- EXITS if already logged on
    if (m_UpdateManager != null)
      return true;

    if (m_ServerApi == null) {
      MPMU_Client.Error ("ServerSession.Logon: m_ServerApi not initialized!");
      return false;
    }

    m_SoapSession.refresh();

    if (m_ServerApi.Logon(m_SessionId))
    {
      MPMU_Client.Info ("ServerSession.Logon: starting updateManager...");
      m_UpdateManager = new ClientUpdateManager (m_Document, this);
      m_UpdateManager.start();
      return true;
    }
    else
      return false;
  }

  /** Tries to relogon (if necessary).
   Registered Marvels should be updated upon relogon via restoreState method */
  public void relogon () {
    m_SoapSession.refresh ();
    
    boolean res = false;
    String reason = "Logon declined by server";
    
    MPMU_Client.Info ("ServerSession.relogon: Trying to relogon...");

    try {
      // The session-id path wins whenever a session id has been stored; otherwise the stored user
      // name and password are sent.
      if (m_SessionId == null) {
        res = m_ServerApi.Logon(m_UserName,m_Password);
      }
      else {
        res = m_ServerApi.Logon(m_SessionId);
      }
    } catch (ServerApiFacade.InvocationException e) {
      reason = e.getMessage();
    }

    // On success every registered MarvelSession gets restoreState, run as a RunnableTask through a
    // JustInThreadExecutor. On failure only an error is logged, carrying the exception message or
    // the default reason.
    if (res == true) {
      MPMU_Client.Info ("ServerSession.relogon: Logged on");

      JustInThreadExecutor executor = new JustInThreadExecutor ();
      executor.execute (new RunnableTask () {
        protected void doTheJob () {
          MarvelSession currMarvel;
          Iterator iter = m_MarvelSessionList.iterator ();
          while (iter.hasNext ()) {
            currMarvel = (MarvelSession) iter.next ();
            currMarvel.restoreState ();
          }
        }
      });
    }    
    else {
      MPMU_Client.Error ("ServerSession.relogon: Relogon wasn't completed. The reason is: " + reason);
    }
  }

  /** Tries to log off from the server. Cancels background execution.
   * Also called from unregisterMarvelSession when the last MarvelSession is gone. */
  public boolean Logoff () {
    MPMU_Client.Info ("ServerSession.Logoff: logging off... ");
        
    // The polling thread is cancelled before the server logoff, and cancelExecution waits for it
    // to stop unless Logoff runs on that thread itself.
    if (m_UpdateManager != null) {
      m_UpdateManager.cancelExecution ();
      m_UpdateManager = null;
    }

    try {
      m_ServerApi.Logoff();
    } catch (ServerApiFacade.InvocationException e) {
      MPMU_Client.Info (e.getMessage());
    }

    // Always true; a server-side failure is only logged, and the local update manager has already
    // been cleared.
    return true;
  }

  public boolean isLoggedOn () {
    return m_ServerApi.IsLoggedOn();
  }

  public AvailableServerApi getAvailableServerApi () {
    return m_AvailableServerApi;
  }

  public MarvelApi getMarvelApi() {
    return m_MarvelApi;
  }

  public com.hp.asd.mpmu.common.AdminApi getAdminApi() {
    return m_AdminApi;
  }

  public UpdateManager getUpdateManager () {
      return m_UpdateManager;
  }


  /**
   * Parses the generated Marvels root with a namespace-aware, validating builder.
   */
  private Document prepareDefaultDocument(String startupAppletPath) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setValidating(true);
    DocumentBuilder builder = null;
    Document result = null;
    try {
      builder = factory.newDocumentBuilder();
      result = builder.parse(new ByteArrayInputStream(getDefaultXml(startupAppletPath).getBytes("UTF-8")));
      // Marking "id" as an ID attribute on the root lets getElementById find the root by its "MVS"
      // id.
      result.getDocumentElement().setIdAttribute("id", true);
      new IdentityMaintenanceForMutation(result);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  private String getDefaultXml(String startupAppletPath) {

    String result;

    // startupAppletPath becomes the base of the Marvel.xsd location in xsi:schemaLocation.
    result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
           + "<Marvels id=\"MVS\" xmlns=\"http://schemas.amsd.com/mpmu/marvel/general\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://schemas.amsd.com/mpmu/marvel/general " + startupAppletPath + "/Marvel.xsd\">"
           + "</Marvels>";

    return result;
  }

  public Document getDocument() {
    return m_Document;
  }

  public com.hp.asd.mpmu.client.execution.SoapSession getSoapSession() {
    return m_SoapSession;
  }

  public boolean showYesNoMessage(String msg,String title) {
    return JSTop.askConfirmation(null, msg, title);
  }

  /** Must be called during  contsuctor of MarvelSession object by MarvelSession object itself. 
   * ServerSession will fully controll the MarvelSession from now and it is responsible for shutting down it.
   * ServerSession will relay upon MarvelSession when restoring state and shutting down.
   * If already registered nothing happens */
  public void registerMarvelSession (MarvelSession marvel) {
    // contains relies on equals, so an equal but distinct instance counts as already registered.
    if (m_MarvelSessionList.contains (marvel) == false)
      m_MarvelSessionList.add (marvel);
    else
      MPMU_Client.Warning ("ServerSession.registerMarvelSession: m_MarvelSessionList already contains this instance of MarvelSession!");
  }

  /** Must be called during onDestroy of MarvelSession object by MarvelSession object itself.
   * Deregisters from MarvelSession. MarvelSession will be no more under contorll of ServerSession */
  public void unregisterMarvelSession (MarvelSession marvel) {
    if (m_MarvelSessionList.contains (marvel) == true) {
      m_MarvelSessionList.remove (marvel);
      // When the last session leaves, the server session logs off and every outstanding request in
      // the global MarvelApiRequestCollector is failed with "Closing application".
      if (m_MarvelSessionList.isEmpty()) { // -- workaround for shutdown without actually closing all open Marvel sessions
        MPMU_Client.Info ("ServerSession.unregisterMarvelSession: no more MarvelSessions - logging off...");
        this.Logoff ();
        MPMU_Client.Info ("ServerSession.unregisterMarvelSession: failing all outstanding requests...");
        MarvelApiRequestCollector.getRequestCollector().failAllRequests("Closing application");
      }
    }
    else
      MPMU_Client.Warning ("ServerSession.unregisterMarvelSession: m_MarvelSession doesn't contain this instance of MarvelSession!");
  }

  /**
   * Called by UpdateManager.cancelExecution each time it runs, before it tries to stop the thread.
   */
  public void failAllRetriableRequests () {
    m_AvailableServerApi.cancelExecution ();
  }
}
