/*
 * Builds one Rhino JavaScript scope with the standard objects and lets callers publish Java
 * objects into it by name. Each added object is kept in a plain map and also wrapped into the
 * shared scope, so scripts see the wrapper while getObjectFromSharedScope returns the original
 * Java object.
 */
package com.hp.asd.mpmu.client.execution;

import com.hp.asd.mpmu.client.MPMU_Client;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ScriptingContext {
    private Context m_Context;
    private Scriptable m_SharedScope;
    private HashMap m_Args = null;

    /**
     * Optimization level -1 makes Rhino interpret scripts instead of compiling them; the context
     * is entered only long enough to build the standard objects.
     */
    public ScriptingContext() {
        m_Context = Context.enter();
        m_Context.setOptimizationLevel(-1);
        m_SharedScope = m_Context.initStandardObjects(null);
        Context.exit();
        m_Args = new HashMap();
    }

    protected void finalize() throws Throwable {
        MPMU_Client.Info("ScriptingContext finalize...");
        m_SharedScope.delete("window");
        m_SharedScope.delete("client");
        m_SharedScope.delete("marvelApi");
        m_SharedScope.delete("serverApi");
        m_SharedScope.delete("propertyManager");
        m_SharedScope.delete("top");
        m_Context = null;
        m_SharedScope = null;
        // release the map of shared objects
        m_Args.clear();
        super.finalize();
    }

    public Scriptable getSharedScope() {
        return m_SharedScope;
    }

    /**
     * Context.toObject needs an entered context, hence the enter and exit around it; adding an
     * existing key again replaces both the map entry and the scope property.
     */
    public void addObjectToSharedScope(String key, Object argument) {
        m_Args.put(key, argument);
        Context.enter();
        Scriptable wrappedObject = Context.toObject(argument, m_SharedScope);
        Context.exit();
        m_SharedScope.put(key, m_SharedScope, wrappedObject);
    }

    public Object getObjectFromSharedScope(String argName) {
        return m_Args.get(argName);
    }
}
