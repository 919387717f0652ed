/*
 * Carries a session summary over the event bus. The calendar fragment reads only sessionCount, to
 * pick an empty, singular or plural label.
 */
package com.dradatro.android.tablet.events;

public final class SessionSummaryEvent {

    public long startTime;

    public long endTime;

    public long totalDuration;

    public int sessionCount;

    public SessionSummaryEvent(final long startTime, final long endTime, final long totalDuration, final int sessionCount) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalDuration = totalDuration;
        this.sessionCount = sessionCount;
    }

}
