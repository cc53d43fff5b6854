/*
 * Adapts a java.util.List of DOM nodes to NodeList, reading the given list directly, so later
 * changes to it show through.
 */
package com.hp.asd.mpmu.client.scripting;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NodeListImpl implements NodeList
{
    public NodeListImpl(List list)
    {
        m_list = list;
    }
    
    public Node item(int index)
    {
        return index >= 0 && index < m_list.size() ? (Node)m_list.get(index) : null;
    }
    
    public int getLength()
    {
        return m_list.size();
    }
    
    List m_list;
}
