/*
 * Runs XPath expressions against DOM nodes through an XPathSupport helper. Each JaxenException is
 * turned into a logged error plus a fallback result, so callers never see the exception. The typed
 * evaluators build on evaluateXPath and map a result of the wrong type to 0 or false.
 */
package com.hp.asd.mpmu.client.scripting;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.util.error.Precondition;

import org.jaxen.JaxenException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathProcessor
{
    public XPathProcessor()
    {
        // Passes no mui element, while the other constructor requires a non-null one.
        m_XPathSupport = new XPathSupport(null);
    }
    
    public XPathProcessor(Element muiElement)
    {        
        Precondition.check((null != muiElement), "Valid muiElement");        

        m_XPathSupport = new XPathSupport(muiElement);
    }
    
    public Object evaluateXPath(Node src, String xpath)
    {
        Object res = null;
        
        try
        {
            res = m_XPathSupport.evaluate(xpath, src);
        }
        catch (JaxenException ex)
        {
            MPMU_Client.Error("evaluateXPath -> " + xpath);
            MPMU_Client.Exception(ex);
        }
        
        return res;
    }    
    
    /**
     * Number results are truncated by intValue, so 2.9 becomes 2. Any non-Number result, including
     * the null from a failed evaluation, gives 0, which looks the same as a real zero.
     */
    public int evaluateXPathAsInteger(Node src, String xpath)
    {
        Object res;                
        res = evaluateXPath(src, xpath);
        
        if (res instanceof Number)
            return ((Number)res).intValue();
        
        return 0;
    }

    /**
     * Only a Boolean result is used. Anything else, including a non-empty node set or the null
     * from a failure, gives false instead of XPath's boolean conversion.
     */
    public boolean evaluateXPathAsBoolean(Node src, String xpath)
    {
        Object res;
        res = evaluateXPath(src, xpath);        
        
        if (res instanceof Boolean)
            return ((Boolean)res).booleanValue();
        
        return false;        
    }
    
    public Node selectSingleNode(Node src, String xpath)
    {
        Node res = null;
        
        try
        {
            res = m_XPathSupport.selectSingleNode(xpath, src);
        }
        catch (JaxenException ex)
        {
            MPMU_Client.Error("selectSingleNode -> " + xpath);
            MPMU_Client.Exception(ex);
        }
        
        return res;
    }
    
    public NodeList selectNodeList(Node src, String xpath)
    {
        NodeList res = null;
        
        try
        {
            res = m_XPathSupport.selectNodeList(xpath, src);
        }
        catch (JaxenException ex)
        {
            MPMU_Client.Error("selectNodeList -> " + xpath);
            MPMU_Client.Exception(ex);
        }
        
        return res;
    }   
    
    /**
     * On failure this returns the empty string, while the other selectors return null.
     */
    public String selectStringList(Node src, String xpath)
    {
        String res = "";
        
        try
        {
            res = m_XPathSupport.selectStringList(xpath, src);
        }
        catch (JaxenException ex)
        {
            MPMU_Client.Error("selectStringList -> " + xpath);
            MPMU_Client.Exception(ex);
        }
        
        return res;
    }            

    private XPathSupport m_XPathSupport;
}
