/*
 * Writes "className: msg" lines to System.err; report prints only after setEnable(true), while
 * errorReport always prints.
 */
package com.hp.asd.mpmu.util.error;

public class Trace 
{
    /**
     * Static, so one flag is shared by all callers; off by default.
     */
    private static boolean m_EnableTrace = false;
    
    public static void setEnable (boolean flag)
    {
        m_EnableTrace = flag;
    }
    
    public static void report (String className, String msg)
    {
        if (m_EnableTrace)
            System.err.println (className + ": " + msg);
    }
    
    public static void errorReport (String className, String msg)
    {
        System.err.println (className + ": " + msg);
    }
}
