/*
 * Reads trigger definitions for a MUI element from an XML DOM. getAllDataTriggers gathers
 * DataTrigger entries on the MUI element and its parent, uses their Source attributes as XPath
 * expressions against the data source element, and returns the matched elements.
 * getAllEventTriggers returns the Name attributes of the MUI element's EventTrigger children. Both
 * return null, not an empty set, when nothing is found.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;

import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MuiHelper
{

   private Element m_muiElement;

   private Element m_dataSourceElement;

   public MuiHelper(Element muiElement, Element dataSourceElement)
   {
      m_muiElement = muiElement;
      m_dataSourceElement = dataSourceElement;
   }

   public Collection getAllDataTriggers()
   {
      // The union covers DataTrigger children of the MUI element and of its parent.
      String xpath = "./DataTrigger | ../DataTrigger";
      String namesExpr = "";

      NodeList outList = MPMU_Client.selectNodeList(m_muiElement, xpath);

      for (int i = 0; i < outList.getLength(); i++)
      {
         Element nextElement = (Element)outList.item(i);

         // Sources are joined into one XPath union, so Sources "a" and "b/c" give "a|b/c"; the
         // separator is skipped after the last entry.
         namesExpr += nextElement.getAttribute("Source");

         if (i != outList.getLength() - 1)
         {
            namesExpr += "|";
         }
      }

      NodeList dataTriggers = null;
      dataTriggers = MPMU_Client.selectNodeList(m_dataSourceElement, namesExpr);

      HashSet triggerSet = null;

      // Null is returned unless at least one node matched, so callers must check for null before
      // iterating.
      if (dataTriggers != null && dataTriggers.getLength() != 0)
      {
         triggerSet = new HashSet();

         for (int i = 0; i < dataTriggers.getLength(); i++)
         {
            Element nextElement = (Element)dataTriggers.item(i);

            triggerSet.add(nextElement);
         }
      }

      return triggerSet;
   }

   public HashSet getAllEventTriggers()
   {
      NodeList eventTriggers = MPMU_Client.selectNodeList(m_muiElement, "./EventTrigger");

      HashSet triggerSet = null;

      if (eventTriggers != null && eventTriggers.getLength() != 0)
      {
         triggerSet = new HashSet();

         for (int i = 0; i < eventTriggers.getLength(); i++)
         {
            Element nextElement = (Element)eventTriggers.item(i);

            // Stores only the Name attribute, so two triggers with the same name collapse into one
            // entry.
            triggerSet.add(nextElement.getAttribute("Name"));
         }
      }

      return triggerSet;
   }
}
