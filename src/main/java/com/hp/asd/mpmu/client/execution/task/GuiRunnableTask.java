/*
 * Abstract task with an ok flag that starts true and that subclasses may clear.
 */
package com.hp.asd.mpmu.client.execution.task;

public abstract class GuiRunnableTask extends RunnableTask
{
  protected boolean     m_IsOk;
  
  public  boolean   isOk ()
  {
    return m_IsOk;
  }
  
  {
    m_IsOk  =  true;
  }
}
