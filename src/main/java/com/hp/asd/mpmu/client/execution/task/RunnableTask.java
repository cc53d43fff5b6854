package com.hp.asd.mpmu.client.execution.task;

import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;

/**
 * Base for tasks that run doTheJob and let callers wait for completion.
 */
public abstract class RunnableTask implements Runnable
{
  // Runnable interface methods:
  public void   run ()
  {
    // A task runs only once; a second run fails this check.
    Precondition.check (!m_IsCompleted, "Task not completed yet");
    long  startTime = System.currentTimeMillis ();
    doTheJob ();
    m_ExecutionTime = System.currentTimeMillis () - startTime;
    // The flag is set under the same lock the waiters use, so a waiter cannot miss notifyAll
    // between its check and its wait.
    synchronized (m_CompletionMeetingPoint)
    {
      m_IsCompleted = true;
      m_CompletionMeetingPoint.notifyAll ();
    }
  }
  // Methods to be defined in inheriting classes:
  abstract protected  void  doTheJob ();

  // Methods that may be used by executors or other callers:
  public void     waitForCompletion ()
  {
    synchronized (m_CompletionMeetingPoint)
    {
      while (!isCompleted ())
        try {m_CompletionMeetingPoint.wait ();}
        catch  (InterruptedException ie) {Assertion.check (false, "Wait interrupted");}
    }
  }
  public boolean  isCompleted () // CAUTION: Method must not be synchronized as waitForCompletion ()
  {
    return  m_IsCompleted;
  }
  public long     getExecutionTime ()  // returns the task execution time in miliseconds
  {
    // The execution time is set only when doTheJob returns.
    Precondition.check (m_IsCompleted, "Task should be completed");
    return  m_ExecutionTime;
  }

  // Data:
  private Object  m_CompletionMeetingPoint = new Object ();
  private boolean m_IsCompleted;
  private long    m_ExecutionTime = 0;                      // execution time in millis
}
