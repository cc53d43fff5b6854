package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents an event manager.
 * This manager holds list of all active event subscriptions an delivers all 
 * enqueued events to the active event subscriptions.
 */
public class EventManager
	{
	private static final EventManager m_eventManager = new EventManager();

	private static final EventCollector m_eventCollector = new EventCollector(m_eventManager);

	private ArrayList m_eventSubscriptionList = new ArrayList();

	public static EventManager getEventManagerInstance()
		{
		return m_eventManager;
		}

	/**
	 * Obtains EventCollector instance assigned to the event manager.
	 * @return EventCollector instance.
	 */
	public EventCollector getEventCollector()
		{
		return m_eventCollector;
		}

	/**
	 * Gets a new EventSubscription instance.
	 * Newly created instance is automatically added to the list of active
	 * event subscriptions.
	 * @return New EventSubscription instance.
	 */
	public EventSubscription getNewEventSubscription()
		{
		EventSubscription es = new EventSubscription();

		synchronized (m_eventSubscriptionList)
			{
			m_eventSubscriptionList.add(es);
			}

		return es;
		}

	/**
	 * Disposes instance of EventSubscription.
	 * After removing, specified event subscription does not receive any notifications. 
	 * @param eventSubscription EventSubscription to dispose.
	 */
	public void disposeEventSubscription(EventSubscription eventSubscription)
		{
		Precondition.check(eventSubscription != null, "Non-null eventSubscription");

		synchronized (m_eventSubscriptionList)
			{
			Assertion.check(m_eventSubscriptionList.contains(eventSubscription), "Contains eventSubscription");
			
			m_eventSubscriptionList.remove(eventSubscription);
			}
		}

	void onEventOccurence(Event event)
		{
		Precondition.check(event != null, "Non-null event");

		synchronized (m_eventSubscriptionList)
			{
			Iterator it = m_eventSubscriptionList.iterator();
			while (it.hasNext())
				{
				EventSubscription es = (EventSubscription) it.next();
				es.onEventOccurence(event);
				}
			}
		}
	}
