/*
 * Makes a SOAP call that keeps retrying while the connection is down. The first attempt runs
 * through SoapCallTask; if it fails, a restore-begin event is broadcast and the call is repeated
 * once a second. The loop ends on success, on a logon or server-fault error (both followed by a
 * restore-end event) or on cancelExecution. The whole loop runs inside RunnableTask.run, so the
 * task counts as completed only once retrying stops.
 */
package com.hp.asd.mpmu.client.execution.task;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.SoapSession;
import com.hp.asd.mpmu.event.Event;
import com.hp.asd.mpmu.event.EventManager;
import com.hp.asd.mpmu.event.Name;
import com.hp.asd.mpmu.event.Priority;

public class RetriableSoapCallTask extends SoapCallTask
{
  public static boolean isTimeout (String errorMessage)
  {
    //TODO
    return true;
  }

  public static boolean isLogonWasntInvoked (String errorMessage)
  {
    //TODO
    return true;
  }
  
  public static boolean isConnectionLost (String errorMessage)
  {
    //TODO
    return true;
  }
  // RunnableTask interface methods:
  protected void  doTheJob ()
  {
    super.doTheJob ();
    if (  !isInternallyCompletedSuccessfully ()
        && isConnectionLost (m_ErrorMessage)
        )
    {
      // Broadcast an event that network connection is interrupted
      Event         event;
      // Events go to the shared collector from EventManager, so listeners hear about the outage
      // while the task is still blocked.
      event = new Event (new Name ("client.network.restore.begin"), new Name ("ServerApiFacade"), Priority.PRIORITY_APPLICATION);
      EventManager.getEventManagerInstance ().getEventCollector ().collect (event);
      // Retry, a second apart, until success, cancellation or a fault the server answers with (a logon error too)
      while (!isInternallyCompletedSuccessfully ())
      {
        // An interrupted sleep is ignored and the loop simply goes on to the cancel check.
        try {Thread.sleep (1000);}
        catch  (InterruptedException ie) {}
        // Cancelling is seen only after the next one-second sleep, never during a call.
        if (!m_runningAllowed)
        {
          MPMU_Client.Info ("RetriableSoapCallTask::doTheJob () - Execution of retriable SOAP call task was cancelled.");
          // An empty message still counts as a failure, since success needs null, so callers get
          // an empty error string. No restore-end event is sent on this path.
          m_ErrorMessage  = "";
          return;
        }
        // The check reads the message from the previous attempt, including the first one. The
        // "Logon" match is case-sensitive.
        if (m_ErrorMessage.indexOf ("Logon") != -1 || m_IsServerFault)
        {
          // Broadcast the end of network restoration
          event = new Event (new Name ("client.network.restore.end"), new Name ("ServerApiFacade"), Priority.PRIORITY_APPLICATION);
          EventManager.getEventManagerInstance ().getEventCollector ().collect (event);
          return;
        }
        // Each retry either clears m_ErrorMessage to null on success or sets a new error, so the
        // loop condition always reflects the latest attempt.
        super.doTheJob ();
      }
      event = new Event (new Name ("client.network.restore.end"), new Name ("ServerApiFacade"), Priority.PRIORITY_APPLICATION);
      EventManager.getEventManagerInstance ().getEventCollector ().collect (event);
    }
  }

  // Constructors:
  public  RetriableSoapCallTask (SoapSession soapSession, String methodName)
  {
    this (soapSession, methodName, false);
  }  
  public  RetriableSoapCallTask (SoapSession soapSession, String methodName, boolean returningXml)
  {
    super (soapSession, methodName, returningXml);
  }

  public void cancelExecution()
  {
    m_runningAllowed  = false;
  }

  private volatile boolean m_runningAllowed  = true;
}
