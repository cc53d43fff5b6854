package com.hp.asd.mpmu.client.dialog;

import com.hp.asd.mpmu.client.MPMU_Client;

import java.awt.Container;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class DateInputVerifier extends InputVerifier
{
  /**
   * The date value field that specifies the particular value in the Calendar
   */
  private int m_CalendarDateField;

  /**
   * The reference to the Calendar to be verified
   */
  private Calendar m_Calendar;

  /**
   * The reference to the spinner that serves as an input
   */
  private Spinner m_Spinner;

  /**
   * An internal DecimalFormat instance used for checking purposes
   */
  private DecimalFormat m_DecimalFormat;

  /**
   * Constructs a verifier for JSpinner
   * @param inputSpinner the input spinner
   * @param calendar the calendar which field is going to be set
   * @param calendarDateField the identifier of a field in the Calendar that this verifier is going to set
   */
  public DateInputVerifier(Spinner inputSpinner, Calendar calendar, int calendarDateField)
  {
    m_CalendarDateField = calendarDateField;
    m_Calendar = calendar;
    m_Spinner = inputSpinner;

    // Year uses a four-digit pattern and other fields two digits.
    if (m_CalendarDateField == Calendar.YEAR)
      m_DecimalFormat = new DecimalFormat("0000");
    else
      m_DecimalFormat = new DecimalFormat("00");
  }

  /**
   * Checks whether the input entry is valid
   * @param input the input component
   * @return true, if input is valid, false otherwise
   */
  public boolean verify(JComponent input)
  {
    String enteredValue = m_Spinner.getValue();
    Long longValue = null;
    boolean ok = false;
    try
    {
      // The leading number is parsed and any trailing text is ignored. A fractional entry such as
      // "12.5" parses to a Double rather than a Long and is rejected below.
      Number number = m_DecimalFormat.parse(enteredValue);
      if (number instanceof Long)
        longValue = (Long)number;
    } catch (ParseException e)
    {
    }
    if (longValue != null)
    {
      int value = longValue.intValue();
      // Calendar.MONTH is zero-based while the user types 1 to 12, so the bounds are shifted by
      // one. For example, entering 3 stores 2.
      if (m_CalendarDateField == Calendar.MONTH)
      {
        if ((value <= m_Calendar.getActualMaximum(m_CalendarDateField) + 1) &&
            (value >= m_Calendar.getActualMinimum(m_CalendarDateField) + 1))
        {
          ok = true;
          // The calendar is changed only when the value is in range.
          m_Calendar.set(m_CalendarDateField, value - 1);
        }
      } else // not month; other fields are taken as entered
      {
        // The actual bounds depend on the calendar's current state. For example, DAY_OF_MONTH
        // allows at most 28 in a non-leap February.
        if ((value <= m_Calendar.getActualMaximum(m_CalendarDateField)) &&
            (value >= m_Calendar.getActualMinimum(m_CalendarDateField)))
        {
          ok = true;
          m_Calendar.set(m_CalendarDateField, value);
        }
      }
    }
    // Incorrect value entered
    if (!ok)
    {
      // The error dialog is parented to the enclosing dialog, or else to the frame.
      Container c = SwingUtilities.getAncestorOfClass(JDialog.class, input);
      if (c == null)
      {
        c = SwingUtilities.getAncestorOfClass(JFrame.class, input);
      }
      JOptionPane.showMessageDialog(c,
          MPMU_Client.getResourceString("Dialogs.DateInput.Error.IncorrectValue"),
          "Error", JOptionPane.ERROR_MESSAGE);
      // months are shown one-based
      m_Spinner.setText(String.valueOf(m_Calendar.get(m_CalendarDateField)
          + (m_CalendarDateField == Calendar.MONTH ? 1 : 0)));
    }

    // Returning false keeps focus in the spinner until a valid value is entered.
    return ok;
  }
}
