package com.hp.asd.mpmu.client.update;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.execution.ServerApiFacade;
import com.hp.asd.mpmu.client.execution.executor.BatchExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;
import com.hp.asd.mpmu.client.views.ActivityView;
import com.hp.asd.mpmu.event.Event;
import com.hp.asd.mpmu.event.EventManager;
import com.hp.asd.mpmu.event.Name;
import com.hp.asd.mpmu.event.Priority;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * One session per marvel id, shared by every MainWindow showing that marvel, so each category is
 * subscribed once no matter how many windows are open.
 */
public class MarvelSession
{
	/**
	 * Keeps one instance of MarvelSession per marvel id. An entry is added
	 * by getInstance() and removed when the last MainWindow of that marvel
	 * is unregistered.
	 */
	static private HashMap ms_MarvelSessions = new HashMap();

	// keeps a link to the server session
	private ServerSession m_ServerSession;

	// keeps a link to the server api of the server session
	private AvailableServerApi m_AvailableServerApi;

	private ArrayList m_MainWindowList = new ArrayList();

	// keeps the list of all categories that this MarvelSession requested
	// to subscribe for. It is cleared and rebuilt when the state is restored.
	private ArrayList m_CategoriesSubscribed = new ArrayList();

	// the marvel id this set of windows is responsible for
	private String m_MarvelId;

	private Element m_PlatformElement;

	private IdentityMutationMediator m_MarvelAdditionListener;
	private IdentityMutationMediator m_PlatformDeletionListener;
	private boolean m_IssuingCommandsBegan = false;
	private boolean m_subscribingBegan = false;
	private boolean m_subscribingDone = false;
	private String m_messageIdHardware;
	private String m_messageIdPartitions;

	private com.hp.asd.mpmu.client.execution.executor.BatchExecutor partitionsExecutor;
	private com.hp.asd.mpmu.client.execution.executor.BatchExecutor hardwareExecutor;
	private Object m_subscribeLock = new Object();

	/**
	 * An existing session is returned as is and serverSession is ignored for it; serverSession is
	 * only used when the id has no session yet.
	 */
	static public MarvelSession getInstance(String marvelId, ServerSession serverSession)
	{
		if (MarvelSession.ms_MarvelSessions.containsKey(marvelId))
		{
			return (MarvelSession) MarvelSession.ms_MarvelSessions.get(marvelId);
		}
		else
		{
			MarvelSession marvelSession = new MarvelSession(serverSession, marvelId);
			MarvelSession.ms_MarvelSessions.put(marvelId, marvelSession);
			return marvelSession;
		}
	}

	private MarvelSession(ServerSession serverSession, String marvelId)
	{
		m_ServerSession = serverSession;
		m_AvailableServerApi = serverSession.getAvailableServerApi();
		m_MarvelId = marvelId;

		createPlatformAdditionListener();

		m_ServerSession.registerMarvelSession(this);
	}

	private String sendMessageToAllMainWindows(String message, String messageId, String icon)
	{
		// set status message in every attached main window
		String lastMessageId = null;
		for (MainWindow mainWindow : (ArrayList<MainWindow>) m_MainWindowList)
		{
			lastMessageId = mainWindow.getActivityView().setMessage(message, messageId, icon);
		}
		return lastMessageId;
	}

