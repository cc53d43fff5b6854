package com.hp.asd.mpmu.util.error;

/**
 * Example:
 * <PRE>
 *  public void run () 
 *  {
 *      .
 *      .
 *      .  invoking source code that can throw checked or runtime
 *      .  exceptions within the branch or method (anonymous or defined)
 *      .
 *  }
 * 
 * have to be replaced with a call:
 * 
 *  new ExceptionsWrapperForRunnable (
 *      new Runnable () 
 *      {
 *          public void run ()
 *          {
 *              .
 *              .
 *              .  now source code throw checked or unchecked exceptions
 *              .  from within the branch or method (anonymous or defined)
 *              .
 *          }
 *      }
 *  ).run ();
 * </PRE>
 * 
 */
public class ExceptionsWrapperForRunnable
	implements Runnable
{
    protected void handle (Throwable throwed)
    {
    }
    
    protected void lastChanceHandle (RuntimeException throwed)
    {
        throw throwed;
    }
    
    protected void lastChanceHandle (Error throwed)
    {
        throw throwed;
    }
    
    private Runnable m_WrappedRunnable;
    
    public ExceptionsWrapperForRunnable (Runnable wrappedRunnable)
    {
        super ();
        
        m_WrappedRunnable = wrappedRunnable;
    }
    
    public void run ()  
    {
	    try
	    {
            m_WrappedRunnable.run ();
	    }
	    catch (RuntimeException t)
	    {
	        handle (t);
	        lastChanceHandle (t);
	    }
	    catch (Error t)
	    {
	        handle (t);
	        lastChanceHandle (t);
	    }
	    catch (Exception t)
	    {
	        handle (t);
	    }
    }
}
