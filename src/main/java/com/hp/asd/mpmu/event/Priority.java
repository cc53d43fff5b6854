package com.hp.asd.mpmu.event;

/**
 * Represents priority of an event, and the verbosity level of an event logger.
 * Priorities are ordered by their level: a greater level is a higher priority.
 * <p>The application's own events have {@link #PRIORITY_APPLICATION}, the lowest level, and an event
 * logger at that priority writes every event at once. Callers make their own priorities above it,
 * as they make their own {@link Name}s.
 */
public final class Priority implements Comparable
	{
	/**
	 * Priority of the events that the application raises for itself.
	 */
	public static final Priority PRIORITY_APPLICATION = new Priority("application", 0);

	private String m_name;

	private int m_level;

	/**
	 * Constructs a priority.
	 * @param name Name of the priority, as the log shows it.
	 * @param level Level of the priority: a greater level is a higher priority.
	 */
	public Priority(String name, int level)
		{
		m_name = name;
		m_level = level;
		}

	/**
	 * Compares priorities by their level.
	 * @param obj Priority to compare with.
	 * @return Negative, zero or positive as this priority is lower than, equal to or higher than the other.
	 */
	public int compareTo(Object obj)
		{
		int other = ((Priority) obj).m_level;
		return m_level < other ? -1 : (m_level == other ? 0 : 1);
		}

	/**
	 * Obtains name of the priority.
	 * @return Name of the priority.
	 */
	public String toString()
		{
		return m_name;
		}
	}
