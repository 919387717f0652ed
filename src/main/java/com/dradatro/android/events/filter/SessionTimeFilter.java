package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.events.sensor.SessionTimeEvent;

/**
 * Passes a timer tick each time the session duration moves past another whole interval beyond
 * the last boundary that passed.
 */
public class SessionTimeFilter implements EventFilter<SessionTimeEvent> {
    private long timeInterval;
    private long lastTime;

    public SessionTimeFilter(int timeInterval) {
        this.timeInterval = timeInterval;
        this.lastTime = 0;
    }

    @Override
    public boolean isRelevantEvent(SessionTimeEvent event) {
        if (event == null || this.timeInterval <= 0) {
            return event != null;
        }
        if (event.getDuration() - this.lastTime >= this.timeInterval) {
            this.lastTime = event.getDuration() - event.getDuration() % this.timeInterval;
            return true;
        }
        return false;
    }

    @Override
    public boolean isOneTimeEvent() {
        return false;
    }

    /**
     * Later ticks pass at the new interval, counted from the last boundary that passed.
     */
    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Counting starts again from duration zero.
     */
    public void reset() {
        this.lastTime = 0;
    }
}
