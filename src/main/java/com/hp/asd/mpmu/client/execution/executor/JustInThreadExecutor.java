/*
 * Starts a new thread for each task, so execute returns at once while the task's checks still run
 * on the caller's thread.
 */
package com.hp.asd.mpmu.client.execution.executor;

import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.util.error.Precondition;

public class JustInThreadExecutor extends TaskExecutor
{
  // Task execution methods:
  public void  execute (final RunnableTask  task)
  {
    Precondition.check (task != null, "Valid task");
    Precondition.check (!task.isCompleted (), "Task not completed yet");
    
    Thread        t;
    t = new Thread ()
    {
      public void  run ()
      {
        task.run ();
      }
    }; 
    // No join follows, so callers must query the task to learn when it finishes.
    t.start ();
  }
}
