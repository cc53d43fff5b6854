package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.server.smlanlib.xml.XMLDocument;
import com.hp.asd.mpmu.util.error.Precondition;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Provides logging of events.
 * <p>This class represents a particular log file and listens for {@link Event}s to save them to this file. 
 * A new file is automatically created every new day.
 * <p>A log file name is composed of the file name specified when you create an event
 * log, the date and time the file is opened, and a ".log" extension. For example, a log file named "MpSrv"
 * opened on October 31, 1995 at 14:05 will have the name "MpSrv.1995-10-31T14-05.log".
 * <p>This class employs XmlDataItem-based object reference technique to optimize space requirements 
 * of log. Attribute(s) of Event object that contain XmlDataItem-based object reference can be saved to
 * the log file later (by some forward BEGIN-tag reference processed by viewer, for example). 
 * @see XmlDataItem
 */
public final class EventLogger implements EventListener
	{
	private FileOutputStream m_out;

	private String m_path, m_lastDate;

	/**
	 * Formatters are per instance because SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat m_dateFormater = new SimpleDateFormat("yyyy-MM-dd");

	private SimpleDateFormat m_fileNameDateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm");

	private HashMap m_eventHash = new HashMap(100);

	private Priority m_priority;

	private XMLDocument m_xml = new XMLDocument(false);

	private EventLogger(String path, Priority priority)
		{
		m_path = path;
		m_priority = priority;
		}

	/**
	 * Creates instance of EventLogger.
	 * @param path Path to log file.
	 * @param priority Verbosity level for the event logger.
	 * @return Newly created EventLogger instance, or null if the log file can't be opened.
	 */
	public static EventLogger createEventLogger(String path, Priority priority)
		{
		Precondition.check(path != null, "Non-null filePath");
		Precondition.check(path.length() != 0, "Non-empty filePath");
		Precondition.check(priority != null, "Non-null priority");

		EventLogger eventLogger = new EventLogger(path, priority);

		return eventLogger.openLog() ? eventLogger : null;
		}

	private boolean openLog()
		{
		Date now = new Date();
		String curDate = m_dateFormater.format(now);
		// A new file is opened when there is none or the calendar day changed. The file name adds
		// hour and minute.
		if (m_out == null || !curDate.equals(m_lastDate))
			{
			try
				{
				if (m_out != null)
					{
					m_out.close();
					m_out = null;
					}
				// false truncates. Reopening within the same minute, for example after a write
				// error clears m_lastDate, overwrites the same file.
				m_out = new FileOutputStream(m_path + "." + m_fileNameDateFormater.format(now) + ".log", false);

				m_lastDate = curDate;
				}
			catch (IOException ex)
				{
				System.err.println(ex.getMessage());

				m_out = null;
				}
			}

		return m_out != null;
		}

	/**
	 * Listens for {@link Event}s and logs them to the file.
	 */
	public void onEventOccurence(Event event)
		{
		// At this level every event is written at once, with no grouping.
		if (m_priority == Priority.PRIORITY_APPLICATION)
			{
			saveToStream(event, getOutputStream());
			return;
			}

		XmlDataItem data = null;
		Object dataAttribute = event.getAttribute("data");
		if (dataAttribute != null && (dataAttribute instanceof XmlDataItem))
			{
			data = (XmlDataItem) dataAttribute;
			// A "begin" action opens a buffered group keyed by the data item's id. Nothing is
			// written until the group closes.
			if (event.getType().isDerivedFrom(new Name("action")))
				{
				if ("begin".equals(event.getType().getLocalSymbolicName()))
					{
					HashEntry hashEntry = new HashEntry();
					hashEntry.putEvent(this, event);
					m_eventHash.put(data.getId(), hashEntry);
					return;
					}
				else
					{
					// Any other action closes the nearest group found by walking up the parent
					// chain. The group is removed, so a second closing event for the same id finds
					// nothing. If no group is found, the event is written alone below.
					HashEntry hashEntry;
					do
						{
						hashEntry = (HashEntry) m_eventHash.remove(data.getId());
						if (hashEntry != null)
							break;
						data = data.getParent();
						}
					while (data != null);

					if (hashEntry != null)
						{
						hashEntry.putEvent(this, event);
						hashEntry.saveToStream(this, getOutputStream());
						return;
						}
					}
				}
			else
				{
				// A non-action event joins the nearest open group without closing it. With no
				// group it goes through a one-off entry, so the priority rule still applies.
				HashEntry hashEntry;
				do
					{
					hashEntry = (HashEntry) m_eventHash.get(data.getId());
					if (hashEntry != null)
						break;
					data = data.getParent();
					}
				while (data != null);

				if (hashEntry != null)
					{
					hashEntry.putEvent(this, event);
					}
				else
					{
					hashEntry = new HashEntry();
					hashEntry.putEvent(this, event);
					hashEntry.saveToStream(this, getOutputStream());
					}

				return;
				}
			}

		saveToStream(event, getOutputStream());
		}

	class HashEntry
		{
		private ByteArrayOutputStream m_buffer = new ByteArrayOutputStream();

		/**
		 * The group is dropped unless at least one of its events has a priority not below the
		 * logger's level.
		 */
		private boolean m_dontLogThis = true;

		void putEvent(EventLogger logger, Event event)
			{
			logger.saveToStream(event, m_buffer);
			if (m_dontLogThis)
				m_dontLogThis = (event.getPriority().compareTo(m_priority) < 0);
			}

		boolean saveToStream(EventLogger logger, OutputStream output)
			{
			if (m_dontLogThis)
				return true;

			return logger.saveToStream(m_buffer, output);
			}
		}

	private OutputStream getOutputStream()
		{
		// Falls back to System.out when the log file cannot be opened.
		return openLog() ? m_out : System.out;
		}

	private boolean saveToStream(Event event, OutputStream output)
		{
		try
			{
			event.saveToStream(output, m_xml);
			return true;
			}
		catch (IOException ex)
			{
			m_lastDate = null; // the log is closed and opened again on the next write

			System.err.println(ex.getMessage());
			}

		return false;
		}

	private boolean saveToStream(ByteArrayOutputStream stream, OutputStream output)
		{
		try
			{
			stream.writeTo(output);
			return true;
			}
		catch (IOException ex)
			{
			m_lastDate = null; // the log is closed and opened again on the next write

			System.err.println(ex.getMessage());
			}

		return false;
		}
	}
