package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.server.smlanlib.xml.XMLDocument;
import com.hp.asd.mpmu.util.error.Precondition;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents server-application event.
 * This class keeps mandatory fields of an event. An event also
 * can contain a set of arbitrary attributes.
 */
public class Event
	{
	/**
	 * One formatter is shared by all events. SimpleDateFormat is not thread-safe, so every use
	 * synchronizes on it. The pattern has no zone, so the default time zone applies.
	 */
	private static final SimpleDateFormat m_dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS");

	private static final String IDPrefix = "e-";

	/**
	 * Shared by every Event and guarded by the Event.class lock in generateId.
	 */
	private static long m_eventCounter = 0;

	private long m_eventId;

	private Name m_typeName, m_sourceName;

	private Priority m_priority;

	private Date m_timeStamp;

	private Hashtable m_attributes = new Hashtable();

	/**
	 * Starts true so that the first save writes the Event element.
	 */
	private boolean m_isChangedAfterSaved = true;

	/**
	 * Constructs an event with specified type, source name and priority using current time stamp.
	 * @param typeName Name of event type.
	 * @param sourceName Name of event source.
	 * @param priority Priority of event.
	 */
	public Event(Name typeName, Name sourceName, Priority priority)
		{
		init(typeName, sourceName, priority, new Date());
		}

	/**
	 * Constructs an event with specified type, source name, priority, and time stamp.
	 * @param typeName Name of event type.
	 * @param sourceName Name of event source.
	 * @param priority Priority of event.
	 * @param timeStamp Time stamp of event.
	 */
	public Event(Name typeName, Name sourceName, Priority priority, Date timeStamp)
		{
		Precondition.check(typeName != null, "Non-null typeName");
		Precondition.check(sourceName != null, "Non-null sourceName");
		Precondition.check(priority != null, "Non-null priority");
		Precondition.check(timeStamp != null, "Non-null timeStamp");

		init(typeName, sourceName, priority, timeStamp);
		}

	private void init(Name typeName, Name sourceName, Priority priority, Date timeStamp)
		{
		m_typeName = typeName;
		m_sourceName = sourceName;
		m_priority = priority;
		m_timeStamp = timeStamp;

		generateId();
		}

	/**
	 * Obtains event ID value.
	 * @return Event ID.
	 */
	public String getId()
		{
		// For example, counter value 42 gives the id "e-42".
		return IDPrefix + m_eventId;
		}
	
	/**
	 * Obtains event type name.
	 * @return Type name.
	 */
	public Name getType()
		{
		return m_typeName;
		}

	/**
	 * Obtains event source name.
	 * @return Source name.
	 */
	public Name getSource()
		{
		return m_sourceName;
		}
	
	/**
	 * Obtains event priority value.
	 * @return Priority value.
	 */
	public Priority getPriority()
		{
		return m_priority;
		}
	
	/**
	 * Obtains event time stamp value.
	 * @return Time stamp value.
	 */
	public Date getTimeStamp()
		{
		return m_timeStamp;
		}

	/**
	 * Obtains value of an attribute.
	 * @param attributeName Name of the attribute.
	 * @return Value of the attribute.
	 */
	public Object getAttribute(String attributeName)
		{
		Precondition.check(attributeName != null, "Non-null attributeName");

		// Returns null when the attribute was never set.
		return m_attributes.get(attributeName);
		}

	/**
	 * Changes type name of the event.
	 * @param value New value for type name.
	 */
	public void setType(Name value)
		{
		Precondition.check(value != null, "Non-null typeName");

		m_typeName = value;

		m_isChangedAfterSaved = true;
		}

	/**
	 * Changes source name of the event.
	 * @param value New value for source name.
	 */
	public void setSource(Name value)
		{
		Precondition.check(value != null, "Non-null sourceName");

		m_sourceName = value;

		m_isChangedAfterSaved = true;
		}

	/**
	 * Changes priority of the event.
	 * @param value New value for priority.
	 */
	public void setPriority(Priority value)
		{
		Precondition.check(value != null, "Non-null priority");

		m_priority = value;

		m_isChangedAfterSaved = true;
		}

	/**
	 * Changes time stamp of the event.
	 * @param value New value for time stamp.
	 */
	public void setTimeStamp(Date value)
		{
		Precondition.check(value != null, "Non-null timeStamp");

		m_timeStamp = value;

		m_isChangedAfterSaved = true;
		}

	/**
	 * Changes value of an attribute.
	 * @param attributeName Name of the attribute.
	 * @param value New value of the attribute.
	 */
	public void setAttribute(String attributeName, Object value)
		{
		Precondition.check(attributeName != null, "Non-null attributeName");
		// Null values are rejected; Hashtable does not accept them anyway.
		Precondition.check(value != null, "Non-null value");

		m_attributes.put(attributeName, value);

		m_isChangedAfterSaved = true;
		}

	/**
	 * Saves event to stream.
	 * @param outputStream Output stream to save event to.
	 * @throws IOException If some error occurs while saving event.
	 */
	public void saveToStream(OutputStream outputStream) throws IOException
		{
		saveToStream(outputStream, new XMLDocument(false));
		}

	/**
	 * The package-private overload lets a caller reuse one XMLDocument for many saves. EventLogger
	 * passes its own.
	 */
	void saveToStream(OutputStream outputStream, XMLDocument xml) throws IOException
		{
		Precondition.check(outputStream != null, "Non-null outputStream");

		// The Event element is written once, and again only after a setter marks the event
		// changed.
		if (m_isChangedAfterSaved)
			{
			Element root = createRootElement(xml);
			Document doc = root.getOwnerDocument();

			xml.saveToStream(doc, outputStream);

			m_isChangedAfterSaved = false;
			}

		// XmlDataItem attributes are written on every call, even when the event is unchanged. They
		// follow the Event element, which points to them by id through "ref".
		Enumeration e = m_attributes.elements();
		while (e.hasMoreElements())
			{
			Object value = e.nextElement();
			if (value instanceof XmlDataItem)
				{
				((XmlDataItem) value).saveToStream(outputStream, xml);
				}
			}
		}

	////////////////////////////////////////////////////////////////////////////////
	// Private methods.
	private void generateId()
		{
		// The lock is on the class because the counter is static. An instance lock would not
		// serialize ids across events.
		synchronized (Event.class)
			{
			m_eventId = m_eventCounter++;
			
			// Wraps to 0 before reaching Long.MAX_VALUE, so ids never go negative. After the wrap,
			// ids repeat.
			if (m_eventCounter == Long.MAX_VALUE)
				m_eventCounter = 0;
			}
		}
	
	private Element createRootElement(XMLDocument xml)
		{
		Document doc = xml.createNewDocument();
		Element root = doc.createElement("Event");
		root.setAttribute("id", getId());
		root.setAttribute("type", getType().getFullSymbolicName());
		root.setAttribute("source", getSource().getFullSymbolicName());
		root.setAttribute("priority", m_priority.toString());
		synchronized (m_dateFormatter)
			{
			root.setAttribute("timeStamp", m_dateFormatter.format(m_timeStamp));
			}

		// Hashtable key order is unspecified, so Attribute elements can come out in any order.
		Enumeration e = m_attributes.keys();
		while (e.hasMoreElements())
			{
			String attributeName = (String) e.nextElement();
			Object value = m_attributes.get(attributeName);
			Element attr = doc.createElement("Attribute");
			attr.setAttribute("name", attributeName);

			if (value instanceof XmlDataItem)
				{
				attr.setAttribute("ref", ((XmlDataItem) value).getId());
				}
			else if (value instanceof String)
				{
				attr.setAttribute("value", (String) value);
				}
			else
				{
				// The text passed at creation is replaced at once by setData.
				CDATASection section = doc.createCDATASection("Attribute");
				section.setData(value.toString());
				attr.appendChild(section);
				}

			root.appendChild(attr);
			}

		doc.appendChild(root);

		return root;
		}

	}
