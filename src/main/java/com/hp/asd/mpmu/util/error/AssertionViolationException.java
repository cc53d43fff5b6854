/*
 * Unchecked exception whose message reads "<prefix> violation: <msg>", e.g. "Invariant violation:
 * x".
 */
package com.hp.asd.mpmu.util.error;

public class AssertionViolationException extends RuntimeException
{
	public AssertionViolationException (String prefix, String msg)
	{
		super (prefix + " violation: " + msg);
	}
}
