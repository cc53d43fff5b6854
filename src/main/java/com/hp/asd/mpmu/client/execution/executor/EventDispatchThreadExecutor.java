/*
 * Runs a task on the Swing event dispatch thread after checking that the task is given and not yet
 * completed.
 */
package com.hp.asd.mpmu.client.execution.executor;

import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.util.error.Precondition;

import javax.swing.SwingUtilities;

public class EventDispatchThreadExecutor extends TaskExecutor
{
  // Task execution methods:
  public void  execute (RunnableTask task)
  {
    Precondition.check (task != null, "Valid task");
    Precondition.check (!task.isCompleted (), "Task not completed yet");
    // On the dispatch thread the task runs at once; from any other thread it is queued and execute
    // returns before it runs.
    if (SwingUtilities.isEventDispatchThread ())
      task.run ();
    else
      SwingUtilities.invokeLater (task);
  }
}
