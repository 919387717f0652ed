package com.dradatro.android.ble.util;

/**
 * Turns the cumulative event count and last event time (1/1024 s, wrapping at 65536) of a cycling
 * speed and cadence sensor into events per minute. Each counter keeps the previous reading.
 */
public class CadenceCounter {
    private static final int TIME_RESOLUTION = 1024;
    private static final int TIME_WRAP = 65536;
    /** Without a new event for this long the rate drops to zero. */
    private static final long STOP_TIMEOUT_MS = 3000;

    private int lastCount = -1;
    private int lastEventTime;
    private int lastValue;
    private long lastEventMillis;

    /**
     * @return events per minute, or -1 for the first reading (no rate yet) and for readings where
     * the count went backwards
     */
    public int getEventsPerMinute(int cumulativeCount, int lastEventTime) {
        long now = System.currentTimeMillis();
        if (lastCount < 0 || cumulativeCount < lastCount) {
            lastCount = cumulativeCount;
            this.lastEventTime = lastEventTime;
            lastEventMillis = now;
            return -1;
        }
        int events = cumulativeCount - lastCount;
        int time = (lastEventTime - this.lastEventTime + TIME_WRAP) % TIME_WRAP;
        if (events == 0 || time == 0) {
            // no new event: the last rate holds until the timeout
            if (now - lastEventMillis > STOP_TIMEOUT_MS) {
                lastValue = 0;
            }
            return lastValue;
        }
        lastCount = cumulativeCount;
        this.lastEventTime = lastEventTime;
        lastEventMillis = now;
        lastValue = Math.round(events * 60f * TIME_RESOLUTION / time);
        return lastValue;
    }
}