	/**
	 * The initial status goes to the calling window only, while batch results go to every window
	 * registered when the last task runs. This call does not register the window.
	 */
	public synchronized void subscribe(MainWindow mainWindow)
	{
		synchronized (m_subscribeLock)
		{
			if (!m_subscribingDone)
			{
				// need to perform subscription

				if (!m_subscribingBegan)
				{
					// time zero subscription
					m_messageIdHardware = "hardware - " + new Date().toString();
					// The current time makes the ids differ from those of an earlier round, for
					// example after restoreState, so the new status lines don't reuse the old
					// ones.
					m_messageIdPartitions = "software - " + new Date().toString();

					// Set before the batches start, so a call that arrives meanwhile takes the
					// "still in progress" branch instead of starting a second round.
					m_subscribingBegan = true;

					// set initial status
					mainWindow.getActivityView().setMessage("Retrieving Hardware information in progress...",
							m_messageIdHardware, ActivityView.START);
					mainWindow.getActivityView().setMessage("Retrieving Partitions information in progress...",
							m_messageIdPartitions, ActivityView.START);

					// hardware categories are subscribed as one batch, the last
					// task reports the outcome to all main windows
					hardwareExecutor = new BatchExecutor();
					final SubscribeStatus hardwareSubscribeStatus = new SubscribeStatus();

					// "events" is subscribed through the asynchronous call, but its failures are
					// collected in the same status as the hardware categories.
					hardwareExecutor.addBatchTask(new RunnableTask()
					{
						public void doTheJob()
						{
							try
							{
								asynchronousSubscribe("events");
							}
							catch (ServerApiFacade.InvocationException iex)
							{
								hardwareSubscribeStatus.appendError(iex.getMessage());
							}
						}
					});
					// Failures are caught here and appended to the shared status, so the batch's
					// last task can report every failed category in one message.
					class SubscribeTask extends RunnableTask
					{
						private String m_categoryToSubscribe;
						private SubscribeStatus m_subscribeStatus;

						public SubscribeTask(String categoryToSubscribe, SubscribeStatus subscribeStatus)
						{
							m_categoryToSubscribe = categoryToSubscribe;
							m_subscribeStatus = subscribeStatus;
						}

						public void doTheJob()
						{
							try
							{
								subscribe(m_categoryToSubscribe);
							}
							catch (ServerApiFacade.InvocationException iex)
							{
								m_subscribeStatus.appendError(iex.getMessage());
							}
						}
					}

					hardwareExecutor.addBatchTask(new SubscribeTask("physical", hardwareSubscribeStatus));
					hardwareExecutor.addBatchTask(new SubscribeTask("environment", hardwareSubscribeStatus));
					hardwareExecutor.addBatchTask(new SubscribeTask("cabling", hardwareSubscribeStatus));
					hardwareExecutor.addBatchTask(new SubscribeTask("indications", hardwareSubscribeStatus));

					// Added last so it reads the status after the four subscribe tasks; a null
					// error message means none of them failed.
					hardwareExecutor.addBatchTask(new RunnableTask()
					{
						public void doTheJob()
						{
							if (hardwareSubscribeStatus.getErrorMessage() != null)
							{
								sendMessageToAllMainWindows("Retrieving Hardware information failed: "
										+ hardwareSubscribeStatus.getErrorMessage(), m_messageIdHardware, ActivityView.FAIL);
							}
							else
							{
								sendMessageToAllMainWindows("Retrieving Hardware information completed",
										m_messageIdHardware, ActivityView.DONE);
							}
						}
					});
					hardwareExecutor.execute();

					partitionsExecutor = new BatchExecutor();
					final SubscribeStatus partitionsSubscribeStatus = new SubscribeStatus();

					partitionsExecutor.addBatchTask(new SubscribeTask("logical", partitionsSubscribeStatus));
					partitionsExecutor.addBatchTask(new SubscribeTask("ipconnections", partitionsSubscribeStatus));

					// subscribe task done
					partitionsExecutor.addBatchTask(new RunnableTask()
					{
						public void doTheJob()
						{
							if (partitionsSubscribeStatus.getErrorMessage() != null)
							{
								sendMessageToAllMainWindows("Retrieving Partitions information failed: "
										+ partitionsSubscribeStatus.getErrorMessage(), m_messageIdPartitions,
										ActivityView.FAIL);
							}
							else
							{
								sendMessageToAllMainWindows("Retrieving Partitions information completed",
										m_messageIdPartitions, ActivityView.DONE);
							}

							// subscription is no longer in progress
							synchronized (m_subscribeLock)
							{
								m_subscribingBegan = false;
								m_subscribingDone = true;
							}
						}
					});
					partitionsExecutor.execute();
				}
				else
				{
					// subscription is still in progress, show the running state
					mainWindow.getActivityView().setMessage("Retrieving Hardware information in progress...",
							m_messageIdHardware, ActivityView.START);
					mainWindow.getActivityView().setMessage("Retrieving Partitions information in progress...",
							m_messageIdPartitions, ActivityView.START);
				}
			}
			else
			{
				// we already subscribed
				if (!m_subscribingBegan)
				{
					// make both messages states be "Subscribe Done!"
					mainWindow.getActivityView().setMessage("Retrieving Hardware information completed",
							m_messageIdHardware, ActivityView.DONE);
					mainWindow.getActivityView().setMessage("Retrieving Partitions information completed",
							m_messageIdPartitions, ActivityView.DONE);

				}
				else
				{
					// inconsistent state
					MPMU_Client.Error("MarvelSession.subscribe (MainWindow window): "
							+ "inconsistent state of subscription process");
				}
			}

		}
	}

