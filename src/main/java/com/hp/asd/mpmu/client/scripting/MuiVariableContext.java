/*
 * Resolves Jaxen XPath variables by looking them up as attributes of a configuration element. The
 * attribute named after the variable holds an XPath expression, which is evaluated against a
 * source node to give the variable's value. XPathSupport creates one of these for each evaluation,
 * pairing the node being queried with the element that holds the variables.
 */
package com.hp.asd.mpmu.client.scripting;

import com.hp.asd.mpmu.client.MPMU_Client;

import org.jaxen.JaxenException;
import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MuiVariableContext implements VariableContext
{    
    public MuiVariableContext(Node sourceElement, Element muiVariableContextElement)
    {
        m_sourceElement = sourceElement;
        m_muiVariableContextElement = muiVariableContextElement;
    }
    
    public Object getVariableValue(String namespaceURI, String prefix, String localName) throws UnresolvableException
    {
        // Only the local name is used and namespace and prefix are ignored, so $p:x and $x resolve
        // to the same attribute.
        if (m_muiVariableContextElement.hasAttribute(localName) == false)
        {
            throw new UnresolvableException("MuiVariableContext::getVariableValue - No such variable " + localName + " for " +
                                             m_muiVariableContextElement.getNodeName());
        }
        
        String xpath = m_muiVariableContextElement.getAttribute(localName);        
        Object value = null;

        try
        {
            // the attribute holds an XPath expression evaluated against the source node
            value = (new XPathSupport(m_muiVariableContextElement)).evaluate(xpath, m_sourceElement);
        }
        catch (JaxenException ex)
        {
            MPMU_Client.Exception(ex);
            // The failure is logged first and then rethrown as UnresolvableException, so Jaxen
            // reports a missing variable value rather than the original exception.
            throw new UnresolvableException("MuiVariableContext::getVariableValue - Variable " + localName + " has no value: " + ex.getMessage());
        }
        
        return value;
    }

    private Node m_sourceElement;
    private Element m_muiVariableContextElement;    
}
