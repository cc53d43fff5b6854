/*
 * Throws an unchecked AssertionViolationException, prefixed "Assertion", when the given condition
 * is false.
 */
package com.hp.asd.mpmu.util.error;

public class Assertion   {
	public static void check(boolean condQuiteObviousToWork, String msg)
	{
		if (!condQuiteObviousToWork)
			throw new AssertionViolationException ("Assertion", msg);
	}
}
