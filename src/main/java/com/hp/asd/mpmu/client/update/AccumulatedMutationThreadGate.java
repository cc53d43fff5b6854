/*
 * Wraps another AccumulatedMutationListener and relays each onSubtreeUpdated call through an
 * EventDispatchThreadExecutor as a RunnableTask, so the wrapped listener runs on that executor
 * instead of on the caller's thread. It holds no other state and can be passed anywhere a plain
 * listener is expected, for example to an AccumulatedMutationDetector.
 */
package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.util.error.Precondition;

public class AccumulatedMutationThreadGate implements AccumulatedMutationListener
{
    private AccumulatedMutationListener m_AttachedListener;
    private TaskExecutor m_Executor = new EventDispatchThreadExecutor();

    public void onSubtreeUpdated()
    {
        // Each notification becomes its own task; nothing merges calls queued before earlier ones
        // have run.
        m_Executor.execute (new RunnableTask()
        {
            protected void doTheJob()
            {
                m_AttachedListener.onSubtreeUpdated();
            }
        });
    }

    public AccumulatedMutationThreadGate (AccumulatedMutationListener listener)
    {
        Precondition.check (null != listener, "Valid listener");

        m_AttachedListener = listener;
    }
}
