/*
 * Carries the progress of an interval workout to the screens that show it. Only the interval list
 * is fixed at construction. Every other value is set afterwards through setters, so any value left
 * unset reaches readers as 0 or false.
 */
package com.dradatro.android.events.bolt;

import com.dradatro.android.data.WorkoutInterval;

import java.util.List;

/**
 * Progress of an interval workout: the intervals, the current one with its type (1 distance,
 * 2 duration), intensity, zone borders and what remains of it.
 */
public class IntervalProgressChangedEvent {
    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getIntervals.
     */
    private final List<WorkoutInterval> intervals;
    /**
     * Nothing here checks that this matches an entry of intervals.
     */
    private int currentIntervalId;
    private float progress;
    /**
     * Independent of progress; setting progress never sets this flag.
     */
    private boolean finished;
    private int currentIntervalType;
    private int intensity;
    private float currentStartValue;
    private float currentEndValue;
    /**
     * What remains of the current interval, in the measure that currentIntervalType selects; it is
     * a double while the other values are float.
     */
    private double remaining;

    public IntervalProgressChangedEvent(List<WorkoutInterval> intervals) {
        this.intervals = intervals;
    }

    public List<WorkoutInterval> getIntervals() {
        return intervals;
    }

    public int getCurrentIntervalId() {
        return currentIntervalId;
    }

    public void setCurrentIntervalId(int currentIntervalId) {
        this.currentIntervalId = currentIntervalId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getCurrentIntervalType() {
        return currentIntervalType;
    }

    public void setCurrentIntervalType(int currentIntervalType) {
        this.currentIntervalType = currentIntervalType;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public float getCurrentStartValue() {
        return currentStartValue;
    }

    public void setCurrentStartValue(float currentStartValue) {
        this.currentStartValue = currentStartValue;
    }

    public float getCurrentEndValue() {
        return currentEndValue;
    }

    public void setCurrentEndValue(float currentEndValue) {
        this.currentEndValue = currentEndValue;
    }

    public double getRemaining() {
        return remaining;
    }

    public void setRemaining(double remaining) {
        this.remaining = remaining;
    }
}