	/**
	 * The category is recorded only after the server call returns, so a call that throws leaves it
	 * unrecorded and a later attempt retries it.
	 */
	private void subscribe(String category)
	{
		// decides whether this category has been already subscribed
		if (!m_CategoriesSubscribed.contains(category))
		{
			m_AvailableServerApi.Subscribe(m_MarvelId, category);
			m_CategoriesSubscribed.add(category);
		}
		else
		{
			MPMU_Client.Info("MarvelSession.subscribe (String category): Category '" + category
					+ "' already subscribed");
		}
	}

	/**
	 * Needs m_AvailableServerApi to be an AvailableServerApiFacade, otherwise the cast throws
	 * ClassCastException.
	 */
	private void asynchronousSubscribe(String category)
	{
		// decides whether this category has been already subscribed
		if (!m_CategoriesSubscribed.contains(category))
		{
			((AvailableServerApiFacade) m_AvailableServerApi).AsynchronousSubscribe(m_MarvelId, category);
			m_CategoriesSubscribed.add(category);
		}
		else
		{
			MPMU_Client.Warning("MarvelSession.asynchronousSubscribe: Category '" + category + "' already subscribed");
		}
	}

	/**
	 * The categories list is cleared and done is reset so the subscribe calls below reach the
	 * server again instead of being skipped as already subscribed.
	 */
	public void restoreState()
	{
		MPMU_Client.Info("MarvelSession.restoreState: resubscribing for Marvel with id = " + m_MarvelId);

		// clear the list of subscribed categories and subscribe again
		m_CategoriesSubscribed.clear();

		m_subscribingDone = false;
		for (MainWindow mainWindow : (ArrayList<MainWindow>) m_MainWindowList)
		{
			// open property windows of this main window must be closed
			mainWindow.getMenuManager().getProperty().closeAllWindows();

			// The first window starts a new round. Every later window finds it begun and only gets
			// the "in progress" messages.
			subscribe(mainWindow);
		}

		// now if I was issuing commands, should start again
		// and retake control over Marvels on the server
		if (m_IssuingCommandsBegan)
		{
			MPMU_Client.Info("MarvelSession.restoreState: retaking control for Marvel with id = " + m_MarvelId);

			beginIssuingCommands();
		}
	}

	public boolean isSubscribed(String category)
	{
		return m_CategoriesSubscribed.contains(category);
	}

