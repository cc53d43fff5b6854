/*
 * Shows the events table for a marvel element and forwards alert-level events to the activity
 * view. Init either finds an existing Events descendant or waits, through a one-shot mediator on
 * the marvel element, for one to be added. Either way it then starts a second mediator on the
 * Events element and builds the table panel into the scroll pane. That second listener counts
 * children and, past a threshold, trims the oldest ones and posts a single notice. onDestroy stops
 * whichever mediators are still active.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.dialog.PropertyBuilder;
import com.hp.asd.mpmu.client.dialog.UpdatablePanel;
import com.hp.asd.mpmu.client.execution.ScriptingContext;
import com.hp.asd.mpmu.client.update.IdentityMutationListener;
import com.hp.asd.mpmu.client.update.IdentityMutationMediator;
import com.hp.asd.mpmu.util.error.Assertion;
import com.hp.asd.mpmu.xml.IdentityMaintenance;

import java.awt.Component;

import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventsView extends BaseView
{

	/**
	 * With a threshold of 1000 and a cut of 300, the 1001st counted event removes the first 300
	 * children.
	 */
	private static final int m_EventsCountThreshold = 1000;
	private static final int m_EventsCutCount = 300;
	private JScrollPane m_view = new JScrollPane();
	private MainWindow m_mainWindow;
	private IdentityMutationMediator m_marvelElementMediator;
	private IdentityMutationMediator m_eventsElementMediator;
	private Element m_eventsElement;
	/**
	 * Starts as a fixed id; after each trim it holds the id returned by setMessage, so the next
	 * trim can remove the previous notice.
	 */
	private String m_EventsRemovalMessageId = "Events-before-have-been-deleted";

	public EventsView(MainWindow mainWindow)
	{
		super(mainWindow);

		m_mainWindow = mainWindow;
	}

	public Component getView()
	{
		return m_view;
	}

	public void onDestroy()
	{
		// Each mediator is nulled after stopping, so a second call to onDestroy does nothing.
		if (null != m_marvelElementMediator) {
			m_marvelElementMediator.stopListeningForMutation();
			m_marvelElementMediator = null;
		}

		if (null != m_eventsElementMediator) {
			m_eventsElementMediator.stopListeningForMutation();
			m_eventsElementMediator = null;
			m_eventsElement = null;
		}
	}

	public void Init(final Element marvelElement)
	{
		// Check if events element already exists; if not, listen for changes to
		// marvel element (that is, wait until the Events element is added)
		if (0 == marvelElement.getElementsByTagName("Events").getLength()) {
			// Listen for event element to be added to marvel element
			IdentityMutationListener listener = new IdentityMutationListener() {
				public void onElementJustAdded(Element element, Element parent)
				{
					// Other added elements are ignored; only the first Events element triggers
					// setup, after which the marvel mediator is stopped so setup runs once.
					if (element.getNodeName().equals("Events")) {
						m_eventsElement = element;
						// Create events listener
						createEventListener();
						// Create the initial events table
						createEventsTable(marvelElement);
						// Stop listening for marvel element changes
						m_marvelElementMediator.stopListeningForMutation();
						m_marvelElementMediator = null;
					}
				}

				public void onElementUpdated(Element element, Element newelement, Element oldelement)
				{
				}

				public void onElementBeingRemoved(Element element, Element parent)
				{
				}

				public void onAttributesUpdated(Element element, Element attribute)
				{
				}

			};

			m_marvelElementMediator = new IdentityMutationMediator(marvelElement, listener, false);
		} else {
			// When several Events descendants exist, only the first in document order is used.
			m_eventsElement = (Element) marvelElement.getElementsByTagName("Events").item(0);
			// Create events listener
			createEventListener();
			// Create the initial events table
			createEventsTable(marvelElement);
		}

	}

	private void createEventListener()
	{
		IdentityMutationListener listener = new IdentityMutationListener() {
			// Seeded from the child count when the listener is created, so events already present
			// count toward the threshold.
			private int m_EventsCount = m_eventsElement.getChildNodes().getLength();

			public void onElementJustAdded(Element element, Element parent)
			{
				String description;
				String iconName;

				String severity = element.getAttribute("severity");

				// sv1 gets the warning icon and sv2 the failure icon; events with any other
				// severity are only counted, not shown in the activity view.
				if ("sv1".equals(severity)
					|| "sv2".equals(severity)) {
					iconName = ActivityView.ALERT_WARNING;
					if ("sv2".equals(severity))
						iconName = ActivityView.ALERT_FAILURE;

					description = "Alert: " + element.getAttribute("description");
					String elementId = IdentityMaintenance.getElementId(element);
					m_mainWindow.getActivityView().setMessage(description, elementId, iconName);

				}
				// For large number of events: remove oldest events from UI.
				m_EventsCount += 1;
				if (m_EventsCount > m_EventsCountThreshold) {
					deleteEvents();
				}
			}

			public void onElementUpdated(Element element, Element newelement, Element oldelement)
			{
			}

			public void onElementBeingRemoved(Element element, Element parent)
			{
				// The counter must never go below zero; a removal reported with no counted events
				// fails this check.
				Assertion.check(m_EventsCount > 0, "Positive events counter");
				m_EventsCount -= 1;
			}

			public void onAttributesUpdated(Element element, Element attribute)
			{
			}

		};
		m_eventsElementMediator = new IdentityMutationMediator(m_eventsElement, listener, false);
	}

	private void createEventsTable(Element marvelElement)
	{
		Element eventsForm = m_mainWindow.getMUI().getForm("Events");
		// Only the first Table element of the Events form is used to build the panel.
		Element eventsTable = (Element) eventsForm.getElementsByTagName("Table").item(0);
		ScriptingContext context = m_mainWindow.getMenuManager().getScriptingContext();
		PropertyBuilder propertyBuilder = new PropertyBuilder(context, marvelElement, m_mainWindow, eventsForm);
		boolean inplaceEventTable = true;
		propertyBuilder.addFieldFromMui(marvelElement, eventsTable, inplaceEventTable);
		UpdatablePanel panel = propertyBuilder.getResult();
		m_view.setViewportView(panel);
	}

	private void deleteEvents()
	{
		NodeList currentEvents = m_eventsElement.getChildNodes();
		// The cut-off timestamp comes from the first child that survives the trim and is read
		// before any removal shifts the list.
		Element cutOffEvent = (Element) currentEvents.item(m_EventsCutCount);
		String cutOffTimestamp = cutOffEvent.getAttribute("timeStamp");
		// Two step: first cache the elements (do not trust NodesList at runtime) and THEN remove it from UI (do not trust NodesList at runtime)
		Element[] elementsToBeRemoved = new Element[m_EventsCutCount];
		// The cut assumes at least 301 children exist, which the threshold of 1000 provides when
		// called from the listener.
		for( int eventIndex = 0; eventIndex < m_EventsCutCount; eventIndex+=1)
		{
			elementsToBeRemoved[eventIndex] = (Element)currentEvents.item(eventIndex);
		}
		for( int eventIndex = 0; eventIndex < m_EventsCutCount; eventIndex+=1)
		{
			Element element = elementsToBeRemoved[eventIndex];
			m_mainWindow.getActivityView().removeMessage(IdentityMaintenance.getElementId(element));
			m_eventsElement.removeChild(element);
		}

		String removalMessage = MPMU_Client.getResourceString("View.EventsView.EventsDeletedMessage1") + " " +
								cutOffTimestamp + " " + MPMU_Client.getResourceString("View.EventsView.EventsDeletedMessage2");
		// The previous trim notice is removed before the new one is posted, so at most one such
		// notice stays visible.
		m_mainWindow.getActivityView().removeMessage(m_EventsRemovalMessageId);
		m_EventsRemovalMessageId = m_mainWindow.getActivityView().setMessage(removalMessage, m_EventsRemovalMessageId, ActivityView.ALERT_WARNING);

	}
}
