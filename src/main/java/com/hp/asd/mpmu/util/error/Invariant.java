/*
 * Throws an unchecked AssertionViolationException, prefixed "Invariant", when the given condition
 * is false.
 */
package com.hp.asd.mpmu.util.error;

public class Invariant 
{
	public static void check(boolean condQuiteObviousToWork, String msg)
	{
		if (!condQuiteObviousToWork)
			throw new AssertionViolationException ("Invariant", msg);
	}
}
