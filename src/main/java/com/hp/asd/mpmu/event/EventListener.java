package com.hp.asd.mpmu.event;

/**
 * Represents a listener interface for events.
 * @see EventSubscription
 */
public interface EventListener
	{
	/**
	 * Method is called in response to an event occurring.
	 * @param event Event to be processed.
	 */
	void onEventOccurence(Event event);
	}
