/*
 * Compiles and runs XPath expressions over DOM nodes with Jaxen. Results are offered as a raw
 * object, a NodeList, a space-joined string or a single node. Every method goes through
 * getDomXPath, which reuses compiled expressions from a per-thread cache and registers the mv and
 * cfg namespace prefixes. It also attaches a MuiVariableContext, so $name variables resolve from
 * attributes of the constructor's element and are evaluated against the node being queried.
 */
package com.hp.asd.mpmu.client.scripting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.jaxen.function.StringFunction;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathSupport
{    
    // cache of compiled expressions, one for each thread: an expression holds the variable context of its last use
    private static ThreadLocal m_XPathHash = ThreadLocal.withInitial (() -> new HashMap (100));
    
    public XPathSupport(Element muiVariableContext)
    {
        m_variableSourceElement = muiVariableContext;
    }    
    
    public Object evaluate(String xpath, Node src) throws JaxenException
    {
         // Execute the X-Path expression
        DOMXPath expr = getDomXPath(xpath, src);
        return expr.evaluate(src);
    }

    public NodeList selectNodeList(String xpath, Node src) throws JaxenException
    {
        // Execute the X-Path expression
        List lst = null;

        DOMXPath expr = getDomXPath(xpath, src);
        lst = expr.selectNodes(src);

        if (lst == null)
            return null;

        return new NodeListImpl(lst);
    }

    public String selectStringList(String xpath, Node src) throws JaxenException
    {
        // Execute the X-Path expression
        List lst;

        DOMXPath expr = getDomXPath(xpath, src);
        lst = expr.selectNodes(src);
        
        String result = "";
        
        if (null != lst)
        {
            Iterator iter = lst.iterator();
            while (iter.hasNext())
            {
                // The XPath string value of each node is joined with a single space, and trim
                // removes the final one. Nodes "a" and "b" give "a b", and no nodes give an empty
                // string.
                result += StringFunction.evaluate(iter.next(), expr.getNavigator()) + " ";
            }
        }        

        return result.trim();
    }

    public Node selectSingleNode(String xpath, Node src) throws JaxenException
    {
        // Execute the X-Path expression
        DOMXPath expr = getDomXPath(xpath, src);
        return (Node)expr.selectSingleNode(src);
    }

    private DOMXPath getDomXPath(String xpath, Node src) throws JaxenException
    {    
        if (xpath == null)
            return null;

        DOMXPath expr;
        // The cache is keyed by the exact expression text and entries are never removed; 100 is
        // only the map's initial capacity.
        HashMap cache = (HashMap)m_XPathHash.get ();
        if (cache.containsKey (xpath))
        {
            expr = (DOMXPath)cache.get (xpath);
        }
        else
        {
            expr = new DOMXPath(xpath);
            expr.addNamespace("mv", "http://schemas.amsd.com/mpmu/marvel/general");
            expr.addNamespace ("cfg", "http://schemas.amsd.com/mpmu/marvel/configuration");
            
            // put the key only if it has been compiled correctly!
            cache.put (xpath, expr);                        
        }

        // The cached expression is shared by every XPathSupport on this thread, so its variable
        // context has to be reset on each call. With no variable element it is cleared to null.
        expr.setVariableContext (m_variableSourceElement != null ? new MuiVariableContext (src, m_variableSourceElement) : null);

        return expr;
    }

    private Element m_variableSourceElement;
}
