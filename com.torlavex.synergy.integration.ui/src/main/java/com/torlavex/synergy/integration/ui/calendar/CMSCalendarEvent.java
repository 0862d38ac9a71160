/*
 * SWT typed event whose data field carries a Calendar; getCalendar returns data cast back, so data
 * must be a Calendar or null.
 */
package com.torlavex.synergy.integration.ui.calendar;

import java.util.Calendar;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class CMSCalendarEvent extends TypedEvent
{

    static final long serialVersionUID = 9053596086699989471L;

    public CMSCalendarEvent(Event event)
    {
        super(event);
    }

    public Calendar getCalendar()
    {
        return (Calendar) data;
    }
    
}
