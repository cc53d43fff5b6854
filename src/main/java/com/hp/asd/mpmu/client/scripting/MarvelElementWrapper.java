/*
 * Wraps one DOM element so script code can read its attributes, find an enclosing ancestor's id
 * and follow id references within the same document. It also turns an attribute that holds a
 * define id into that define's name or text, using the main window's MarvelDefines table.
 */
package com.hp.asd.mpmu.client.scripting;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.MarvelDefines;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MarvelElementWrapper
{
    public MarvelElementWrapper(Element xmlElement)
    {
        m_SourceElement = xmlElement;
    }
    
    public String getId()
    {
        return m_SourceElement.getAttribute("id");
    }
    
    /**
     * Walks up from the direct parent and returns the id of the first ancestor whose node name
     * equals type. For example, for a cell inside <row id="r1">, getParentId("row") gives "r1".
     * Returns null if no ancestor matches. The walk ends only at the document node, so the element
     * must be attached to a document.
     */
    public String getParentId(String type)
    {
        Node parent = m_SourceElement.getParentNode();
        String id = null;
        
        while ((parent.getNodeType() != Node.DOCUMENT_NODE))
        {
            if (parent.getNodeName().equals(type))
            {
                id = ((Element)parent).getAttribute("id");
                break;
            }
            
            parent = parent.getParentNode();
        }
        
        return id;
    }
    
    public Element getXmlElement()
    {
        return m_SourceElement;
    }
    
    /**
     * Uses the attribute's value as an id in the owning document. DOM getElementById finds only
     * ID-typed attributes, and a miss gives a wrapper around null.
     */
    public MarvelElementWrapper getElementByRef(String attributeName)
    {
        String id = m_SourceElement.getAttribute(attributeName);
        
        Element element = m_SourceElement.getOwnerDocument().getElementById(id);
        return new MarvelElementWrapper(element);
    }
    
    public MarvelElementWrapper getElementById(String id)
    {
        Element element = m_SourceElement.getOwnerDocument().getElementById(id);
        return new MarvelElementWrapper(element);
    }
    
    public String getAttribute(String name)
    {
        return m_SourceElement.getAttribute(name);
    }
    
    /**
     * Returns "" in two logged cases: the attribute is missing or empty, or its value names no
     * define.
     */
    public String getNameOfDefine(String element)
    {
        String id = m_SourceElement.getAttribute(element);
        if (id.equals(""))
        {
            MPMU_Client.Info("MarvelElementWrapper::getNameOfDefine - no attribute with the name \""+element+"\" or it's value is empty");
            return id;
        }
        
        MarvelDefines defines = MainWindow.getMDefines();
        if (!defines.hasDefine(id))
        {
            MPMU_Client.Info("MarvelElementWrapper::getNameOfDefine - no define with id = \""+id+"\"");
            return "";
        }        

        return defines.getDefine(id).getName();
    }
    
    /**
     * Does the same lookup as getNameOfDefine but returns the define's text.
     */
    public String getTextOfDefine(String element)
    {
        String id = m_SourceElement.getAttribute(element);
        if (id.equals(""))
        {
            MPMU_Client.Info("MarvelElementWrapper::getNameOfDefine - no attribute with the name \""+element+"\" or it's value is empty");
            return id;
        }
        
        MarvelDefines defines = MainWindow.getMDefines();
        if (!defines.hasDefine(id))
        {
            MPMU_Client.Info("MarvelElementWrapper::getNameOfDefine - no define with id = \""+id+"\"");
            return "";
        }        

        return defines.getDefine(id).getText();
    }
    
    private Element m_SourceElement;    
}
