/*
 * Throws an unchecked AssertionViolationException, prefixed "Postcondition", when the given
 * condition is false.
 */
package com.hp.asd.mpmu.util.error;

public class Postcondition 
{
	public static void check(boolean condQuiteObviousToWork, String msg)
	{
		if (!condQuiteObviousToWork)
			throw new AssertionViolationException ("Postcondition", msg);
	}
}
