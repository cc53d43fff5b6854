/*
 * Runs a list of tasks one after another on a new thread, or on the caller's thread through
 * runBatch. Tasks are added first and then run once in the order they were added. Between tasks a
 * volatile flag is checked, which cancelExecution clears. After a full run the list is dropped, so
 * the executor cannot be reused.
 */
package com.hp.asd.mpmu.client.execution.executor;

import com.hp.asd.mpmu.client.execution.task.RunnableTask;

import java.util.ArrayList;
import java.util.Iterator;

public class BatchExecutor
{
  private volatile boolean m_RunningAllowed =  true;

  public  void   execute()
  {
    Thread        t;
    
    // The batch runs on a thread of its own, so execute returns at once and callers wait on each
    // task's waitForCompletion.
    t = new Thread ()
    {
      public void  run ()
      {
        runBatch ();
      }
    }; 
    t.start ();
  }
  public  void   runBatch ()
  {
    Iterator      ii;
    RunnableTask  task;
    
    // The flag is read only before each task starts, so cancelling never stops the task that is
    // already running.
    for (ii = m_batchTasks.iterator ();  ii.hasNext ();  )
    {
      task = (RunnableTask) ii.next ();
      // A cancelled batch leaves its remaining tasks in place
      if (!m_RunningAllowed)
        return;
      task.run ();
    }
    // The list is set to null after a complete run, so a later addBatchTask or runBatch throws
    // NullPointerException.
    m_RunningAllowed = false;
    m_batchTasks.clear ();
    m_batchTasks     = null;
  }
  public  void   cancelExecution ()
  {
    if (m_RunningAllowed)
      m_RunningAllowed = false;
  }
  
  public        BatchExecutor ()
  {
    m_batchTasks =  new ArrayList ();
  }

  public  void  addBatchTask (RunnableTask task)
  {
    m_batchTasks.add (task);
  }

  private ArrayList  m_batchTasks;
}
