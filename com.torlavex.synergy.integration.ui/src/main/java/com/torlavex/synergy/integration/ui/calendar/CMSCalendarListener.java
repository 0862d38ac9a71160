package com.torlavex.synergy.integration.ui.calendar;

/**
 * Added through CMSCalendarDialog.addDateChangedListener, which registers it with the CMSCalendar.
 */
public interface CMSCalendarListener {
  /**
   * This method is called when a date is changed on the calendar.
   * @param calendarEvent The event that has the updated calendar data.
   */
  public void dateChanged(CMSCalendarEvent calendarEvent);
}
