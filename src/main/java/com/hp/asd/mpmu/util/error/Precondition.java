/*
 * Throws an unchecked AssertionViolationException, prefixed "Precondition", when the given
 * condition is false.
 */
package com.hp.asd.mpmu.util.error;

public class Precondition 
{
	public static void check(boolean condQuiteObviousToWork, String msg)
	{
		if (!condQuiteObviousToWork)
			throw new AssertionViolationException ("Precondition", msg);
	}
}
