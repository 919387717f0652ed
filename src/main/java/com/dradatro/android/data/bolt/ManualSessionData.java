/*
 * A session entered by hand. The end time is not stored but is computed as start plus duration,
 * and the average speed is derived from distance and duration on every call, so both follow any
 * later setter.
 */
package com.dradatro.android.data.bolt;

/**
 * A session entered by hand: sport type, start, duration, distance and calories.
 */
public class ManualSessionData {
    private int sportType;
    private int workoutType;
    private long startTime;
    private long duration;
    private float distance;
    private int calories;

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(int workoutType) {
        this.workoutType = workoutType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return startTime + duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    /**
     * Average speed in km/h; 0 without a duration.
     */
    public float getAvgSpeed() {
        // Example: distance 5000 and duration 1800000 give 5000 / 1800000 × 3600 = 10; a zero or
        // negative duration returns 0 instead of dividing by zero.
        return duration > 0 ? distance / duration * 3600f : 0f;
    }
}
