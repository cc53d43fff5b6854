package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.util.error.Precondition;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JApplet;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MarvelDefines 
{
	private Document m_DefinesDocument;
	
	private final HashMap m_DefineElements = new HashMap(400);
	
	private static final String m_DefinesFileName = "M-Defines.xml"; 
  
	public MarvelDefines(JApplet app)
	{
		// Just for fun lets time it
		long m_timing = System.currentTimeMillis();
		try
		{
			DOMParser parser = new DOMParser();
			parser.parse(new URL(app.getDocumentBase(), m_DefinesFileName).toString());
			m_DefinesDocument = parser.getDocument();
			
			NodeList definesNodeList = m_DefinesDocument.getElementsByTagName("Define");
			for (int i = 0; i < definesNodeList.getLength(); i++)
			{
				Element defineElement = (Element) definesNodeList.item(i);
				String id = defineElement.getAttribute("id"); 
				m_DefineElements.put(id, defineElement);
			}
		}
		catch (Exception ex)
		{
			MPMU_Client.Exception(ex);
		}
		// Just for fun finish the timing
		MPMU_Client.Timing("MarvelDefines done in " + (System.currentTimeMillis() - m_timing));
	}
	
	/**
	 * Return an indication as to whether or not these Marvel defines 
	 * contain a define with the specified id.
	 * @param id The id of the define to return. Cannot be null.
	 * @return True if exists, false otherwise.
	 */
	public boolean hasDefine(String id)
	{
		/* ensure the id is valid */
		Precondition.check((null != id) && (!"".equals(id)),
		"Valid define id");
		
		return m_DefineElements.containsKey(id);
	}
	
	/**
	 * Return the define with the specified id or null if no such define exists.
	 * @param id The id of the define to return. Cannot be null.
	 * @return The define or null if no define exists with the specified id.
	 */
	public Define getDefine(String id)
	{
		/* ensure the id is valid */
		Precondition.check((null != id) && (!"".equals(id)),
		"Valid define id");
		
		Define define;
		
		/* get the define element from the hash table */
		Element defineElement = (Element) m_DefineElements.get(id);
		
		/* did we find the define? */
		if (null != defineElement)
		{
			/* create and return a new define object */
			define = new Define(defineElement);
		}
		else
		{
			/* sorry, the define was not found */
			define = null;
		}
		
		return define;
	}
	
	/**
	 * Return the text associated with the define with the specified id
	 * or the specified id if no such define exists.
	 * @param id The id of the define to return.
	 * @return The text of the define or the id if the define is not found.
	 */
	public String getDefineString(String id)
	{
		String defineString;		
		
		/* get the define element from the hash table */
		Element defineElement = (Element) m_DefineElements.get(id);
		
		if (null != defineElement)
		{
			/* get the value of the text attribute */
			defineString = defineElement.getAttribute("text");
		}
		else
		{
			/* sorry, the define was not found, so just return the id */
			defineString = id;
		}
		
		return defineString;
	}
	
	/**
	 * Return the data type with the specified name.
	 * @param name The name of the datatype. Cannot be null.
	 * @return The data type or null if no such data type was found.
	 */
	public DataType getDataType(String name)
	{
		/* ensure the name is valid */
		Precondition.check((null != name) && (!"".equals(name)),
		"Valid data type name");
		
		DataType dataType;
		
		/* get the data type element */
		Element dataTypeElement = (Element) MPMU_Client.selectSingleNode(
			m_DefinesDocument, "/Defs/DataType[@name='" + name +"']");
		
		/* did the data type element exist? */
		if (null != dataTypeElement)
		{
			/* it did, so create a new data type object */
			dataType = new DataType(dataTypeElement);
		}
		else
		{
			/* it did not, so set the data type to null */
			dataType = null;
		}
		
		return dataType;
	}
	
	
	/**
	 * A representation of a define from the M-Defines.xml file.
	 */
	public class Define
	{
		private Element m_DefineElement;

		private Define(Element defineElement)
		{
			/* ensure the define element is valid */
			Precondition.check(null != defineElement, 
			"Valid define element");

			/* store the define element */
			m_DefineElement = defineElement;
		}
		
		/**
		 * Return the id of this define or an empty string if no id is set.
		 */
		public String getId()
		{
			return m_DefineElement.getAttribute("id");
		}
		
		/**
		 * Return the text of this define or an empty string if no text is set.
		 */
		public String getText()
		{
			return m_DefineElement.getAttribute("text");
		}
		
		/**
		 * Return the number of this define or an empty string if no number is set.
		 */
		public String getNumber()
		{
			return m_DefineElement.getAttribute("number");
		}
		
		/**
		 * Return the name of this define or an empty string if no name is set.
		 */
		public String getName()
		{
			return m_DefineElement.getAttribute("name");
		}

	} 
	
	/**
	 * A representation of a data type from the M-Defines.xml file.
	 */
	public class DataType
	{
		private HashMap m_Defines;

		private DataType(Element dataTypeElement)
		{
			/* begin with an empty map */
			m_Defines = new HashMap();

			/* ensure the data type element is valid */
			Precondition.check(null != dataTypeElement, 
			"Valid data type element");

			/* look for all define children */
			NodeList childList = dataTypeElement.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++)
			{
				if (childList.item(i) instanceof Element)
				{
					/* a define element should have a name of "Define" */
					if ("Define".equals(childList.item(i).getNodeName()))
					{
						/* the current child element is a define */
						Element defineElement = (Element) childList.item(i);
						
						/* create a new define object */
						Define define = new Define(defineElement);
						
						/* add it to the map */
						m_Defines.put(define.getId(), define);
					}
				}
			}
		}
		
		/**
		 * Return an indication as to whether or not this data type 
		 * contains a define with the specified id.
		 * @param id The id of the define to return. Cannot be null.
		 * @return True if exists, false otherwise.
		 */
		public boolean hasDefine(String id)
		{
			/* ensure the id is valid */
			Precondition.check((null != id) && (!"".equals(id)),
			"Valid define id");
			
			return m_Defines.containsKey(id);
		}
		
		/**
		 * Return the define with the specified id.
		 * @param id The id of the define to return. Cannot be null.
		 * @return The define with the specified id.
		 */
		public Define getDefine(String id)
		{
			/* ensure the define exists */
			Precondition.check(hasDefine(id), 
			"Has define");
			
			/* return the define */
			return (Define) m_Defines.get(id);
		}
		
		/**
		 * Return an iterator over all of the defines in this data type. 
		 * @return An iterator over all the defines in this data type,
		 * empty if there are no defines.
		 */
		public Iterator getAllDefines()
		{
			return m_Defines.values().iterator();
		}
	}
}
