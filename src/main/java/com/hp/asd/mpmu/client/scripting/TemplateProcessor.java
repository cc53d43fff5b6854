/*
 * Expands a name template by replacing each two-character marker, an underscore plus the character
 * after it, with a value computed through XPath. The marker is looked up as an attribute of the
 * configuration element, and its expression is evaluated against the data element. The result is
 * turned into text: either the first node's value, mapped through the defines when one matches, or
 * a number truncated to an integer.
 */
package com.hp.asd.mpmu.client.scripting;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MarvelDefines;

import java.util.List;

import org.jaxen.JaxenException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TemplateProcessor
{
    public String processTemplate(Element muiElement, Element dataElement, String name, MarvelDefines defines)
    {
        String nextVariable;
        int nextVariablePosition;
        StringBuffer resultName = new StringBuffer();

        // Example: for name "id_n-x", where attribute _n is "@num" and evaluates to 4.0, the loop
        // appends "id" and then "4". The remaining tail "-x" has no marker, so it is appended
        // after the loop, giving "id4-x".
        while ((nextVariablePosition = getNextVariablePosition(name)) != -1)
        {
            resultName.append(name.substring(0, nextVariablePosition));
            
            nextVariable = name.substring(nextVariablePosition, nextVariablePosition + 2);            
            Object value = getVariableValue(nextVariable, dataElement, muiElement);
            if (value instanceof List )
            {
                List list = (List)value;
                if (list.isEmpty())
                    value = "";
                else
                {
                    // Only the first node of a node-set is used, and an empty set becomes an empty
                    // string.
                    Node node = (Node)list.get(0);
                    value = node.getNodeValue();
                    if (value != null && !("".equals(value)) && defines.hasDefine((String)value))
                        value = defines.getDefine((String)value).getText();
                }
            }
            else if (value instanceof Double )
            {
                Double doubleValue = (Double)value;
                // intValue truncates toward zero, so 2.9 becomes "2" and -2.9 becomes "-2".
                value = String.valueOf( doubleValue.intValue());
            }
                
            resultName.append(value);
            name = name.substring(nextVariablePosition + 2, name.length());
        }
        resultName.append(name);

        return resultName.toString();
    }
    
    /**
     * Searchs for substring like _x, where x is any character
     * @param str - string which may contain substring like _x
     * @return the starting index of the substring or -1 if the substring wasn't found
     */
    private int getNextVariablePosition(String str)
    {
        int position = str.indexOf('_');
        // An underscore in the last position has no character after it, so it yields -1 and stays
        // as literal text. For example, "ab_" gives -1, while "a_b" gives 1.
        return position < str.length() - 1 ? position : -1;
    }
    
    private Object getVariableValue(String variableName, Element dataElement, Element contextElement)
    {
        Object value = null;
        // variableName is something like _x, where x is any character
        if (contextElement.hasAttribute(variableName))
        {
            XPathSupport xpathSupport = new XPathSupport(contextElement);
            String xpath = contextElement.getAttribute(variableName);            
            try
            {
                value = xpathSupport.evaluate(xpath, dataElement);
            }
            catch (JaxenException ex)
            {
                MPMU_Client.Error("evaluateXPath -> " + xpath);
                MPMU_Client.Exception(ex);
            }                
        }
        else
            MPMU_Client.Warning("No such variables");
            
        return value;
    }    
}
