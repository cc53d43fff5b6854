package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.execution.executor.JustInThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.ScriptingTask;
import com.hp.asd.mpmu.client.scripting.MarvelElementWrapper;
import com.hp.asd.mpmu.client.scripting.XPathProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Element;

/**
 * A simple button component
 */
class ButtonComponent extends DynamicStateButton
{
   private Element m_buttonElement;
   private ScriptingContext m_scriptingContext;
   private Element m_sourceElement;

   /**
    * Constructs a new ButtonComponent
    * @param sourceElement the element the button's scripts operate on
    * @param buttonElement XML element that parametrizes button creation
    * @param scriptingContext the context the button's scripts are run in
    */
   public ButtonComponent(Element sourceElement, Element buttonElement,
       ScriptingContext scriptingContext)
   {
      super(buttonElement.getAttribute("DisplayName"), buttonElement);

      m_buttonElement = buttonElement;
      m_scriptingContext = scriptingContext;
      m_sourceElement = sourceElement;
      final String command = m_buttonElement.getAttribute("Command");

      // Setting the actions binding to the button
      addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            ScriptingTask st = new ScriptingTask(m_scriptingContext, command);
            st.addObjectToScope("thisElement", sourceElement);
            st.addObjectToScope("newThisElement", new MarvelElementWrapper(
                sourceElement));
            st.addObjectToScope("xp", new XPathProcessor(m_buttonElement));
            new JustInThreadExecutor().execute(st);
         }
      });
      //endof actions binding

      changeState();
   }

   protected boolean getEnabledValue()
   {
      //    Getting the value obtaining expression from the XML
      String command = m_buttonElement.getAttribute("Enabled");
      Boolean bRes = Boolean.FALSE;
      //    If there's something - executing it
      if (command.length() != 0)
      {
         ScriptingTask st = new ScriptingTask(m_scriptingContext, command);
         st.addObjectToScope("thisElement", m_sourceElement);
         st.addObjectToScope("newThisElement", new MarvelElementWrapper(
             m_sourceElement));
         st.addObjectToScope("selectedElement", m_sourceElement);
         st.addObjectToScope("xp", new XPathProcessor(m_buttonElement));
         new JustInThreadExecutor().execute(st);
         st.waitForCompletion();
         bRes = (Boolean)st.getResult();
      }
      return bRes.booleanValue();
   }
}
