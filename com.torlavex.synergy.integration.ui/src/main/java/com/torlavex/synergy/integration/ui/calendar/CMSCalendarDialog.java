package com.torlavex.synergy.integration.ui.calendar;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog around a CMSCalendar; open blocks until the shell is disposed and returns a date
 * only when close() was called.
 */
public class CMSCalendarDialog extends Dialog
{
    Object result;
    /**
     * Created only by open, so getCalendar, setDate and addDateChangedListener throw
     * NullPointerException if called before it.
     */
    private CMSCalendar swtcal;
    Calendar pickedCalendar;

    /**
     * Stays -1 unless close() sets it to 0; only 0 makes open return the picked date.
     */
    int returncode = -1;

    public CMSCalendarDialog(Shell parent)
    {
        this(parent, SWT.NONE);
    }

    /**
     * Constructor
     * @param parent A parent shell
     * @param style The calendar style
     * @see org.eclipse.swt.widgets.Dialog#Dialog(Shell, int)
     */
    public CMSCalendarDialog(Shell parent, int style)
    {
        super(parent, style);
    }

    public Calendar open(String title)
    {
        return open(null, title);
    }

    /**
     * Open and show the calendar dialog
     * @param pt The location of the topleft corner of the dialog
     * @return A Calendar object for the calendar
     */
    public Calendar open(Point pt)
    {
        return open(pt, "");
    }

    public Calendar open()
    {
        return open(null, "");
    }

    private Shell _shell;

    public Calendar open(Point pt, String title, Date date)
    {
        String str = "" + Calendar.getInstance().get(Calendar.MONTH);
        str = (str + "\\" + Calendar.getInstance().get(Calendar.DATE));
        str = (str + "\\" + Calendar.getInstance().get(Calendar.YEAR));
        str = (str + "\\" + Calendar.getInstance().get(Calendar.YEAR));
        returncode = -1;
        pickedCalendar = null;
        Shell parent = getParent();
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new RowLayout());
        swtcal = new CMSCalendar(shell, this);
        swtcal.addSWTCalendarListener(new CMSCalendarListener()
        {
            public void dateChanged(CMSCalendarEvent calendarEvent)
            {
                // Records only dates changed while the dialog is open, so open can return null
                // even after close().
                pickedCalendar = (Calendar) calendarEvent.data;
            }
        });
        shell.pack();
        shell.setText(title);
        if (pt != null)
        {
            shell.setLocation(pt);
        }
        if (date != null)
            setDate(date);
        // Kept for close(); calling close() before open throws NullPointerException.
        _shell = shell;
        shell.open();
        Display display = shell.getDisplay();
        // Keeps the caller blocked while still dispatching UI events, until the shell is disposed
        // by close() or the window's own close button.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Closing through the title bar leaves returncode at -1, so null is returned.
        if (returncode == 0)
            return pickedCalendar;
        else
            return null;
    }

    /**
     * Closes the calendar widget
     */
    public void close()
    {
        // Set before closing, so the event loop in open returns the picked date once the shell is
        // disposed.
        returncode = 0;
        _shell.close();
    }

    /**
     * Open and show the calendar dialog
     * @param pt The location of the topleft corner of the dialog
     * @return A Calendar object for the calendar
     */
    public Calendar open(Point pt, String title)
    {
        return open(pt, title, null);
    }

    /**
     * Returns a Calendar object for the calendar
     * @return The Calendar object
     */
    public Calendar getCalendar()
    {
        return swtcal.getCalendar();
    }

    /**
     * Sets the date for the calendar
     * @param date the date to set the calendar to
     */
    public void setDate(Date date)
    {
        // Uses the default time zone and locale of Calendar.getInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        swtcal.setCalendar(calendar);
    }

    /**
     * Add a dateChanged listener to the calendar so you will be notified
     * when a date changes on the calendar.
     * @param listener The CMSCalendarListener to add
     */
    public void addDateChangedListener(CMSCalendarListener listener)
    {
        swtcal.addSWTCalendarListener(listener);
    }

    /**
     * Set's the text to display in the calendars titlebar.
     * @param s The title to display
     */
    @Override
    public void setText(String s)
    {
        super.setText(s);
    }
}
