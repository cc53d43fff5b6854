/*
 * Runs script commands attached to menu items and binds the element last passed to setSrc into the
 * script scope. actionPerformed takes the command and its configuration element from the MenuItem
 * that fired the event and hands them to execute. evaluate does the same work but returns the
 * script's result. setSrc must be called before the action for thisElement, newThisElement and xp
 * to be bound; with no source element the script sees only the shared scripting context.
 */
package com.hp.asd.mpmu.client.scripting;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MenuItem;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

public class PopupMenuActionListener implements ActionListener
{
    public PopupMenuActionListener(ScriptingContext cntx)
    {        
        m_ScriptingContext = cntx;        
        
        // Read once from the context's shared scope; the cast throws ClassCastException if the
        // "top" entry is not a JSTop.
        top = (JSTop)m_ScriptingContext.getObjectFromSharedScope("top");
    }
    
    protected void finalize() throws Throwable
    {
        MPMU_Client.Info("PopupMenuActionListener finalize...");
        top = null;
        m_ScriptingContext = null;
        super.finalize();
    }
    
    public void setSrc(Element el)
    {
        m_SourceElement = el;
    }

    public void actionPerformed(ActionEvent e)
    {
        MenuItem source = (MenuItem)e.getSource();
        execute(source.getJS(), source.getMuiElement());
    }
    
    public Object evaluate(String command, Element muiElement)
    {
        if (command.length() == 0)
            return null;
        
        ScriptingTask task = new ScriptingTask(m_ScriptingContext, command);
        
        // xp is built over the menu item's configuration element, so variables in its XPath
        // expressions resolve from that element's attributes.
        if (null != m_SourceElement)
        {
            task.addObjectToScope ("thisElement", m_SourceElement);
            task.addObjectToScope ("newThisElement", new MarvelElementWrapper(m_SourceElement));
            task.addObjectToScope ("xp", new XPathProcessor(muiElement));
        }
        
        // Unlike execute, this runs the task through a TaskExecutor and hands back getResult;
        // execute uses a JustInThreadExecutor and discards any result.
        new TaskExecutor ().execute (task);
        
        return task.getResult ();
    }

    private void execute(String command, Element muiElement)
    {
        if (command.length() == 0)
            return;
            
        MPMU_Client.Info("PopupMenuActionListener: executing command " + command);        
        
        ScriptingTask task = new ScriptingTask(m_ScriptingContext, command);        
        if (null != m_SourceElement)
        {
            task.addObjectToScope ("thisElement", m_SourceElement);
            task.addObjectToScope ("newThisElement", new MarvelElementWrapper(m_SourceElement));
            task.addObjectToScope ("xp", new XPathProcessor(muiElement));
        }
        
        new JustInThreadExecutor().execute(task);                                        
    }
    
    private Element m_SourceElement;
    private ScriptingContext m_ScriptingContext;
    private JSTop top; 
}
