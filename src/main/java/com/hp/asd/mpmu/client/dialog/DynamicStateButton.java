package com.hp.asd.mpmu.client.dialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

import org.w3c.dom.Element;

/**
 * A button that listens to the UI state changes (trigger).
 * If state becomes changed, this button changes its state too
 */
public abstract class DynamicStateButton extends JButton implements PropertyChangeListener
{

   public DynamicStateButton(String label, Element el)
   {
      super(label);
      //Subscribing to the trigger changes
      this.addPropertyChangeListener("AMU.StateTrigger", this);
      this.addPropertyChangeListener("AMU.ModelUpdateDetected", this);
   }

   /**
    * All the particular dynamic state buttons implement this method to decide
    * whether they should be enabled or not
    * @return should the button get enabled
    */
   protected abstract boolean getEnabledValue();

   /**
    * A notification method called when the trigger gets changed
    * Changes the 'enabled' state
    */
   protected void changeState()
   {
      setEnabled(getEnabledValue());
   }
   
   /**
    * A callback method triggered by MarvelUI
    * @param event the property change event
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      changeState();
   }
}
