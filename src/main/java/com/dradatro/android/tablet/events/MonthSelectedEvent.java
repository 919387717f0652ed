package com.dradatro.android.tablet.events;

/**
 * Event that is posted (sticky) when a day of the calendar or a session of the tablet history is
 * selected.
 */
public final class MonthSelectedEvent {

    /**
     * The selected session.
     */
    public final int sessionId;

    /**
     * The selected day, as year * 1000 + day of year.
     */
    public final int month;

    /**
     * The session opens straight in the detail pane: a manual entry or one without distance.
     */
    public final boolean showDetail;

    /**
     * The same flag, as the session detail reads it.
     */
    public final boolean isManualSession;

    public MonthSelectedEvent(final int sessionId, final int month, final boolean showDetail) {
        this.sessionId = sessionId;
        this.month = month;
        this.showDetail = showDetail;
        this.isManualSession = showDetail;
    }
}
