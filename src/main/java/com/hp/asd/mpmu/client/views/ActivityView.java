/*
 * Shows a time-stamped activity log as a Swing list of icon labels. setMessage builds a label and
 * either appends it or, for a key already shown, replaces that key's row in place. The Labels map
 * links each key to the label now in the model, so later updates and removeMessage can find its
 * row. A single shared renderer draws every row by copying the stored label's text and icon.
 */
package com.hp.asd.mpmu.client.views;

import com.hp.asd.mpmu.client.ImageManager;
import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.client.MainWindow;
import com.hp.asd.mpmu.client.execution.executor.EventDispatchThreadExecutor;
import com.hp.asd.mpmu.client.execution.task.RunnableTask;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * Activity View behavior
 */
public class ActivityView extends BaseView
{
	
	/**
	 * Icon file names, passed to ImageManager.GetIcon to pick a message's icon.
	 */
	public static final String START = "wait1.gif";
	public static final String DONE = "done1.gif";
	public static final String FAIL = "fail1.gif";
	public static final String CRASH = "fail2.gif";
	public static final String DEFAULT = "help.gif";
	public static final String INFO = "info.gif";
	
	public static final String ALERT_WARNING = "error2.gif";
	public static final String ALERT_FAILURE = "error0.gif";
	
	private final DefaultListModel eventModel = new DefaultListModel();
	private final JList event = new JList(eventModel);
	private final HashMap Labels = new HashMap(256);
	private final JScrollPane eventView = new JScrollPane(event);
	
	private final EventDispatchThreadExecutor m_Executor = new EventDispatchThreadExecutor();
	
	/**
	 * Next generated key for messages added without one. clearAll does not reset it, so generated
	 * keys keep rising across clears.
	 */
	private int m_Id = 0;
	
	private int m_ScrollTo;

	public ActivityView(MainWindow mainWindow)
	{
		super(mainWindow);

		m_view = eventView;
		m_context = event;
		
		event.setCellRenderer(new EventListRenderer(this));
		event.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		event.setBackground(MPMU_Client.ColorBG);
	}

	@Override
	public Component getView()
	{
		return eventView;
	}

	public void clearAll()
	{
		Labels.clear();
		eventModel.clear();
	}

	public String setMessage(String text, String key, String iconName)
	{
		// Time stamp
		Date now = new Date();
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		String s = "[" + df.format(now) + "] " + text;

		MPMU_Client.Info("ActivityView: " + key + " -> " + s);

		JLabel label = new JLabel(s, ImageManager.GetIcon(iconName), JLabel.LEFT);

		// An unkeyed message gets m_Id as its key, so the first three become "0", "1" and "2". The
		// caller gets that key back to update or remove the row later.
		String retval = "" + m_Id;
		final int OldCount = eventModel.getSize();
		final int OldActiveIndex = event.getSelectedIndex();
		
		if(key != null)
		{
			if(Labels.containsKey(key))
			{
				JLabel oldLabel = (JLabel) Labels.get(key);
				Labels.put(key, label);
				// The row is found through the label last stored for this key, so the new message
				// takes the old one's position.
				int index = eventModel.indexOf(oldLabel);
				eventModel.setElementAt(label, index);
			} else
			{
				Labels.put(key, label);
				eventModel.addElement(label);
			}
			retval = key;
		} else
		{
			Labels.put(retval, label);
			eventModel.addElement(label);
			++m_Id;
		}
	
		// Auto-scroll happens only when the last row was selected before this call. On an empty
		// list the selection is -1 and the old count is 0, so the first message gets selected.
		// Later messages keep following the tail until the user selects an earlier row.
		if (OldActiveIndex == OldCount - 1)
			m_Executor.execute(new RunnableTask() {
				public void doTheJob() {
					// The target row is read when the task runs, so it covers every row added by
					// then.
					m_ScrollTo = eventModel.getSize() - 1;
					event.ensureIndexIsVisible(m_ScrollTo);					
					event.setSelectedIndex(m_ScrollTo);
				}
			});

		return retval;
	}

	public String setMessage(String text, String key)
	{
		return setMessage(text, key, DEFAULT);
	}
	
	public String setMessage(String text)
	{
		return setMessage(text, null, DEFAULT);
	}

	public void removeMessage(String key)
	{
        // The key leaves the map at once, while the row itself is removed later through
        // m_Executor.
        final JLabel j = (JLabel) Labels.remove(key);
        if (null != j) {
        	m_Executor.execute(new RunnableTask() {
				public void doTheJob() {
					eventModel.removeElement(j);
				}
			});
        }
	}
	
	private static class EventListRenderer extends JLabel implements ListCellRenderer
	{
		private final ActivityView activityView;

		public EventListRenderer(ActivityView activityView) {

			this.activityView = activityView;
			
			setOpaque(true);
			setHorizontalAlignment(JLabel.LEFT);
			setVerticalAlignment(JLabel.CENTER);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			JLabel label = (JLabel) value;

			setText(label.getText());
			setIcon(label.getIcon());
			setFont(MPMU_Client.DefaultFont);

			return this;
		}
	}
}
