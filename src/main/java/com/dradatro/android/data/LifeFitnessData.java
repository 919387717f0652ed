package com.dradatro.android.data;

/**
 * A sample streamed by Life Fitness equipment: the workout's distance (m, -1 marks an invalidated
 * sample), duration (ms), speed, heart rate, calories and elevation gained.
 */
public class LifeFitnessData extends SensorData {
    private int heartRate;
    private float speed;
    private int calories;
    private int elevationGained;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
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

    public int getElevationGained() {
        return elevationGained;
    }

    public void setElevationGained(int elevationGained) {
        this.elevationGained = elevationGained;
    }

    @Override
    public String toString() {
        return "LifeFitnessData [distance=" + distance + ", duration=" + duration + ", speed=" + speed + ", heartRate=" + heartRate
                + ", calories=" + calories + ", elevationGained=" + elevationGained + "]";
    }
}
