/*
 * Gives the date peeker black foreground and six pixels of side padding inside its etched border.
 */
package com.hp.asd.mpmu.client.dialog;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * A container for the date peeker
 */
class DatePeekerValueComponent extends DatePeeker
{
   /**
    * Constructs a component
    */
   public DatePeekerValueComponent()
   {
      super();
      setForeground(Color.black);
      // Replaces the plain etched border the superclass set.
      setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(0, 6, 0, 6)));
   }
}
