/*
 * Turns ServerApi operations into remote calls on one shared SoapSession. A method that reaches
 * the server builds a SoapCallTask, MarvelApiCallTask or RetriableSoapCallTask named after the
 * remote operation and adds named scalar parameters. It hands the task to this object's
 * TaskExecutor and blocks in waitForCompletion. A successful task yields a Boolean, String or XML
 * Element, or nothing for void operations; a failed one becomes an unchecked InvocationException
 * carrying the task's error message. The three update-packet calls use retriable tasks that stay
 * in a shared list while they run, so another thread can cancel them through cancelExecution.
 */
package com.hp.asd.mpmu.client.execution;

import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.MarvelApiCallTask;
import com.hp.asd.mpmu.client.execution.task.RetriableSoapCallTask;
import com.hp.asd.mpmu.client.execution.task.SoapCallTask;
import com.hp.asd.mpmu.client.update.ServerSession;
import com.hp.asd.mpmu.common.ServerApi;
import com.hp.asd.mpmu.event.EventManager;
import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.util.error.Precondition;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

public class ServerApiFacade  implements ServerApi
{
    /**
     * Unchecked, unlike SoapSession.InvocationException, so callers of the ServerApi methods are
     * not forced to catch it; the message is whatever the failed task reported through
     * getErrorMessage.
     */
    public static class InvocationException extends RuntimeException
    {

        public InvocationException(String s)
        {
            super(s);
        }
    }


    /**
     * Handed to every task this facade creates, so all remote calls go through the same session
     * object; the constructor rejects null, so tasks never receive a null session from here.
     */
    private SoapSession m_SoapSessionCallingThrough;
    private ServerSession m_ServerSession;
    /**
     * Each facade owns its own executor; the calling thread blocks until the task it submitted
     * finishes, so every public method here is synchronous from the caller's point of view.
     */
    private TaskExecutor m_Executor = new TaskExecutor();
    private EventManager m_EventManager = EventManager.getEventManagerInstance();
    /**
     * Holds only RetriableSoapCallTask instances, and only while their calls are in flight.
     * Copy-on-write lets cancelExecution iterate while request threads add and remove entries
     * without a ConcurrentModificationException.
     */
    private List m_retriableCallTaskCollection = new CopyOnWriteArrayList();


    public ServerApiFacade(SoapSession soapSession, ServerSession serverSession)
    {
        // Only the SOAP session is required; the server session is stored as given and may be
        // null.
        Precondition.check(null != soapSession, "Valid SoapSession");

        m_SoapSessionCallingThrough = soapSession;
        m_ServerSession = serverSession;
    }

    //login related

    public boolean Logon(String userId, String password)
    {
        // Same steps as the other remote-backed methods: name the remote operation, attach
        // parameters by name, execute, wait, then either unwrap the result or throw.
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "Logon" );
        task.addScalarParameter( "userId", userId );
        task.addScalarParameter( "password", password );

