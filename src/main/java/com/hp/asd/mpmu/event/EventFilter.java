package com.hp.asd.mpmu.event;

/**
 * Represents an event filter and is used by EventSubscription.
 * EventSubscription will not deliver an event to its listener if 
 * corresponding event filter decides to filter out the event.
 * @see EventSubscription
 */
public interface EventFilter
	{
	/**
	 * Determines event to be processed or not.
	 * @param event Event to filter
	 * @return Returns true if specified event have to be processed; otherwise returns false.
	 */
	boolean isInterestedInEvent(Event event);
	}
