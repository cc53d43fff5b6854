package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.util.Queue;
import com.hp.asd.mpmu.util.error.Precondition;

/**
 * Represents an active event subscription.
 * Event subscription can also be used to temporary stop listening for the events.
 * An application can use multiple event subscriptions in any combination to manage events processing.
 * 
 * @see EventFilter
 * @see EventListener
 */
public class EventSubscription
	{
	private EventFilter m_filter;

	private EventListener m_listener;

	private boolean m_isStarted;

	private Queue m_queue;

	private Thread m_thread;

	/**
	 * Current EventFilter instance that is associated with this EventSubscription.
	 * Initially null, in which case all events are delivered to the listener.
	 * @return EventFilter 
	 */
	public EventFilter getEventFilter()
		{
		return m_filter;
		}

	/**
	 * Changes the EventFilter instance that is associated with this EventSubscription.
	 * @param filter New EventFilter instance for this EventSubscription.
	 * @see EventFilter
	 */
	public void setEventFilter(EventFilter filter)
		{
		// Once a filter is set, it cannot be cleared back to null.
		Precondition.check(filter != null, "Non-null filter");

		m_filter = filter;
		}

	/**
	 * Starts listening to events for this EventSubscription.
	 * @param listener EventListener instance, that's method will be called when new event is occurred.
	 * @see EventListener
	 */
	public void startListening(EventListener listener)
		{
		Precondition.check(listener != null, "Non-null listener");
		// Stopping is asynchronous, so a restart is refused while the previous worker thread is
		// still alive.
		Precondition.check(m_thread == null || !m_thread.isAlive(), "Listening is started");
		Precondition.check(!m_isStarted, "Listening is started");

		// Without a queue, events are delivered on the caller's thread.
		m_queue = null;
		m_isStarted = true;
		m_thread = null;
		m_listener = listener;
		}

	/**
	 * Starts listening to events for this EventSubscription in separate thread.
	 * All events occured when listening is started are processed in same sequence that they occured.
	 * EventListener's method may not be called immediately after event occurence.
	 * @param listener EventListener instance, that's method will be called when new event is occurred.
	 * @see EventListener
	 */
	public void startListeningInSeparateThread(EventListener listener)
		{
		Precondition.check(listener != null, "Non-null listener");
		Precondition.check(m_thread == null || !m_thread.isAlive(), "Listening is started");
		Precondition.check(!m_isStarted, "Listening is started");

		m_queue = new Queue();
		m_isStarted = true;
		m_thread = new Thread(new Runnable()
			{
				public void run()
					{
					while (m_isStarted)
						{
						Event event = (Event) m_queue.dequeue();
						if (event != null)
							processEvent(event);
						}
					}
			});

		m_listener = listener;
		
		// The counter only numbers thread names.
		synchronized (EventSubscription.class)
			{
			m_objectCounter++;
			m_thread.setName("EventSubscription ("+m_objectCounter+")");
			}
		
		m_thread.setDaemon(true);
		m_thread.start();
		}

	/**
	 * Stops listening to events for this EventSubscription.
	 * Thread that listens to incoming events is stopped asynchronously. 
	 * @see EventListener
	 */
	public void stopListening()
		{
		Precondition.check(m_isStarted,"Listening is not started");
		
		m_isStarted = false;

		if (m_queue != null)
			m_queue.stop();

		// Events still queued reach processEvent with a null listener and are dropped.
		m_listener = null;
		}

	void onEventOccurence(Event event)
		{
		Precondition.check(event != null, "Non-null event");

		// Events arriving while stopped are discarded, not buffered.
		if (!m_isStarted)
			return;

		if (m_queue != null)
			m_queue.enqueue(event);
		else
			processEvent(event);
		}

	private void processEvent(Event event)
		{
		// Reads the field once so that a concurrent stopListening cannot null it between the check
		// and the call.
		EventListener listener = m_listener;
		if ((m_filter == null || m_filter.isInterestedInEvent(event)) && listener != null)
			listener.onEventOccurence(event);
		}
	////////////////////////////////////////////////////////////////////////////////
	// Private implementation.
	private static int m_objectCounter = 0; 

	}
