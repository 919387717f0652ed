package com.dradatro.android.tablet.events;

import java.util.Calendar;

/**
 * Event that is posted when the visible month changes.
 */
public final class MonthChangedEvent {

    /**
     * The year.
     */
    public int year;

    /**
     * The month.
     */
    public int month;

    /**
     * Creates a new instance of this event.
     *
     * @param calendar the calendar to determine the month and year
     */
    public MonthChangedEvent(final Calendar calendar) {
        // Used for the month title, when the visible month changes after scrolling.
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0.
        this.month = calendar.get(Calendar.MONTH);
    }

}
