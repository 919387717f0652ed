/*
 * A plain mutable holder: every value has a getter and a setter, and nothing is derived or checked
 * here. Speed and pace, or a value and its average, therefore only agree when the caller sets them
 * together. Primitive fields read as 0 until set. The three boxed fields, average and maximum
 * heart rate and rate of climb, read as null, which lets a tile tell a missing value from a real
 * zero.
 */
package com.dradatro.android.data.bolt;

/**
 * The values the dashboard tiles show, copied from the current session.
 */
public class DashboardSessionData {
    /**
     * duration is a long while the other values are float or int; no unit conversion happens here,
     * so each field holds whatever unit its writer uses.
     */
    private long duration;
    private float distance;
    private float elevation;
    private float elevationGain;
    private float elevationLoss;
    private int calories;
    private float speed;
    private float avgSpeed;
    /**
     * Stored apart from speed; setting one never updates the other, and avgPace is likewise
     * independent of avgSpeed.
     */
    private float pace;
    private float avgPace;
    private int heartrate;
    /**
     * Boxed so that null can mean no average or maximum yet, unlike the live heartrate above,
     * which reads 0 when unset.
     */
    private Integer avgHeartrate;
    private Integer maxHeartrate;
    private float temperature;
    private float maxSpeed;
    /**
     * An int that reads 0 when never set, so an unset value can't be told from a real zero here.
     */
    private int dehydration;
    private int gradient;
    /**
     * Boxed like the heart-rate statistics and null until set, while gradient beside it is an int
     * and reads 0.
     */
    private Float rateOfClimb;
    private int cadence;
    private int avgCadence;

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

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public float getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getPace() {
        return pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    public Integer getAvgHeartrate() {
        return avgHeartrate;
    }

    public void setAvgHeartrate(Integer avgHeartrate) {
        this.avgHeartrate = avgHeartrate;
    }

    public Integer getMaxHeartrate() {
        return maxHeartrate;
    }

    public void setMaxHeartrate(Integer maxHeartrate) {
        this.maxHeartrate = maxHeartrate;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getDehydration() {
        return dehydration;
    }

    public void setDehydration(int dehydration) {
        this.dehydration = dehydration;
    }

    public int getGradient() {
        return gradient;
    }

    public void setGradient(int gradient) {
        this.gradient = gradient;
    }

    public Float getRateOfClimb() {
        return rateOfClimb;
    }

    public void setRateOfClimb(Float rateOfClimb) {
        this.rateOfClimb = rateOfClimb;
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }
}
