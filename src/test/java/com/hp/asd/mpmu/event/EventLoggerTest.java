/*
 * Checks the event logging pieces. EventLogger writes events to a dated file under a temporary
 * folder, holding events whose data have a parent or begin/end group until a group qualifies. An
 * event's time stamp must stay correct when two threads save at once. Stopping a Queue must
 * release its blocked consumers. The helpers build data items that write an Item element, build
 * events carrying such an item as their "data" attribute, create a logger in the temp folder, and
 * read its single log file.
 */
package com.hp.asd.mpmu.event;

import static org.junit.Assert.*;

import com.hp.asd.mpmu.server.smlanlib.xml.XMLDocument;

import com.hp.asd.mpmu.util.Queue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EventLoggerTest
	{
	/**
	 * Levels 1 and 2; PRIORITY_APPLICATION comes from Priority itself.
	 */
	private static final Priority INFO = new Priority("info", 1), ERROR = new Priority("error", 2);

	private static final Name ACTION = new Name("action");

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * parent lets an item join its parent's group, as cpu3 joins box1 below. saveToStream writes
	 * one Item element with the id.
	 */
	private static XmlDataItem item(final String id, final XmlDataItem parent)
		{
		return new XmlDataItem()
			{
				public String getId() { return id; }

				public XmlDataItem getParent() { return parent; }

				public void saveToStream(OutputStream out, XMLDocument xml) throws IOException
					{
					Document doc = xml.createNewDocument();
					Element element = doc.createElement("Item");
					element.setAttribute("id", id);
					doc.appendChild(element);
					xml.saveToStream(doc, out);
					}
			};
		}

	private static Event event(Name type, Priority priority, XmlDataItem data)
		{
		Event event = new Event(type, new Name("test"), priority);
		if (data != null)
			event.setAttribute("data", data);
		return event;
		}

	private EventLogger logger(Priority priority)
		{
		// "mpmu" is the base name the logger builds its dated file name from.
		return EventLogger.createEventLogger(new File(dir.getRoot(), "mpmu").getPath(), priority);
		}

	private String log() throws IOException
		{
		File[] files = dir.getRoot().listFiles();
		assertEquals(1, files.length);
		// Exactly one file, named mpmu.yyyy-MM-ddTHH-mm.log with dashes in the time.
		assertTrue(files[0].getName(), files[0].getName().matches("mpmu\\.\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d\\.log"));
		return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		}

	@Test
	public void logsTheEventsOfASubscription() throws Exception
		{
		// Logs everything at application priority or above that the subscription delivers.
		EventManager.getEventManagerInstance().getNewEventSubscription().startListening(logger(Priority.PRIORITY_APPLICATION));
		Event started = event(new Name(new Name("client"), "started"), Priority.PRIORITY_APPLICATION, null);
		Event failed = event(new Name(ACTION, "begin"), ERROR, item("box1", null));
		EventManager.getEventManagerInstance().getEventCollector().collect(started);
		EventManager.getEventManagerInstance().getEventCollector().collect(failed);

		String text = "";
		// Delivery is asynchronous, so the file is reread every 100 ms for up to 5 seconds until
		// the Item appears.
		for (int i = 0; i < 50 && text.indexOf("<Item") < 0; i++)
			{
			Thread.sleep(100);
			text = log();
			}
		// The item the error event points to is written after both events. The event refers to it
		// with ref="box1", not inline.
		assertTrue(text, text.matches("<Event id=\"" + started.getId() + "\"[^>]* type=\"client.started\"/>\\s*"
				+ "<Event id=\"" + failed.getId() + "\" priority=\"error\"[^>]*><Attribute name=\"data\" ref=\"box1\"/></Event>\\s*"
				+ "<Item id=\"box1\"/>\\s*"));
		}

	@Test
	public void writesAGroupOnlyWhenOneOfItsEventsReachesThePriority() throws Exception
		{
		EventLogger logger = logger(ERROR);
		XmlDataItem box = item("box1", null), cpu = item("cpu3", box), other = item("box2", null);
		Name step = new Name("step");
		// Expected log order: 4, 0, 2, 7, 8. Event 4 has no data and is written as it arrives. The
		// box1 group (0, 2 via cpu3, 7) is written when it ends, because 2 is an error. Event 8
		// reaches the priority on its own. Events 1, 3, 6 and 5 are dropped.
		Event[] events = {
				event(new Name(ACTION, "begin"), INFO, box),
				event(new Name(ACTION, "begin"), INFO, other),
				event(step, ERROR, cpu), // joins the group of its parent
				event(step, INFO, other),
				event(step, Priority.PRIORITY_APPLICATION, null), // no data: written at once
				event(step, INFO, item("fan", null)), // no group, below the priority: dropped
				event(new Name(ACTION, "end"), INFO, other), // group without an error: dropped
				event(new Name(ACTION, "end"), INFO, cpu), // ends the group of its parent
				event(step, ERROR, box) };
		for (int i = 0; i < events.length; i++)
			logger.onEventOccurence(events[i]);

		// The ids in the order the file holds them.
		List ids = new ArrayList();
		Matcher m = Pattern.compile("<Event id=\"([^\"]+)\"").matcher(log());
		while (m.find())
			ids.add(m.group(1));
		assertEquals(Arrays.asList(new String[] { events[4].getId(), events[0].getId(), events[2].getId(),
				events[7].getId(), events[8].getId() }), ids);
		}

	@Test
	public void eventsSavedOnTwoThreadsKeepTheirTimeStamps() throws Exception
		{
		// Synchronized, because both threads add to it.
		final List wrong = Collections.synchronizedList(new ArrayList());
		Runnable saver = new Runnable()
			{
				public void run()
					{
					for (int i = 0; i < 2000; i++)
						{
						// The stamps are spaced 86399999 ms apart, one millisecond short of a day,
						// so the date and every time field change between stamps.
						Date stamp = new Date(1000000000000L + i * 86399999L);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						try
							{
							// An exception leaves the output empty, which shows up below as a
							// missing stamp.
							new Event(ACTION, new Name("test"), INFO, stamp).saveToStream(out);
							}
						catch (Exception ex)
							{
							}
						// A new SimpleDateFormat in each pass, because that class is not safe to
						// share between threads.
						String expected = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(stamp);
						if (out.toString().indexOf("timeStamp=\"" + expected + "\"") < 0)
							wrong.add(expected + ": " + out);
						}
					}
			};
		// Both threads save at once, and each checks its own 2000 stamps.
		Thread other = new Thread(saver);
		other.start();
		saver.run();
		other.join();
		assertEquals(Collections.EMPTY_LIST, wrong);
		}

	@Test
	public void stoppingAQueueReleasesAllItsWaitingConsumers() throws Exception
		{
		final Queue queue = new Queue();
		Thread[] consumers = new Thread[2];
		for (int i = 0; i < consumers.length; i++)
			{
			// dequeue blocks on the empty queue. Each consumer is waited on until it is WAITING,
			// so both are blocked before stop().
			consumers[i] = new Thread(queue::dequeue);
			consumers[i].start();
			while (consumers[i].getState() != Thread.State.WAITING)
				Thread.sleep(10);
			}
		// stop() must release every blocked consumer, not just one, or a join below times out.
		queue.stop();
		for (int i = 0; i < consumers.length; i++)
			{
			consumers[i].join(5000);
			assertFalse(consumers[i].isAlive());
			}
		}
	}
