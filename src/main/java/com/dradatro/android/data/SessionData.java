/*
 * A mutable holder of one set of session values. It is built either empty and filled by setters,
 * or all at once by the seven-argument constructor. Every getter returns the stored value
 * unchanged. Pace and speed are stored independently, so neither is derived from the other here.
 */
package com.dradatro.android.data;

/**
 * The values voice feedback announces during a session: distance (m), duration (ms), pace,
 * speed, calories and heart rate.
 */
public class SessionData {
    private int distance;
    private int duration;
    private float pace;
    private float speed;
    private int calories;
    private int heartRate;
    private boolean playBeep;
    /**
     * Not among the constructor's arguments, so it stays false unless setisDistanceIrrelevant is
     * called.
     */
    private boolean isDistanceIrrelevant;

    /**
     * Leaves every number at 0 and both flags false.
     */
    public SessionData() {
    }

    /**
     * Takes distance, duration, pace, speed, calories, heart rate and the beep flag in that order.
     * Swapping two ints or the two floats still compiles, so check the argument order at call
     * sites.
     */
    public SessionData(int distance, int duration, float pace, float speed, int calories, int heartRate, boolean playBeep) {
        this.distance = distance;
        this.duration = duration;
        this.pace = pace;
        this.speed = speed;
        this.calories = calories;
        this.heartRate = heartRate;
        this.playBeep = playBeep;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getPace() {
        return pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isDistanceIrrelevant() {
        return isDistanceIrrelevant;
    }

    /**
     * This is the only way to set the flag, since neither constructor takes it.
     */
    public void setisDistanceIrrelevant(boolean isDistanceIrrelevant) {
        this.isDistanceIrrelevant = isDistanceIrrelevant;
    }
}