	public void unsubscribe(String category)
	{
		// only a subscribed category can be unsubscribed
		if (m_CategoriesSubscribed.contains(category))
		{
			m_AvailableServerApi.Unsubscribe(m_MarvelId, category);
			m_CategoriesSubscribed.remove(category);
		}
		else
		{
			MPMU_Client.Warning("MarvelSession.unsubscribe: cannot unsubscribe category " + category
					+ ", because I wasn't subscribed on it.");
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change this session's record of
	 * subscriptions.
	 */
	public ArrayList getCategoriesSubscribed(MainWindow mainWindow)
	{
		return m_CategoriesSubscribed;
	}

	public String getMarvelId()
	{
		return m_MarvelId;
	}

	public void beginIssuingCommands()
	{
		m_ServerSession.getAvailableServerApi().BeginIssuingCommands(m_MarvelId);

		// The local flag follows the server's answer after the request, not the request itself.
		if (isIssuingCommandsOnServer())
		{
			// corresponds to server flag that issuing commands has began
			m_IssuingCommandsBegan = true;

			// notify all windows associated with this Marvel about
			// the new setting
			Object[] mainWindows = m_MainWindowList.toArray();
			for (int i = 0; i < mainWindows.length; i++)
			{
				((MainWindow) mainWindows[i]).setControlMenuItems();
			}

			// notify the interested party that issuing commands really
			// began
			Event event = new Event(new Name("client.session.issuing.began"), new Name("MarvelSession"),
					Priority.PRIORITY_APPLICATION);
			EventManager.getEventManagerInstance().getEventCollector().collect(event);
		}
		else
		{
			MPMU_Client
					.Warning("MarvelSession.beginIssuingCommands: Server reports that issuing commands has already began");

			m_IssuingCommandsBegan = false;
		}
	}

	public boolean isIssuingCommands()
	{
		return m_IssuingCommandsBegan;
	}

	private boolean isIssuingCommandsOnServer()
	{
		return m_ServerSession.getAvailableServerApi().IsIssuingCommands(m_MarvelId);
	}

	/**
	 * The server is only asked to end if it reports issuing. The local flag is cleared in both
	 * branches.
	 */
	public void endIssuingCommands()
	{
		// should check for the server whether it is issuing commands
		if (isIssuingCommandsOnServer())
		{
			m_ServerSession.getAvailableServerApi().EndIssuingCommands(m_MarvelId);

			// corresponds to server flag that issuing commands has ended
			m_IssuingCommandsBegan = false;

			// notify all windows associated with this Marvel about
			// the new setting
			Object[] mainWindows = m_MainWindowList.toArray();
			for (int i = 0; i < mainWindows.length; i++)
			{
				((MainWindow) mainWindows[i]).setControlMenuItems();
			}
			// notify the interested party that issuing commands really
			// ended
			Event event = new Event(new Name("client.session.issuing.ended"), new Name("MarvelSession"),
					Priority.PRIORITY_APPLICATION);
			EventManager.getEventManagerInstance().getEventCollector().collect(event);
		}
		else
		{
			MPMU_Client.Warning("MarvelSession.endIssuingCommands: Server reports that issuing commands has"
					+ " already ended");

			// corresponds to server flag that issuing commands has ended
			m_IssuingCommandsBegan = false;
		}
	}

	public void update(String category)
	{
		m_ServerSession.getAvailableServerApi().Update(m_MarvelId, category);
	}

	public void registerMainWindow(MainWindow mainWindow)
	{
		// we don't want to have a windows instance registered more than once
		if (!m_MainWindowList.contains(mainWindow))
		{
			m_MainWindowList.add(mainWindow);
		}
		else
		{
			MPMU_Client.Warning("MarvelSession.registerMainWindow: "
					+ "m_MainWindowList already contains this instance of MainWindow!");
		}

	}

	public void unregisterMainWindow(MainWindow mainWindow)
	{
		if (m_MainWindowList.contains(mainWindow))
		{
			m_MainWindowList.remove(mainWindow);
			//disconnect from this marvel's updates if the list is empty
			if (m_MainWindowList.isEmpty())
			{
				MPMU_Client
						.Info("MarvelSession.unregisterMainWindow: no more MainWindows for this marvelId - disconnecting...");

				try
				{
					// before disconnecting, cancel all the ongoing subscription
					// attempts
					MPMU_Client
							.Info("MarvelSession.unregisterMainWindow: cancelling all subscribe operation (if any) ...");
					// Pending subscribe batches are cancelled before disconnecting, so their tasks
					// can't reach the server for a marvel already disconnected.
					partitionsExecutor.cancelExecution();
					hardwareExecutor.cancelExecution();

					m_AvailableServerApi.DisconnectFromMarvel(m_MarvelId);
				}
				catch (ServerApiFacade.InvocationException iex)
				{
					// A failed disconnect is only logged, and the local cleanup below still runs.
					MPMU_Client.Info(iex.getMessage());
				}
				// nothing stays subscribed after disconnecting
				m_CategoriesSubscribed.clear();

				// remove myself from the list
				MarvelSession.ms_MarvelSessions.remove(m_MarvelId);

				MPMU_Client.Info("MarvelSession.unregisterMainWindow: unregistering self in ServerSession...");
				m_ServerSession.unregisterMarvelSession(this);
			}
		}
		else
		{
			MPMU_Client.Warning("MarvelSession.unregisterMainWindow: "
					+ "m_MainWindowList doesn't contain this instance of MainWindow!");
		}
	}

	public boolean isEmpty()
	{
		return m_MainWindowList.isEmpty();
	}

	/**
	 * Watches the whole server document for a Marvel element with this id; its deletion listener
	 * can only be attached once that element exists.
	 */
	private void createPlatformAdditionListener()
	{
		IdentityMutationListener marvelAdditionListener = new IdentityMutationListener()
		{
			public void onElementJustAdded(Element justAddedElement, Element existingRoot)
			{
				if (justAddedElement.getNodeName().equals("Marvel")
						&& justAddedElement.getAttribute("id").equals(m_MarvelId))
				{
					// Each matching addition replaces the stored element and creates a new
					// deletion listener for it.
					m_PlatformElement = justAddedElement;

					// tell me when the Marvel I just added is deleted
					createPlatformDeletionListener();
				}
			}

			public void onElementUpdated(Element updatedElement, Element oldElementIdentity, Element existingElement)
			{
			}

			public void onElementBeingRemoved(Element justRemovedElement, Element existingRoot)
			{
			}

			public void onAttributesUpdated(Element updatedElement, Element existingElement)
			{
			}
		};

		m_MarvelAdditionListener = new IdentityMutationMediator(m_ServerSession.getDocument().getDocumentElement(),
				marvelAdditionListener, false);
	}

	/**
	 * Deletion shows up as the element's "state" attribute changing to "removed", not as the
	 * element being removed, so only onAttributesUpdated acts.
	 */
	private void createPlatformDeletionListener()
	{
		IdentityMutationListener marvelDeletionListener = new IdentityMutationListener()
		{
			public void onElementJustAdded(Element justAddedElement, Element existingRoot)
			{
			}

			public void onElementUpdated(Element updatedElement, Element oldElementIdentity, Element existingElement)
			{
			}

			public void onElementBeingRemoved(Element justRemovedElement, Element existingRoot)
			{
			}

			public void onAttributesUpdated(Element updatedElement, Element existingElement)
			{
				if (updatedElement.getAttribute("state").equals("removed"))
				{
					MPMU_Client.Info("ServerSession.createPlatformDeletionListener: attribute 'type' for element "
							+ "with marvelId " + updatedElement.getAttribute("id") + " changes its value to 'removed'");
					MPMU_Client.Info("ServerSession.createPlatformDeletionListener: sending event 'client.marvel.deleted'");

					// Copied to an array so the loop is not affected if closing a client changes
					// m_MainWindowList.
					Object[] mainWindows = m_MainWindowList.toArray();
					for (int i = 0; i < mainWindows.length; i++)
					{
						((MainWindow) mainWindows[i]).closeClient();
					}
				}
			}
		};

		// create the corresponding listener
		m_PlatformDeletionListener = new IdentityMutationMediator(m_PlatformElement, marvelDeletionListener, false);
	}
}
