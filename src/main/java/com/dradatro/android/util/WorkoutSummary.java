package com.dradatro.android.util;

/**
 * The counts of an interval workout's intervals by intensity, its total time and length, and the
 * text that shows them.
 */
public class WorkoutSummary {
    private final int distanceIntervalCount;
    private final int timeIntervalCount;
    private final int sprintIntervalCount;
    private final int time;
    private final int length;
    private final String text;

    public WorkoutSummary(int distanceIntervalCount, int timeIntervalCount, int sprintIntervalCount, int time, int length, String text) {
        this.distanceIntervalCount = distanceIntervalCount;
        this.timeIntervalCount = timeIntervalCount;
        this.sprintIntervalCount = sprintIntervalCount;
        this.time = time;
        this.length = length;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
