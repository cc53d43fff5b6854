/*
 * Runs a fixed set of remote administration operations synchronously. Each method builds a
 * SoapCallTask that names one remote operation, attaches its parameters, and hands the task to the
 * facade's own executor. It then blocks until the task finishes and reads back a Boolean, an XML
 * element or nothing. The session and the executor are the only state shared across calls.
 */
package com.hp.asd.mpmu.client.execution;

import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.SoapCallTask;
import com.hp.asd.mpmu.client.update.ServerSession;
import com.hp.asd.mpmu.common.AdminApi;
import com.hp.asd.mpmu.event.EventManager;
import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;

import org.w3c.dom.Element;

/**
 * Specialized facade class for a particular slice of the SRE API.
 * 
 * Every call is run as a SoapCallTask on the given SoapSession and waited
 * for; failures are reported as ServerApiFacade.InvocationException.
 * 
 */
public class AdminApiFacade implements AdminApi {
   /**
    * Each facade creates its own executor. Since every method waits for its task, a single calling
    * thread never has two of its calls in flight at once.
    */
   private TaskExecutor                m_Executor                 = new TaskExecutor();
   private EventManager                m_EventManager             = EventManager
                                                                  .getEventManagerInstance();
   /**
    * The session every task is bound to. It is assigned once in the constructor and never
    * replaced.
    */
   private SoapSession                 m_soapSessionCallingThrough;

   public AdminApiFacade(SoapSession soapSession, ServerSession serverSession) {
      // A null session is rejected here, before any task can be built against it.
      Precondition.check(null != soapSession, "Valid SoapSession");

      m_soapSessionCallingThrough = soapSession;
   }

   public Element GetMarvelConfigurations() {
      // The extra true argument appears only in the two getters whose result is read back with
      // getReturnValueAsXml. The other operations use the two-argument constructor.
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "GetMarvelConfigurations", true);
      m_Executor.execute(waitingTask);

      // Blocks the caller. The success flag, return value and error message are read only after
      // this returns.
      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         // A successful call that yields nothing is treated as a broken contract and fails the
         // assertion. A remote failure instead takes the else branch and throws
         // InvocationException.
         Assertion.check(waitingTask.hasReturnValue(), "Has return value");

         return waitingTask.getReturnValueAsXml();
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public Element GetMarvelTemplates() {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "GetMarvelTemplates", true);
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         Assertion.check(waitingTask.hasReturnValue(), "Has return value");

         return waitingTask.getReturnValueAsXml();
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public boolean IsLoggedOn() {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "IsLoggedOn");
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         Assertion.check(waitingTask.hasReturnValue(), "Has return value");

         // The raw return value is cast to Boolean rather than read as XML, so this operation is
         // expected to answer with a Boolean.
         return (Boolean) waitingTask.getReturnValue();
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public void Logoff() {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "Logoff");
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         // For void operations the check is inverted: a successful Logoff must come back with no
         // return value.
         Assertion.check(!waitingTask.hasReturnValue(), "Has no return value");
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public boolean Logon(String sessionId) {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "Logon");
      // This uses the same remote operation name as the two-argument overload. Only the parameter
      // names sent, sessionId here, tell the two forms apart.
      waitingTask.addScalarParameter("sessionId", sessionId);
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         Assertion.check(waitingTask.hasReturnValue(), "Has return value");

         return (Boolean) waitingTask.getReturnValue();
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public boolean Logon(String userId, String password) {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "Logon");
      // The credentials go as two scalar parameters on the same "Logon" operation. They are
      // attached before the task reaches the executor.
      waitingTask.addScalarParameter("userId", userId);
      waitingTask.addScalarParameter("password", password);
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         Assertion.check(waitingTask.hasReturnValue(), "Has return value");

         return (Boolean) waitingTask.getReturnValue();
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public void SetMarvelConfigurations(Element configs) {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "SetMarvelConfigurations");
      // The caller's DOM element is attached as an XML parameter named marvelConfigurations.
      waitingTask.addXmlParameter("marvelConfigurations", configs);
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         Assertion.check(!waitingTask.hasReturnValue(), "Has no return value");
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

   public void SetMarvelTemplates(Element templates) {
      SoapCallTask waitingTask = new SoapCallTask(m_soapSessionCallingThrough,
            "SetMarvelTemplates");
      // The templates element is passed the same way as in SetMarvelConfigurations, here under the
      // name marvelTemplates.
      waitingTask.addXmlParameter("marvelTemplates", templates);
      m_Executor.execute(waitingTask);

      waitingTask.waitForCompletion();

      if (waitingTask.isCompletedSuccessfully()) {
         // As with Logoff, success must carry no return value.
         Assertion.check(!waitingTask.hasReturnValue(), "Has no return value");
      } else {
         throw new ServerApiFacade.InvocationException(waitingTask.getErrorMessage());
      }
   }

}
