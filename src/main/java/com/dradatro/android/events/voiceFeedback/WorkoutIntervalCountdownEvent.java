/*
 * Holds the time left in the current interval and whether this is a short countdown; both are
 * fixed at construction. Intensity, sayIntensity and recovery are optional extras that are set
 * afterwards. Until a setter is called they stay 0 or false.
 */
package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;

/**
 * Time left (ms) before the current interval ends; short countdowns (3, 2, 1 s) are beeps.
 */
public class WorkoutIntervalCountdownEvent extends BaseEvent {
    private final int timeLeft;
    private final boolean shortCountdown;
    /**
     * Stays 0 unless setIntensity is called after construction.
     */
    private int intensity;
    private boolean sayIntensity;
    private boolean recovery;

    public WorkoutIntervalCountdownEvent(int timeLeft, boolean shortCountdown) {
        super(4);
        this.timeLeft = timeLeft;
        this.shortCountdown = shortCountdown;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public boolean isShortCountdown() {
        return shortCountdown;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public boolean isSayIntensity() {
        return sayIntensity;
    }

    public void setSayIntensity(boolean sayIntensity) {
        this.sayIntensity = sayIntensity;
    }

    public boolean isRecovery() {
        return recovery;
    }

    public void setRecovery(boolean recovery) {
        this.recovery = recovery;
    }
}
