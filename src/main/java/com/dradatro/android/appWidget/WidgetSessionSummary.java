/*
 * Mutable value holder for one session summary handed to the widgets by SessionDatabase, with
 * totals, identifiers and times that all default to zero.
 */
package com.dradatro.android.appWidget;

public final class WidgetSessionSummary {
    private long distance = 0;
    private long duration = 0;
    private int calories = 0;
    private int cheers = 0;
    /**
     * Defaults to 0, while the last-activity widget treats only -1 as having no type.
     */
    private int activityType = 0;
    private long startTime = 0;

    private int sessionCount = 0;
    /**
     * Defaults to 0, which the last-activity widget's sessionId > -1 check counts as a real
     * session id.
     */
    private long sessionId = 0;
    private long endTime = 0;

    public final long getDistance() {
        return distance;
    }

    public final void setDistance(long distance) {
        this.distance = distance;
    }

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final int getCalories() {
        return calories;
    }

    public final void setCalories(int calories) {
        this.calories = calories;
    }

    public final int getCheers() {
        return cheers;
    }

    public final void setCheers(int cheers) {
        this.cheers = cheers;
    }

    public final int getActivityType() {
        return activityType;
    }

    public final void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final int getSessionCount() {
        return sessionCount;
    }

    public final void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public final long getSessionId() {
        return sessionId;
    }

    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * End time can be set but has no getter, so none of the widgets shown here read it.
     */
    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
