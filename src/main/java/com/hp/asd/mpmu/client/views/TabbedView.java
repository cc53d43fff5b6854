/*
 * Groups an activity view and an events view as tabs of one tabbed pane. The activity tab exists
 * from construction, while the events tab is added by Init and removed by onDestroy, so these
 * calls must alternate.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;

import java.awt.Component;

import javax.swing.JTabbedPane;

import org.w3c.dom.Element;

public class TabbedView extends BaseView
{
    private JTabbedPane m_tabbedView = new JTabbedPane();
	
	private ActivityView m_activityView;
	private EventsView m_eventsView;

	public TabbedView(MainWindow mainWindow)
	{
		super(mainWindow);
		m_activityView = new ActivityView(mainWindow);
		m_eventsView = new EventsView(mainWindow);
		m_tabbedView.addTab(MPMU_Client.getResourceString("View.ActivityView.Name"), m_activityView.getView());
	}
	
	public ActivityView getActivityView()
	{
		return m_activityView;
	}
	
	public EventsView getEventsView()
	{
		return m_eventsView;
	}

	@Override
	public Component getView() {
		return m_tabbedView;
	}

	@Override
	public void Init(Element config) {
		m_eventsView.Init(config);
		m_tabbedView.addTab(MPMU_Client.getResourceString("View.EventsView.Name"), m_eventsView.getView());
	}

	@Override
	public void onDestroy() {
		// The activity view is only cleared, because its tab is added once in the constructor and
		// stays.
		m_activityView.clearAll();
		// The tab is found by its localized title; without a prior Init, indexOfTab returns -1 and
		// removeTabAt throws IndexOutOfBoundsException.
		m_tabbedView.removeTabAt(m_tabbedView.indexOfTab(MPMU_Client.getResourceString("View.EventsView.Name")));
		m_eventsView.onDestroy();
	}

}
