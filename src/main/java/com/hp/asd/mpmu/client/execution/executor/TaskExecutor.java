/*
 * Base executor that runs a task synchronously on the calling thread and checks afterwards that it
 * reports completion.
 */
package com.hp.asd.mpmu.client.execution.executor;

import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.util.error.Postcondition;
import com.hp.asd.mpmu.util.error.Precondition;

public class TaskExecutor
{
  // Task execution methods:
  public void  execute (RunnableTask  task)
  {
    Precondition.check (!task.isCompleted (), "Task not completed yet");
    task.run ();
    // This check holds only because run has returned here; the asynchronous subclasses override
    // execute without it.
    Postcondition.check (task.isCompleted (), "Task has been completed");
  }
}
