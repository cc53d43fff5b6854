/*
 * Wraps one XML source element as a table row, handing each column's Value attribute to
 * MPMU_Client.PreprocessXPath together with that row element, and exposing the row's id.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;

import org.w3c.dom.Element;

class TableRow 
{
  private Element     m_rowSourceElement;
    
  public TableRow( Element rowSourceElement )
  {
    super();
    m_rowSourceElement = rowSourceElement;
  }  
  
  /**
   * The column element supplies the Value attribute, while the row's stored source element is
   * passed alongside it.
   */
  public Object getValue( Element element)
  {
    return MPMU_Client.PreprocessXPath(element, m_rowSourceElement, element.getAttribute( "Value" ));
  }
  
  public String getSourceId()
  {
    return m_rowSourceElement.getAttribute("id");
  }  
  
  public Element getSourceElement()
  {
    return m_rowSourceElement;
  }
}
