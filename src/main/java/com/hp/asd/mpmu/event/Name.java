package com.hp.asd.mpmu.event;

import com.hp.asd.mpmu.util.error.Precondition;

/**
 * Represents a hierarchical (optionally) name.
 * Name is the simple abstraction that is used mainly to make event classification and filtering simple.
 * <p>Hierarchical name is a combination of the following elements:
 * <br>- Optional base name.
 * <br>- Local symbolic name that, when combined with the base name, form a full name.
 * <p>So Name can represent either a simple flat name that contains only local symbolic name 
 * or a hierarchical name that contains base and local symbolic names.
 * <p>Name instance can contain only one reference to the base name, which means that Name instances
 * form a simple hierarchical list. The main capability is that it's possible to traverse visually 
 * the full name from the child to the parent.
 * <p>For example, "run.kernel.SelfCheckType1" name is a full representation of the following list:
 * <br>- Base name "run.kernel".
 * <br>-- Base name "run".
 * <br>--- Local symbolic name "run".
 * <br>-- Local symbolic name "kernel".
 * <br>- Local symbolic name "SelfCheckType1".
 * <p>It is important to note, that appearance of the same simple local symbolic name at different 
 * instances of the hierarchical list is considered as equal hierarchical names during evaluation.
 * So if application should distinguish between them, it have to have different appearance of the name
 * elements in the list.
 * <br>
 * @see EventSubscription
 */
public class Name
	{
	private Name m_baseName;

	private String m_localSymbolicName;

	/**
	 * Constructs a name with the specified local symbolic name.
	 * @param localSymbolicName Local symbolic name of the name.
	 */
	public Name(String localSymbolicName)
		{
		Precondition.check(localSymbolicName != null, "Non-null localSymbolicName");

		m_baseName = null;
		m_localSymbolicName = localSymbolicName;
		}

	/**
	 * Constructs name with the specified base and local names.
	 * @param baseName Base name of the name.
	 * @param localSymbolicName Local name of the name.
	 */
	public Name(Name baseName, String localSymbolicName)
		{
		Precondition.check(baseName != null, "Non-null baseName");
		Precondition.check(localSymbolicName != null, "Non-null localSymbolicName");

		m_baseName = baseName;
		m_localSymbolicName = localSymbolicName;
		}

	/**
	 * Gets base name of the name or null if name doesn't contain base name.
	 * @return Returns base name of this name or null.
	 */
	public Name getBaseName()
		{
		return m_baseName;
		}

	/**
	 * Gets local symbolic name of this name.
	 * @return Local symbolic name of this name.
	 */
	public String getLocalSymbolicName()
		{
		return m_localSymbolicName;
		}

	/**
	 * Gets full symbolic name of this name.
	 * @return Full symbolic name of this name.
	 */
	public String getFullSymbolicName()
		{
		return m_baseName != null ? m_baseName.getFullSymbolicName() + "." + m_localSymbolicName : m_localSymbolicName;
		}

	/**
	 * Determines whether this name derived from the specified base name.
	 * Only the local symbolic name of the immediate base name is compared.
	 * @param baseName Base name to compare.
	 * @return Returns true if this name derived from the specified base name; otherwise returns false.
	 */
	public boolean isDerivedFrom(Name baseName)
		{
		Precondition.check(baseName != null, "Non-null baseName");

		return m_baseName == null ? false : m_baseName.m_localSymbolicName.equals(baseName.m_localSymbolicName);
		}
	}
