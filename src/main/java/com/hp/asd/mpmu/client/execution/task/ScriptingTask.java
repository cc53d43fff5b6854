/*
 * Evaluates a JavaScript source with Rhino inside a fresh scope per task. The shared scope from
 * ScriptingContext serves as that scope's prototype, and named Java objects are wrapped and added
 * to it. On success the result is kept and a flag is set. On failure the exception message is kept
 * and logged.
 */
package com.hp.asd.mpmu.client.execution.task;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.execution.ScriptingContext;

import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public class ScriptingTask extends RunnableTask
{
  // RunnableTask interface methods:
  protected void  doTheJob ()
  {
    Context         cx;
    Scriptable      scope;
    
    // Context.enter binds a Rhino context to the current thread. The finally block's Context.exit
    // keeps enter and exit paired even when evaluation throws.
    cx = Context.enter ();
    // Level -1 makes Rhino interpret the script rather than compile it to classes.
    cx.setOptimizationLevel (-1);
    scope = null;
    try
    {
      // Names the script defines go onto this per-task object, while lookups fall back to the
      // shared scope through the prototype. With a null parent the chain ends here.
      scope = cx.newObject (m_ScriptingContext.getSharedScope ());
      scope.setPrototype (m_ScriptingContext.getSharedScope ());
      scope.setParentScope (null);
      putObjectsInScope (cx, scope);
      m_ScriptResult          = cx.evaluateString (scope, m_ScriptSource, "<cmd>", 1, null);
      m_IsCompletedSuccessfully = true;
    }
    catch  (Exception jse)
    {
      m_ErrorMessage = jse.getMessage ();
      MPMU_Client.Info ("doTheJob: " + m_ScriptSource);
      // A JavaScriptException carries the value the script threw. If that value is a Java
      // Throwable, it is logged in place of the wrapper.
      if (jse instanceof JavaScriptException)
      {
        Object  value;
        value = ((JavaScriptException) jse).getValue ();
        MPMU_Client.Info ("Wrapped in JavaScriptException: ");
        // On any failure m_ScriptResult stays null and the success flag stays false.
        MPMU_Client.Exception (value instanceof Throwable ? (Throwable) value : jse);
      }
      else
        MPMU_Client.Exception (jse);
    }
    finally
    {
      Context.exit ();
    }
  }
  
  public Object   getResult ()
  {
    return m_ScriptResult;
  }
  public boolean  isCompletedSuccessfully ()
  {
    return m_IsCompletedSuccessfully;
  }
  public String   getErrorMessage ()
  {
    return m_ErrorMessage;
  }
  
  public ScriptingTask (ScriptingContext scriptingContext, String scriptSource)
  {
    m_ScriptSource    = scriptSource;
    m_ScriptingContext = scriptingContext;
    m_ObjectsForScope  = new HashMap ();
  }
  /**
   * Objects must be added before the task runs. A repeated name replaces the earlier object.
   */
  public void addObjectToScope (String objectName, Object object)
  {
    m_ObjectsForScope.put (objectName, object);
  }
  
  private ScriptingContext      m_ScriptingContext;
  private String                m_ScriptSource;
  private Object                m_ScriptResult;
  private boolean               m_IsCompletedSuccessfully = false;
  private String                m_ErrorMessage;
  private HashMap               m_ObjectsForScope;
  private void putObjectsInScope (Context cx, Scriptable scope)
  {
    for (Iterator ii = m_ObjectsForScope.keySet ().iterator (); ii.hasNext ();)
    {
      String  name = (String) ii.next ();
      // Context.toObject wraps each Java value as a scriptable object, so scripts can call its
      // methods.
      scope.put (name, scope, Context.toObject (m_ObjectsForScope.get (name), scope));
    }
  }
}
