/*
 * Decides which events a listener receives by matching each event type's full symbolic name
 * against a growable set of name fragments. Callers add or remove fragments at any time, and an
 * empty set matches nothing.
 */
package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;
import com.hp.asd.mpmu.event.Event;
import com.hp.asd.mpmu.event.EventFilter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An event filter that accepts events whose full symbolic name contains
 * any of the registered names
 */
class GrowableEventFilter implements EventFilter
{
   /**
    * Holds String fragments; the HashSet keeps each fragment once.
    */
   private HashSet m_eventNames;

   public GrowableEventFilter()
   {
      m_eventNames = new HashSet();
   }

   public boolean isInterestedInEvent(Event event)
   {
      Iterator itNames = m_eventNames.iterator();
      while (itNames.hasNext())
      {
         String nextName = (String)itNames.next();

         // A substring test, so the fragment "Foo" matches a name such as "x.Foo.y"; the first
         // matching fragment ends the loop.
         if (event.getType().getFullSymbolicName().indexOf(nextName) != -1)
         {
            return true;
         }
      }

      return false;
   }

   public void addEvent(String eventFullName)
   {
      if (!m_eventNames.contains(eventFullName))
      {
         m_eventNames.add(eventFullName);
      }
   }

   public void addAllEvents(Collection names)
   {
      // addAll alone would also skip fragments already present; this check only avoids the call
      // when every name is known.
      if (!m_eventNames.containsAll(names))
      {
         m_eventNames.addAll(names);
      }
   }

   public void removeEvent(String event)
   {
      // remove returns false for an unregistered name, which produces a warning rather than an
      // exception.
      if (!m_eventNames.remove(event))
      {
         MPMU_Client
             .Warning("GrowableEventFilter::removeEvent - event with name '" +
                 event + "' was not registered here!");
      }
   }

   public void removeAllEvents()
   {
      m_eventNames.clear();
   }

}
