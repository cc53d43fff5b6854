package com.hp.asd.mpmu.client.execution;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

public class SoapSession
{
    public static class InvocationException extends Exception
    {
        public InvocationException(String s)
        {
            super(s);
        }
    }

    /** A fault that the server answered the call with. */
    public static class FaultException extends InvocationException
    {
        public FaultException(String s)
        {
            super(s);
        }
    }

    private static final String m_TargetObjectUri = "http://server.example/mpmu/server";
    private static final String m_SoapActionUri = "http://server.example/mpmu/server";

    private Call m_SoapCall;
    private URL m_RpcRouterUrl;


    public SoapSession(URL targetUrl)
    {
        m_SoapCall = new Call();
        m_RpcRouterUrl = targetUrl;
    }

    
    /** 
     * Invoke Soap call, wait for execution to complete and 
     * get the returned parameter. 
     * @param methodName - name of the method to execute.
     * @param params - request parameter.
     * @param isLiteral - indicate use "literal" or "encoded" style.
     * @return parameter - the execution result value.
     * @throws InvocationException
     */
    public synchronized Parameter invokeCall(String methodName, Vector params, boolean isLiteral) throws InvocationException
    {


        // One Call object is reconfigured for every invocation, so invokeCall is synchronized. Two
        // threads interleaving these setters would send each other's method name or parameters.
        m_SoapCall.setMethodName( methodName );
        m_SoapCall.setParams( params );
        // isLiteral true selects literal XML encoding; false selects standard SOAP encoding.
        m_SoapCall.setEncodingStyleURI(isLiteral ? Constants.NS_URI_LITERAL_XML : Constants.NS_URI_SOAP_ENC);
        m_SoapCall.setTargetObjectURI( getTargetObjectUri() );

        try
        {
            Response response = m_SoapCall.invoke
                (
                    m_RpcRouterUrl,
                    getSoapActionUri()
                );

            // A server fault becomes FaultException, while a SOAPException becomes plain
            // InvocationException, so callers can tell the two apart by type.
            if ( response.generatedFault() )
            {
                throw new FaultException( response.getFault().getFaultString() );
            }

            return response.getReturnValue();
        } catch (SOAPException e)
        {
            throw new InvocationException( e.getMessage() );
        }
    }

    /**
     * Protected so a subclass can direct calls at another target object; the action URI can be
     * overridden the same way.
     */
    protected String getTargetObjectUri()
    {
        return m_TargetObjectUri;
    }

    protected String getSoapActionUri()
    {
        return m_SoapActionUri;
    }


    public Call getSoapCall() {
        return m_SoapCall;
    }

	/**
	 * Replaces the shared Call, so a reference obtained earlier from getSoapCall still points to
	 * the old instance.
	 */
	public void refresh()
	{
	    m_SoapCall = new Call();
	}

}
