/*
 * Hosts an SWT calendar widget, and on each selection builds a date-only Calendar from the
 * widget's year, month and day. That Calendar is sent, wrapped in a CMSCalendarEvent, to every
 * registered listener in turn.
 */
package com.torlavex.synergy.integration.ui.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * The month view of CMSCalendarDialog. Selecting a day reports it to the listeners; choosing it
 * (double-click or Enter) also closes the dialog, which then returns that date.
 */
public class CMSCalendar extends Composite
{
    private final DateTime dateTime;
    private final List<CMSCalendarListener> listeners = new ArrayList<CMSCalendarListener>();

    public CMSCalendar(Shell parent, final CMSCalendarDialog dialog)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        dateTime = new DateTime(this, SWT.CALENDAR);
        dateTime.addListener(SWT.Selection, event -> fireDateChanged());
        dateTime.addListener(SWT.DefaultSelection, event -> {
            fireDateChanged();
            // Closing comes after notifying, so listeners read the date while the widget still
            // exists.
            dialog.close();
        });
    }

    public void addSWTCalendarListener(CMSCalendarListener listener)
    {
        // Duplicates are not filtered; a listener added twice is called twice.
        listeners.add(listener);
    }

    /**
     * Returns the selected day, at midnight.
     */
    public Calendar getCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and milliseconds that getInstance() sets, so equal days
        // compare equal.
        calendar.clear();
        // DateTime and Calendar both count months from zero, so no conversion is needed.
        calendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
        return calendar;
    }

    public void setCalendar(Calendar calendar)
    {
        dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void fireDateChanged()
    {
        Event event = new Event();
        event.widget = this;
        event.display = getDisplay();
        // A fresh Calendar per event, so listeners cannot alter each other's value.
        event.data = getCalendar();
        CMSCalendarEvent calendarEvent = new CMSCalendarEvent(event);
        for (CMSCalendarListener listener : listeners)
        {
            listener.dateChanged(calendarEvent);
        }
    }
}
