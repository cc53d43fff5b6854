package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.util.Queue;
import com.hp.asd.mpmu.util.error.Precondition;

/**
 * This class is used to deliver events to the EventManager.
 * A client should obtain an instance of this class by calling EventManager.getEventCollector().
 */
public class EventCollector
	{
	
	private EventManager m_eventManager;

	private Queue m_queue = new Queue();

	private boolean m_isStarted = true;

	private Thread m_thread;

	private static int m_objectCounter = 0; 

	EventCollector(EventManager eventManager)
		{
		m_eventManager = eventManager;

		// The worker drains the queue and forwards each event to the manager. A null from dequeue
		// is skipped.
		m_thread = new Thread(new Runnable()
			{
				public void run()
					{
					while (m_isStarted)
						{
						Event event = (Event)m_queue.dequeue();
						if (event != null)
							m_eventManager.onEventOccurence(event);
						}
					}
			});
		// Daemon, so a running collector does not keep the JVM alive.
		m_thread.setDaemon(true);
		
		synchronized (EventCollector.class)
			{
			m_objectCounter++;
			m_thread.setName("EventCollector ("+m_objectCounter+")");
			}

		m_thread.start();
		}

	/**
	 * Only clears the flag. The worker leaves its loop after its current dequeue returns, and
	 * later collect calls are ignored.
	 */
	void stopCollector()
		{
		m_isStarted = false;
		}

	/**
	 * Enqueues the event for processing by EventManager.
	 * @param event Event to enqueue.
	 */
	public void collect(Event event)
		{
		Precondition.check(event != null, "Non-null event");
		
		if (m_isStarted)
			m_queue.enqueue(event);
		}

	}
