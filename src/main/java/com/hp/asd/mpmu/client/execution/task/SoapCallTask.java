/*
 * Runs one SOAP RPC through a SoapSession. The caller adds parameters, the task runs, and then the
 * caller reads the return value or the error. A null error message means success. doTheJob sets an
 * internal completion flag before RunnableTask marks the task completed, so subclasses can inspect
 * the outcome through the protected methods while still inside doTheJob. The public getters
 * require full completion.
 */
package com.hp.asd.mpmu.client.execution.task;

import com.hp.asd.mpmu.client.execution.SoapSession;
import com.hp.asd.mpmu.util.error.Precondition;

import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.rpc.Parameter;
import org.w3c.dom.Element;

public class SoapCallTask extends RunnableTask
{
  // RunnableTask interface methods:
  protected void  doTheJob ()
  {
    try
    {
      m_ReturnParameter = m_SoapSessionCallingThrough.invokeCall (m_MethodName, m_Parameters, m_IsReturningXml);
      // Clearing the message matters when doTheJob is called again after a failure, as a retry
      // does; otherwise an old error would hide the success.
      m_ErrorMessage    = null;  // completed successfully
    }
    catch  (SoapSession.InvocationException ie)
    {
      m_ErrorMessage = ie.getMessage ();
      m_IsServerFault = ie instanceof SoapSession.FaultException;
      // A failure must never leave the message null, because null means success. An empty or
      // missing text is therefore replaced with a fixed message.
      if (m_ErrorMessage == null || "".equals (m_ErrorMessage))
        m_ErrorMessage = "Undefined SOAP error";
    }
    // This flag is set on both success and failure.
    m_IsInternallyCompleted = true;
  }
  protected boolean   isInternallyCompletedSuccessfully ()
  {
    Precondition.check (m_IsInternallyCompleted, "May be internally completed successfully only after internal completion");
    return  m_ErrorMessage == null;
  }
  protected String    getErrorMessageInternally ()
  {
    Precondition.check (!isInternallyCompletedSuccessfully (), "Completed unsuccessfully");
    return  m_ErrorMessage;
  }
  
  // Constructors:
  public  SoapCallTask (SoapSession soapSession, String methodName)
  {
    this (soapSession, methodName, false);
  }  
  public  SoapCallTask (SoapSession soapSession, String methodName, boolean returningXml)
  {
    Precondition.check (soapSession != null, "Valid SoapSession");
    Precondition.check (methodName != null && methodName.length () != 0, "Valid method name");
    m_SoapSessionCallingThrough = soapSession;
    m_MethodName   = methodName;
    m_IsReturningXml  = returningXml;
  }

  // Call properties:
  public String   getMethodName ()
  {
    return m_MethodName;
  }
  public boolean  isReturningXml ()
  {
    return m_IsReturningXml;
  }

  // Call parameters methods:
  public Vector getParameters ()
  {
    // The live Vector is returned, so changes made through it also change what the call sends.
    return m_Parameters;
  }
  public void   addScalarParameter (String name, Object value)
  {
    Parameter     p;
    // The SOAP type comes from value.getClass(), so value must not be null.
    p = new Parameter (name, value.getClass (), value, null);
    p.setEncodingStyleURI (Constants.NS_URI_SOAP_ENC);
    m_Parameters.add (p);
  }
  public void   addXmlParameter (String name, Object value)
  {
    Parameter     p;
    // A literal-XML parameter is declared as a DOM Element. The value is passed as given without a
    // type check.
    p = new Parameter (name, Element.class, value, null);
    p.setEncodingStyleURI (Constants.NS_URI_LITERAL_XML);
    m_Parameters.add (p);
  }
  
  // Result properties:
  public boolean    hasReturnValue ()
  {
    Precondition.check (isCompleted (), "May have return value only after completion");
    // A successful call that returns no value leaves this null, and getReturnValue's precondition
    // then fails.
    return m_ReturnParameter != null;
  }
  public Object     getReturnValue ()
  {
    Precondition.check (hasReturnValue (), "Has return value");
    return m_ReturnParameter.getValue ();
  }
  public Element    getReturnValueAsXml ()
  {
    // Only the XML flag is checked, not completion, so calling this before a successful run reads
    // a null parameter.
    Precondition.check (isReturningXml (), "Has XML return value");
    return (Element) m_ReturnParameter.getValue ();
  }
  public boolean  isCompletedSuccessfully ()
  {
    Precondition.check (isCompleted (), "May be completed successfully only after completion");
    return  m_ErrorMessage == null;
  }
  public String   getErrorMessage ()
  {
    // This is chained through isCompletedSuccessfully, so it needs both completion and a failure.
    Precondition.check (!isCompletedSuccessfully (), "Completed unsuccessfully");
    return  m_ErrorMessage;
  }

  // Other methods.
  public String toString ()
  {
    return "SoapCallTask: " + getMethodName ();
  }

  // Data.
  private SoapSession   m_SoapSessionCallingThrough;
  private String        m_MethodName;
  private Vector        m_Parameters = new Vector ();
  private Parameter     m_ReturnParameter;
  private boolean         m_IsReturningXml;
  protected String        m_ErrorMessage;
  protected boolean       m_IsServerFault;  // the server answered the failed call with a fault
  private boolean         m_IsInternallyCompleted;
}