        // waitForCompletion must come after execute and before any result query; reading
        // isCompletedSuccessfully or getReturnValue earlier could see a task that has not run yet.
        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            // A successful Logon must carry a value; the Boolean is then unboxed to the primitive
            // boolean the interface returns.
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public boolean Logon(String sessionId)
    {
        // Uses the same remote operation name as the password overload; the server sees a
        // different call only because the single parameter is named "sessionId" instead of
        // "userId" and "password".
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "Logon" );
        task.addScalarParameter( "sessionId", sessionId );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public void Logoff()
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "Logoff" );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            // Void operations assert the opposite: a successful call must come back without a
            // value, so a server that starts returning one trips the assertion.
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }


    public boolean IsLoggedOn()
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "IsLoggedOn" );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    };



    //marvel list related

    public Element GetMarvelList()
    {

        // The extra true flag is passed by each method here that returns an Element, and also by
        // GetIdOfLastQueuedUpdatePacket; calls without it only read scalar results or none.
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "GetMarvelList" , true);


        m_Executor.execute(task);
        task.waitForCompletion();

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            // The result is read as a DOM Element through getReturnValueAsXml rather than cast
            // from getReturnValue.
            return task.getReturnValueAsXml();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    }

    public void SaveAsOfflineMarvel(java.lang.String marvelId, java.lang.String newName)
    {
        //to be implemented
    }

    public java.lang.String SaveAsNewOfflineMarvel(java.lang.String marvelId, java.lang.String newName)
    {
        return "";
    };

    public void DeleteOfflineMarvel(java.lang.String marvelId){

    }


    //connection related

    public boolean Subscribe(java.lang.String marvelId, java.lang.String categoryName)
    {
        // Sent under the parameter name "category", not "categoryName"; the same naming is used by
        // the other subscription calls and by Update.
        final MarvelApiCallTask task = new MarvelApiCallTask( m_SoapSessionCallingThrough, "Subscribe" );
        task.addScalarParameter( "marvelId", marvelId );
        task.addScalarParameter( "category", categoryName );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public boolean AsynchronousSubscribe(java.lang.String marvelId, java.lang.String categoryName)
    {
        // Sends the same remote "Subscribe" operation as Subscribe, but through a plain
        // SoapCallTask instead of a MarvelApiCallTask; it still blocks in waitForCompletion before
        // returning.
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "Subscribe" );
        task.addScalarParameter( "marvelId", marvelId );
        task.addScalarParameter( "category", categoryName );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    };

    public boolean Unsubscribe(java.lang.String marvelId, java.lang.String categoryName)
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "Unsubscribe" );
        task.addScalarParameter( "marvelId", marvelId );
        task.addScalarParameter( "category", categoryName );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public void DisconnectFromMarvel(java.lang.String marvelId)
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "DisconnectFromMarvel" );
        task.addScalarParameter( "marvelId", marvelId );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    };

    public boolean IsSubscribed(java.lang.String marvelId, java.lang.String categoryName)
    {
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "IsSubscribed");
        task.addScalarParameter( "marvelId", marvelId );
        task.addScalarParameter( "category", categoryName );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    };

    public boolean Update(java.lang.String marvelId, java.lang.String categoryName)
    {
        // Uses MarvelApiCallTask, which reports the outcome of the API request separately from the
        // overall task outcome.
        final MarvelApiCallTask task = new MarvelApiCallTask( m_SoapSessionCallingThrough, "Update" );
        task.addScalarParameter( "marvelId", marvelId );
        task.addScalarParameter( "category", categoryName );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            // When the task fails because the API request itself did not succeed, the value the
            // task holds is returned as the result instead of an exception. Only a failure with a
            // successful API request throws.
            if (!task.isApiRequestCompletedSuccessfully())
                return  ( Boolean )task.getReturnValue();

            throw new InvocationException( task.getErrorMessage() );
        }
    };


    //update packets related
    public boolean IsUpdatePacketAvailable()
    {
        // Registered before execute so that cancelExecution can reach the task during the blocking
        // wait; declared as SoapCallTask, but the object is always a RetriableSoapCallTask, which
        // cancelExecution relies on when it iterates the list.
        final SoapCallTask task = new RetriableSoapCallTask( m_SoapSessionCallingThrough, "IsUpdatePacketAvailable" );
        m_retriableCallTaskCollection.add(task);

        m_Executor.execute( task );
        task.waitForCompletion();

        // Removed right after the wait and before the outcome is examined, so the list holds only
        // calls still in progress whether this one succeeded or failed.
        m_retriableCallTaskCollection.remove(task);

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public Element GetUpdatePacket()
    {
        // Follows the same register, execute, wait, unregister order as IsUpdatePacketAvailable,
        // and returns the packet as an XML Element.
        final SoapCallTask task = new RetriableSoapCallTask(m_SoapSessionCallingThrough, "GetUpdatePacket" , true);
        m_retriableCallTaskCollection.add(task);

        m_Executor.execute(task);
        task.waitForCompletion();
        m_retriableCallTaskCollection.remove(task);

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            return task.getReturnValueAsXml();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    }

    public void AcknowledgeUpdatePacket(java.lang.String updatePacketId)
    {
        // The packet id is attached before registration; acknowledging is also retriable and
        // cancellable, and a successful acknowledgement must return no value.
        final SoapCallTask task = new RetriableSoapCallTask( m_SoapSessionCallingThrough, "AcknowledgeUpdatePacket" );
        task.addScalarParameter( "updatePacketId", updatePacketId );
        m_retriableCallTaskCollection.add(task);

        m_Executor.execute( task );
        task.waitForCompletion();

        m_retriableCallTaskCollection.remove(task);

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public java.lang.String GetIdOfLastQueuedUpdatePacket()
    {
        // Passes the true flag but is a plain SoapCallTask, so it is not registered for
        // cancellation; the result is cast to String rather than read as XML.
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "GetIdOfLastQueuedUpdatePacket", true);

        m_Executor.execute(task);
        task.waitForCompletion();

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            return (String) task.getReturnValue();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    };

    //settings related


    public Element GetClientSettings()
    {
        return null;
        //to be implemented
    }

    public void SaveClientSettings(Element clientSettings)
    {
   ///to be implemented
    }

    //configuration UI related

    public Element GetUiSchema(java.lang.String marvelId)
    {
        // The remote operation is spelled "GetUISchema", which differs in case from this method's
        // name; the string must match what the server exposes.
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "GetUISchema" , true);
        task.addScalarParameter("marvelId", marvelId);

        m_Executor.execute(task);
        task.waitForCompletion();

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            return task.getReturnValueAsXml();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    }

    public void BeginIssuingCommands(java.lang.String marvelId)
    {
        // BeginIssuingCommands, EndIssuingCommands and IsIssuingCommands all send the same single
        // "marvelId" parameter to their remote operation of the same name.
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "BeginIssuingCommands" );
        task.addScalarParameter( "marvelId", marvelId );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public void EndIssuingCommands(java.lang.String marvelId)
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "EndIssuingCommands" );
        task.addScalarParameter( "marvelId", marvelId );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public boolean IsIssuingCommands(java.lang.String marvelId)
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "IsIssuingCommands" );
        task.addScalarParameter( "marvelId", marvelId );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( task.hasReturnValue(), "Has return value" );
            return ( Boolean )task.getReturnValue();
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }


    //configuration related

    public Element GetConfigurationUiSchema()
    {
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "GetConfigurationUiSchema", true);


        m_Executor.execute(task);
        task.waitForCompletion();

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            return task.getReturnValueAsXml();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    }

    public Element GetConfigurationList(boolean isTemplate)
    {
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "GetConfigurationList" , true);
        // The boolean travels as text: "" + true gives "true" and "" + false gives "false".
        task.addScalarParameter( "isTemplate", "" + isTemplate  );

        m_Executor.execute(task);
        task.waitForCompletion();

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            return task.getReturnValueAsXml();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    }

    public Element LoadConfiguration(boolean isTemplate, java.lang.String configId)
    {
        final SoapCallTask task = new SoapCallTask(m_SoapSessionCallingThrough, "LoadConfiguration" , true);
        task.addScalarParameter( "isTemplate", "" + isTemplate  );
        // The configuration id is sent under the parameter name "marvelId", as DeleteConfiguration
        // also does.
        task.addScalarParameter("marvelId", configId);

        m_Executor.execute(task);
        task.waitForCompletion();

        if (task.isCompletedSuccessfully()) {
            Assertion.check(task.hasReturnValue(), "Has return value");
            return task.getReturnValueAsXml();
        } else {
            throw new InvocationException(task.getErrorMessage());
        }
    }

    public void SaveConfiguration(boolean isTemplate, Element newData)
    {  //passing Element to method as parameter?? need to mind
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "SaveConfiguration" );
        task.addScalarParameter( "isTemplate", "" + isTemplate  );
        // The Element itself is passed to addScalarParameter, unlike the other arguments, which
        // are all strings.
        task.addScalarParameter( "newData", newData );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    public void DeleteConfiguration(boolean isTemplate, java.lang.String configId)
    {
        final SoapCallTask task = new SoapCallTask( m_SoapSessionCallingThrough, "DeleteConfiguration" );
        task.addScalarParameter( "isTemplate", "" + isTemplate  );
        task.addScalarParameter( "marvelId", configId );

        m_Executor.execute( task );
        task.waitForCompletion();

        if ( task.isCompletedSuccessfully() )
        {
            Assertion.check( !task.hasReturnValue(), "Has no return value" );
            return;
        }
        else
        {
            throw new InvocationException( task.getErrorMessage() );
        }
    }

    /**
     * The iterator works on a snapshot of the copy-on-write list. Tasks that register after the
     * snapshot is taken are not cancelled by this pass, and tasks that unregister meanwhile still
     * receive the call. Cancellation goes to each task; the thread blocked in that task's
     * waitForCompletion then carries on with the task's own completion state.
     */
    public void cancelExecution() {
        Iterator<RetriableSoapCallTask> it = m_retriableCallTaskCollection.iterator();
        while (it.hasNext()) {
            RetriableSoapCallTask retriableSoapCallTask = it.next();
            retriableSoapCallTask.cancelExecution();
        }
    }
}
