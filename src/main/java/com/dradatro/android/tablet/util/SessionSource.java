package com.dradatro.android.tablet.util;

import com.dradatro.android.tablet.SessionEntry;

import java.util.List;

/**
 * Receives the taps on the days of a calendar week.
 */
public interface SessionSource {

    /**
     * A day with one session was tapped.
     *
     * @param date the day key (year * 1000 + day of year)
     * @param month the id of the day's session
     * @param postResult true when the session opens straight in the detail pane
     */
    void updateSelection(final int date, final int month, final boolean postResult);

    /**
     * A day with several sessions was tapped.
     *
     * @param date the day key
     * @param sessions the sessions of that day
     */
    void setSessions(final int date, final List<SessionEntry> sessions);

}
