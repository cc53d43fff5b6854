/*
 * Passes the Runnable to the superclass and prints the stack trace of each Throwable given to
 * handle to System.out or a chosen stream.
 */
package com.hp.asd.mpmu.util.error;

import java.io.OutputStream;
import java.io.PrintStream;

public class TextExceptionsWrapperForRunnable
    extends ExceptionsWrapperForRunnable
{
    protected void handle (Throwable throwed)
    {
        throwed.printStackTrace (outputPrintStream);
    }
    
    private PrintStream outputPrintStream;
    
    public TextExceptionsWrapperForRunnable (Runnable wrappedRunnable)
    {
        this (wrappedRunnable, System.out);
    }
    
    public TextExceptionsWrapperForRunnable (Runnable wrappedRunnable, OutputStream os) 
    {
        super (wrappedRunnable);
        
        // A plain OutputStream gets a PrintStream with autoflush on, so the stack trace is flushed
        // as it prints; an existing PrintStream is used as is.
        outputPrintStream = (os instanceof PrintStream) ? (PrintStream) os : new PrintStream (os, true);
    }
}
