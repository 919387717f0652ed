/*
 * A mutable holder for one session's metrics, passed to remote-control displays, together with
 * four dashboard tiles read from stored tile settings when an instance is created. The static from
 * builds one from a SessionSummary, taking the unit flags from the current user settings rather
 * than from the summary. Every other field is filled through its setter, and any field that is
 * never set keeps its default.
 */
package com.dradatro.android.remoteControl;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.remoteControl.smartwatch.TileHelper;
import com.dradatro.android.util.DashboardTileHelper;

public class RemoteControlSessionData {
    private float avgPace;
    private float avgSpeed;
    private int calories;
    private int crankRevolutions;
    private float distance;
    private long duration;
    private float elevation;
    private float elevationGain;
    private float elevationLoss;
    private boolean isCelsius;
    private boolean isLiveSession;
    private boolean isMetric;
    private int maxCadence;
    private float maxSpeed;
    private float pace;
    private float speed;
    private int sportType;
    private float temperature;
    private int wheelCircumference;
    /**
     * The heart-rate fields start at 0 and the cadence fields at -1. from never sets cadence or
     * avgCadence, so an instance built by it reports -1 for both until setCadence or setAvgCadence
     * is called.
     */
    private int avgHeartrate = 0;
    private int heartrate = 0;
    private int maxHeartrate = 0;
    private int cadence = -1;
    private int avgCadence = -1;
    /**
     * The tiles are read from the stored tile keys at indices 0 to 3, in the order main, bottom
     * left, bottom middle, bottom right. They are assigned only here and have no setters, so a
     * later change to the stored tiles shows only in instances created after it.
     */
    private TileHelper.Tile mainTile = DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[0]);
    private TileHelper.Tile bottomLeftTile = DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[1]);
    private TileHelper.Tile bottomMiddleTile = DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[2]);
    private TileHelper.Tile bottomRightTile = DashboardTileHelper.getStoredTile(DashboardTileHelper.currentTileKeys[3]);

    /**
     * The summary's averages also fill the current-value fields: getPace returns the same value as
     * getAvgPace, getSpeed the same as getAvgSpeed, and getHeartrate the same as getAvgHeartrate.
     * Elevation, the cadence fields, wheelCircumference and crankRevolutions are not set, and
     * isLiveSession stays false.
     */
    public static RemoteControlSessionData from(SessionSummary summary) {
        RemoteControlSessionData result = new RemoteControlSessionData();
        result.setCalories(summary.getCalories());
        result.setDistance(summary.getDistance());
        result.setDuration(summary.getDuration());
        result.setPace(summary.getAvgPace());
        result.setAvgPace(summary.getAvgPace());
        result.setSpeed(summary.getAvgSpeed());
        result.setAvgSpeed(summary.getAvgSpeed());
        result.setMaxSpeed(summary.getMaxSpeed());
        result.setElevationGain(summary.getElevationGain());
        result.setElevationLoss(summary.getElevationLoss());
        result.setAvgHeartrate(summary.getAvgHeartRate());
        result.setHeartrate(summary.getAvgHeartRate());
        result.setMaxHeartrate(summary.getMaxHeartRate());
        result.setTemperature(summary.getAdditionalInfoTemperature());
        // Both unit flags come from the user settings at the moment of the call. The same summary
        // therefore gives different isMetric or isCelsius values if the settings change between
        // two calls.
        result.setMetric(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
        result.setCelsius(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isCelsius());
        result.setSportType(summary.getSportType());
        return result;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return this.distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getPace() {
        return this.pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public int getHeartrate() {
        return this.heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getCalories() {
        return this.calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public boolean isMetric() {
        return this.isMetric;
    }

    public void setMetric(boolean isMetric) {
        this.isMetric = isMetric;
    }

    public float getAvgPace() {
        return this.avgPace;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public float getAvgSpeed() {
        return this.avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getElevation() {
        return this.elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public float getElevationGain() {
        return this.elevationGain;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public float getElevationLoss() {
        return this.elevationLoss;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public int getAvgHeartrate() {
        return this.avgHeartrate;
    }

    public void setAvgHeartrate(int avgHeartrate) {
        this.avgHeartrate = avgHeartrate;
    }

    public float getMaxSpeed() {
        return this.maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMaxHeartrate() {
        return this.maxHeartrate;
    }

    public void setMaxHeartrate(int maxHeartrate) {
        this.maxHeartrate = maxHeartrate;
    }

    /**
     * This is false for any instance built by from, and only setLiveSession changes it.
     */
    public boolean isLiveSession() {
        return this.isLiveSession;
    }

    public void setLiveSession(boolean isLiveSession) {
        this.isLiveSession = isLiveSession;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public boolean isCelsius() {
        return this.isCelsius;
    }

    public void setCelsius(boolean isCelsius) {
        this.isCelsius = isCelsius;
    }

    public int getSportType() {
        return this.sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getCadence() {
        return this.cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getAvgCadence() {
        return this.avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getMaxCadence() {
        return this.maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getWheelCircumference() {
        return this.wheelCircumference;
    }

    public void setWheelCircumference(int wheelCircumference) {
        this.wheelCircumference = wheelCircumference;
    }

    public int getCrankRevolutions() {
        return this.crankRevolutions;
    }

    public void setCrankRevolutions(int crankRevolutions) {
        this.crankRevolutions = crankRevolutions;
    }

    public TileHelper.Tile getMainTile() {
        return this.mainTile;
    }

    public TileHelper.Tile getBottomLeftTile() {
        return this.bottomLeftTile;
    }

    public TileHelper.Tile getBottomMiddleTile() {
        return this.bottomMiddleTile;
    }

    public TileHelper.Tile getBottomRightTile() {
        return this.bottomRightTile;
    }

    /**
     * Used for logging. The cadence fields, wheelCircumference and crankRevolutions are not part
     * of the output.
     */
    @Override
    public String toString() {
        return "RemoteControlSessionData{avgHeartrate=" + this.avgHeartrate + ", avgPace=" + this.avgPace + ", avgSpeed=" + this.avgSpeed + ", calories=" + this.calories + ", duration=" + this.duration + ", distance=" + this.distance + ", elevation=" + this.elevation + ", elevationGain=" + this.elevationGain + ", elevationLoss=" + this.elevationLoss + ", heartrate=" + this.heartrate + ", isMetric=" + this.isMetric + ", isCelsius=" + this.isCelsius + ", maxHeartrate=" + this.maxHeartrate + ", maxSpeed=" + this.maxSpeed + ", pace=" + this.pace + ", speed=" + this.speed + ", isLiveSession=" + this.isLiveSession + ", temperature=" + this.temperature + ", sportType=" + this.sportType + ", mainTile=" + this.mainTile + ", bottomLeftTile=" + this.bottomLeftTile + ", bottomMiddleTile=" + this.bottomMiddleTile + ", bottomRightTile=" + this.bottomRightTile + '}';
    }
}
