package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.util.error.Precondition;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * This class keeps track of zero or more HelpSet objects and provides HelpID->
 * HelpBroker equivalence and HelpID normalization (qualified HelpID ->
 * unqualified HelpID equivalence).
 */
public class SuperHelpSet {

	/**
	 * An Abstract data type class (an ADT): a HelpID consists of a reference to
	 * a HelpSet object and a String value. The String value itself consists of
	 * two parts: a specific HelpSet identifier and an unqualified HelpID value.
	 */
	public static class HelpID {
		/**
		 * Separates the HelpSet identifier from the unqualified HelpID value.
		 */
		private static final String m_HelpIDPrefixSeparator = ":";

		/**
		 * Identifies an appropriate HelpSet object within which I search for my
		 * associated HelpBroker and HelpID match.
		 */
		private final HelpSet m_SpecificHelpSet;

		/**
		 * Identifies an appropriate HelpBroker within which my qualified
		 * HelpSet-HelpID combination will match some URL value within a
		 * predefined mapping of names to URLs.
		 */
		private final HelpBroker m_AssociatedHelpBroker;

		/**
		 * A String. Presuming it is found within a specific HelpSet, it will
		 * match some URL value within a predefined mapping of names to URLs
		 * within the HelpSet.Map.
		 */
		private final String m_UnqualifiedHelpID;

		/**
		 * Precondition: m_HelpSets contains zero or more unique pairs of
		 * strings:HelpSet objects; the literal String value associated with a
		 * HelpSet object in a the pair follows the following format: "a String
		 * value followed by a COLON followed by a String object".
		 * 
		 * @param helpID
		 *            String - an HelpSetName followed by a COLON followed by a
		 *            HelpID value.
		 */
		public HelpID(String helpID) {
			Precondition.check(null != helpID, "Non-null qualified HelpID");

			String specificHelpSetID = null;
			int theColonIndex = helpID.indexOf(m_HelpIDPrefixSeparator);
			if (theColonIndex >= 0) {
				specificHelpSetID = helpID.substring(0, theColonIndex);
			}
			m_SpecificHelpSet = (HelpSet) m_HelpSets.get(specificHelpSetID);
			m_AssociatedHelpBroker = (HelpBroker) m_HelpBrokers
					.get(specificHelpSetID);
			m_UnqualifiedHelpID = helpID.substring(1 + theColonIndex); // after
																		// the
																		// colon,
																		// or
																		// the
																		// front.
		}

		/**
		 * Returns true if the unqualified HelpID portion is valid for the the
		 * HelpSet reference portion.
		 * 
		 * @return true|false
		 */
		public boolean isValid() {
			return (null != m_SpecificHelpSet) && m_SpecificHelpSet.getLocalMap()
					.isValidID(m_UnqualifiedHelpID, m_SpecificHelpSet);
		}

		/**
		 * The class instantiator may use the returned value to specifically
		 * display this HelpID.
		 */
		public HelpBroker getAssociatedHelpBroker() {
			Precondition.check(isValid(), "Valid HelpID");
			return m_AssociatedHelpBroker;
		}

		/**
		 * getUnqualifiedHelpID returns an unqualified HelpID, which is the
		 * non-HelpSet portion of this original String parameter value.
		 * 
		 * The returned unqualified HelpID is the non-HelpSet portion of whatever
		 * was passed to this class' instantiator's constructor.
		 */
		public String getUnqualifiedHelpID() {
			Precondition.check(isValid(), "Valid HelpID");
			return m_UnqualifiedHelpID;
		}
	}

	/**
	 * Maps HelpSet names to the loaded HelpSet objects and their HelpBrokers.
	 */
	private static final HashMap/* <String HelpSetId, HelpSet> */m_HelpSets = new HashMap();
	private static final HashMap/* <String HelpSetId, HelpBroker> */m_HelpBrokers = new HashMap();

	/**
	 * Adds HelpSet's HelpID values to and makes them available to a specific
	 * HelpBroker.
	 * 
	 * Precondition: "name" must be unique to SuperHelpSet. Otherwise, a later
	 * load under the same name replaces the earlier HelpSet and HelpBroker.
	 * 
	 * @param name
	 *            String a non-null, unique, and valid entry for aHelpSet into a
	 *            map of HelpSets.
	 * 
	 * @return HelpBroker The HelpBroker of the loaded HelpSet, or null if it
	 *         could not be loaded.
	 */
	public static HelpBroker loadHelpSet(URL rootURL, String hsFile, String name) {
		HelpBroker helpBroker = null;
		try {
			HelpSet hs = new HelpSet(SuperHelpSet.class.getClassLoader(), new URL(rootURL, hsFile));
			helpBroker = hs.createHelpBroker();
			m_HelpSets.put(name, hs);
			m_HelpBrokers.put(name, helpBroker);
		} catch (MalformedURLException err) {
            MPMU_Client.Error("Can't construct help URL: " + rootURL + hsFile);
		} catch (HelpSetException err) {
            MPMU_Client.Error("There are problems parsing the helpset file: " + hsFile);
		}
		return helpBroker;
	}
}
