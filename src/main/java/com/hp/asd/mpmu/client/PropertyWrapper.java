/*
 * Looks up a named component on a panel and, when it is a date picker, returns its date either as
 * yyyy-MM-dd text or as the picker's Calendar. Both methods return null when the name yields no
 * date picker.
 */
package com.hp.asd.mpmu.client;

import com.hp.asd.mpmu.client.dialog.DatePeeker;
import com.hp.asd.mpmu.client.dialog.UpdatablePanel;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reads the values of the date fields of a property panel.
 */

class PropertyWrapper {
    // Fields
    private UpdatablePanel m_SourcePanel;
    
    public PropertyWrapper(UpdatablePanel sourcePanel) {
        m_SourcePanel = sourcePanel;
    }
    
    public String getValueOfField(String fieldName) {
        Component component = m_SourcePanel.getComponentByName(fieldName);
        String field = null;
        
        if (component instanceof DatePeeker) {
            DatePeeker peek = (DatePeeker) component;
            
            // Format the date of the field as text
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = peek.getCalendar();
            // Month and day are zero-padded to two digits, so the text sorts in date order; the
            // formatter uses the default time zone.
            field = dateFormat.format(calendar.getTime());
        }
        
        return field;
    }
    
    public Calendar getDateValueOfField(String fieldName) {
        Component component = m_SourcePanel.getComponentByName(fieldName);
        Calendar calendar = null;
        
        if (component instanceof DatePeeker) {
            DatePeeker peek = (DatePeeker) component;
            // No formatting is applied, so the caller gets the picker's Calendar object itself.
            calendar = peek.getCalendar();
        }
        
        return calendar;
    }
    
}
