/*
 * A SOAP call task that tags the call with a request ID and then waits for the matching server
 * response. doTheJob registers the request with a shared collector, runs the parent's SOAP call,
 * waits on the request only if that call succeeded, logs the outcome and unregisters it. Success
 * and error reporting combine the SOAP result with the server's result for the request.
 */
package com.hp.asd.mpmu.client.execution.task;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.MarvelApiRequest;
import com.hp.asd.mpmu.client.execution.MarvelApiRequestCollector;
import com.hp.asd.mpmu.client.execution.SoapSession;
import com.hp.asd.mpmu.util.error.Assertion;

public class MarvelApiCallTask extends SoapCallTask
{
  // RunnableTask interface methods:
  protected void  doTheJob ()
  {
    MPMU_Client.Info (getMethodName ()+ ": registering with request ID: " + m_MarvelApiRequest.getRequestId ());
    // Registration happens before the SOAP call is sent; the removal at the end runs on both the
    // success and failure paths.
    MarvelApiRequestCollector.getRequestCollector ().addRequest (m_MarvelApiRequest);
    MPMU_Client.Info (getMethodName ()+ ": proceeds to SOAP call task execution");
    super.doTheJob ();
    if (super.isInternallyCompletedSuccessfully ())
    {
      MPMU_Client.Info (getMethodName ()+ ": successfuly executed SOAP call task and waiting for response with ID: " + m_MarvelApiRequest.getRequestId ());
      // Blocks this thread until the request completes.
      m_MarvelApiRequest.waitForCompletion ();
      MPMU_Client.Info (getMethodName ()+ ": arrived response with ID: " + m_MarvelApiRequest.getRequestId ());
      if (m_MarvelApiRequest.isCompletedSuccessfully ())
      {
        MPMU_Client.Info (getMethodName ()+ ": successfully executed by MPMU server");
      }
      else
      {
        MPMU_Client.Error  (getMethodName ()+ ": MPMU server reports an error: " + m_MarvelApiRequest.getErrorMessage ());
      }
    }
    else
    {
      MPMU_Client.Error  (getMethodName ()+ ": SOAP call task execution failed: " + super.getErrorMessageInternally ());
    }
    MarvelApiRequestCollector.getRequestCollector ().removeRequest (m_MarvelApiRequest.getRequestId ());
  }

  // Constructors:
  public  MarvelApiCallTask (SoapSession soapSession, String methodName)
  {
    this (soapSession, methodName, false);
  }  
  public  MarvelApiCallTask (SoapSession soapSession, String methodName, boolean returningXml)
  {
    super (soapSession, methodName, returningXml);
    // The request field is initialized after super returns and before this line, so its ID already
    // exists here.
    addScalarParameter ("requestId", m_MarvelApiRequest.getRequestId ());
  }

  // Result properties:
  public boolean  isCompletedSuccessfully ()
  {
    return super.isCompletedSuccessfully () && m_MarvelApiRequest.isCompletedSuccessfully ();
  }
  public boolean  isApiRequestCompletedSuccessfully ()
  {
    return m_MarvelApiRequest.isCompletedSuccessfully ();
  }
  public String   getErrorMessage ()
  {
    // A SOAP failure takes priority over an error reported by the server.
    if (!super.isCompletedSuccessfully ())
      return super.getErrorMessage ();
    if (!m_MarvelApiRequest.isCompletedSuccessfully ())
      return m_MarvelApiRequest.getErrorMessage ();
    // Reached only when both parts succeeded; an empty string is returned if the assertion does
    // not stop execution.
    Assertion.check (false, "Wasn't completed successfully");
    return "";
  }
  
  private MarvelApiRequest  m_MarvelApiRequest = new MarvelApiRequest ();
  
}
