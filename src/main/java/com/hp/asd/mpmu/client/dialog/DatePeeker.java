package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * A small component for inputing date
 */
public class DatePeeker extends JPanel
{

   /**
    * This value determines wether you can choose future dates or only the first
    * days of today and the past.
    */
   private boolean m_IsFutureDateAllowed;

   /**
    * The date value
    */
   private GregorianCalendar m_Calendar = new GregorianCalendar();

   /**
    * The "day" input field
    */
   private Spinner m_DaySpinner = new Spinner(2);

   /**
    * The "month" input field
    */
   private Spinner m_MonthSpinner = new Spinner(2);

   /**
    * The "year" input field
    */
   private Spinner m_YearSpinner = new Spinner(4);

   /**
    * A label for "day" input field
    */
   private JLabel m_Day = new JLabel(MPMU_Client.getResourceString(
       "Dialogs.DateInput.Day"));

   /**
    * A label for "month" input field
    */
   private JLabel m_Month = new JLabel(MPMU_Client.getResourceString(
       "Dialogs.DateInput.Month"));

   /**
    * A label for "year" input field
    */
   private JLabel m_Year = new JLabel(MPMU_Client.getResourceString(
       "Dialogs.DateInput.Year"));

   /**
    * Constructs the peeker
    */
   public DatePeeker()
   {
      super();

      m_Calendar.setTime(new Date());
      m_Calendar.setLenient(false);

      m_DaySpinner.setValue(String.valueOf(m_Calendar.get(Calendar.DATE)));
      // day input spinner
      m_DaySpinner.addSpinListener(new SpinListener()
      {
         public void spinUp(ActionEvent e)
         {
            m_Calendar.add(Calendar.DATE, 1);
            updateTextFields();
         }

         public void spinDown(ActionEvent e)
         {
            m_Calendar.add(Calendar.DATE, -1);
            updateTextFields();
         }
      });

      m_MonthSpinner.setValue(String.valueOf(m_Calendar.get(Calendar.DATE)));
      // month input spinner
      m_MonthSpinner.addSpinListener(new SpinListener()
      {
         public void spinUp(ActionEvent e)
         {
            m_Calendar.add(Calendar.MONTH, 1);
            updateTextFields();

         }

         public void spinDown(ActionEvent e)
         {
            m_Calendar.add(Calendar.MONTH, -1);
            updateTextFields();
         }
      });

      m_YearSpinner.setValue(String.valueOf(m_Calendar.get(Calendar.DATE)));
      // year input spinner
      m_YearSpinner.addSpinListener(new SpinListener()
      {
         public void spinUp(ActionEvent e)
         {
            m_Calendar.add(Calendar.YEAR, 1);
            updateTextFields();
         }

         public void spinDown(ActionEvent e)
         {
            m_Calendar.add(Calendar.YEAR, -1);
            updateTextFields();
         }
      });

      m_DaySpinner.setInputVerifier(new DateInputVerifier(m_DaySpinner,
          m_Calendar, Calendar.DATE));
      m_MonthSpinner.setInputVerifier(new DateInputVerifier(m_MonthSpinner,
          m_Calendar, Calendar.MONTH));
      m_YearSpinner.setInputVerifier(new DateInputVerifier(m_YearSpinner,
          m_Calendar, Calendar.YEAR));

      updateTextFields();

      m_Day.setLabelFor(m_DaySpinner);
      m_Month.setLabelFor(m_MonthSpinner);
      m_Year.setLabelFor(m_YearSpinner);

      add(m_Day);
      add(m_DaySpinner);
      add(m_Month);
      add(m_MonthSpinner);
      add(m_Year);
      add(m_YearSpinner);

      setBorder(new EtchedBorder());
   }

   /**
    * Returns the "allow choose future date" property I.e. the ability to choose
    * the future dates on the calendar
    * @return will this control enable the user to choose the future date
    */
   public boolean isFutureDateAllowed()
   {
      return m_IsFutureDateAllowed;
   }

   /**
    * Sets the "allow future date"
    * @param isFutureDateAllowed allow or prohibit choosing the future dates
    */
   public void setFutureDateAllowed(boolean isFutureDateAllowed)
   {
      m_IsFutureDateAllowed = isFutureDateAllowed;
   }

   /**
    * Returns the modifyable Gregorian calendar that holds the date indicated
    * @return date indicated
    */
   public Calendar getCalendar()
   {
      return m_Calendar;
   }

   /**
    * An internal method used to upgrade the date fields after some manipulations
    * with them has been performed
    */
   private void updateTextFields()
   {
      m_DaySpinner.setText(String.valueOf(m_Calendar.get(Calendar.DATE)));
      m_MonthSpinner.setText(String.valueOf(m_Calendar.get(Calendar.MONTH) + 1));
      m_YearSpinner.setText(String.valueOf(m_Calendar.get(Calendar.YEAR)));
   }
}
