/*
 * Lays out form components in a grid-bag panel and notifies registered components when watched
 * data or state changes. The constructor reads the panel definition for data trigger elements,
 * watched by a mutation detector, and for state trigger events, watched by an event subscription
 * on its own thread. A data change fires "AMU.ModelUpdateDetected" and a state event fires
 * "AMU.StateTrigger" as a property change on every component registered through detectUpdates.
 * cancelUpdateDetection drops those registrations and releases the detector and subscription.
 * Components added with a field name can be looked up by that name.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.SuperHelpSet;
import com.hp.asd.mpmu.client.update.AccumulatedMutationDetector;
import com.hp.asd.mpmu.client.update.AccumulatedMutationListener;
import com.hp.asd.mpmu.client.update.AccumulatedMutationThreadGate;
import com.hp.asd.mpmu.event.Event;
import com.hp.asd.mpmu.event.EventListener;
import com.hp.asd.mpmu.event.EventManager;
import com.hp.asd.mpmu.event.EventSubscription;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.Element;

/**
 * A panel that implements lazy-updating pattern.
 * Components registered through detectUpdates are stored together with the
 * XML element they are bound to.  The panel listens for mutations of the data
 * triggers and for state trigger events, and notifies the registered
 * components when either occurs.
 */
public class UpdatablePanel extends JPanel
{
  /**
   * Maps each registered component to its bound element. A concurrent map, because notifications
   * arrive on the detector's and subscription's threads while registration and cancellation may
   * run on another, and its iterators do not throw ConcurrentModificationException.
   */
  private final Map                     m_UpdatableFields = new ConcurrentHashMap();
  /**
   * Field name to component; a repeated name replaces the earlier entry, and an unknown name makes
   * getComponentByName return null.
   */
  private final HashMap                 m_StoredFields = new HashMap();
  private EventSubscription             m_eventSubscription;
  private AccumulatedMutationDetector   m_UpdateDetector;
  private GrowableEventFilter           m_eventFilter = new GrowableEventFilter();
  private SuperHelpSet.HelpID   m_HelpID;


  public UpdatablePanel(Element dataElement, Element muiPanelElement)
  {
    super();
    
    MuiHelper muiHelper = new MuiHelper(muiPanelElement, dataElement);

    Collection dataTriggers = muiHelper.getAllDataTriggers();
    // Without data triggers no detector is created, so "AMU.ModelUpdateDetected" never fires.
    if (dataTriggers != null)
    {
      Element[] elements = new Element[dataTriggers.size()];
      dataTriggers.toArray(elements);

      m_UpdateDetector = new AccumulatedMutationDetector(elements, new AccumulatedMutationThreadGate( new AccumulatedMutationListener()
      {
        public void onSubtreeUpdated()
        {
          notifyComponents("AMU.ModelUpdateDetected");
        }
      }));
    }

    HashSet stateTriggers = muiHelper.getAllEventTriggers();
    if (stateTriggers != null)
    {
      m_eventSubscription = EventManager.getEventManagerInstance().getNewEventSubscription();
      // The filter admits only the events listed as state triggers.
      m_eventFilter.addAllEvents(stateTriggers);
      m_eventSubscription.setEventFilter(m_eventFilter);
      m_eventSubscription.startListeningInSeparateThread(new EventListener()
      {
        public void onEventOccurence(Event aEvent)
        {
          notifyComponents("AMU.StateTrigger");
        }
      });
    }
    
    m_HelpID = new SuperHelpSet.HelpID(muiPanelElement.getAttribute("HelpID"));

    // Leaves an empty 12-pixel margin on every side.
    setBorder(new EmptyBorder(12, 12, 12, 12));
    setLayout(new GridBagLayout());
  }

  public void add(Component component, Object constraints, String fieldName)
  {
    super.add(component, constraints);

    m_StoredFields.put(fieldName, component);
  }

  public Component getComponentByName(String fieldName)
  {
    return (Component) m_StoredFields.get(fieldName);
  }

  public void detectUpdates(JComponent component, Element element)
  {
    m_UpdatableFields.put(component, element);
  }

  public void cancelUpdateDetection()
  {
    // Registrations are cleared before the detector and subscription shut down, so later
    // notifications find no components to reach.
    for (Iterator iter = m_UpdatableFields.keySet().iterator(); iter.hasNext();)
    {
      iter.next();
      iter.remove();
    }
    if (m_UpdateDetector != null)
    {
      m_UpdateDetector.dispose();
      // Both fields are nulled, so a second call does nothing more.
      m_UpdateDetector = null;
    }
    if (m_eventSubscription != null)
    {
      m_eventSubscription.stopListening();
      EventManager.getEventManagerInstance().disposeEventSubscription(m_eventSubscription);
      m_eventSubscription = null;
    }
  }

  public SuperHelpSet.HelpID getHelpID()
  {
    return m_HelpID;
  }

  private void notifyComponents(String triggerType)
  {
    for (Iterator iter = m_UpdatableFields.keySet().iterator(); iter.hasNext();)
    {
      JComponent component = (JComponent) iter.next();
      // Old 0 and new 1 differ, so the event is always delivered. For state triggers this runs on
      // the subscription's listening thread.
      component.firePropertyChange(triggerType, 0, 1);
    }
  }
}
