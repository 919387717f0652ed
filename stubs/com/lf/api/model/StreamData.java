// Stand-in for the Life Fitness SDK: one workout stream sample of the console (values as the
// console sends them).
package com.lf.api.model;

public class StreamData {
    private double elapsedSeconds;
    private double targetSeconds;
    private double accumulatedCalories;
    private double targetCalories;
    private double accumulatedDistance;
    private double targetDistance;
    private double accumulatedDistanceClimbed;
    private double targetDistanceClimbed;
    private double currentSpeedRpm;
    private double currentSpeed;
    private double targetSpeed;
    private double currentIncline;
    private double targetIncline;
    private double currentHeartRate;
    private double targetHeartRate;
    private double currentResistance;
    private double currentLevel;
    private int workoutState;
    private int elapsedHeartRateZone;
    private int targetHeartRateZone;

    public double getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(double elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

    public double getTargetSeconds() {
        return targetSeconds;
    }

    public void setTargetSeconds(double targetSeconds) {
        this.targetSeconds = targetSeconds;
    }

    public double getAccumulatedCalories() {
        return accumulatedCalories;
    }

    public void setAccumulatedCalories(double accumulatedCalories) {
        this.accumulatedCalories = accumulatedCalories;
    }

    public double getTargetCalories() {
        return targetCalories;
    }

    public void setTargetCalories(double targetCalories) {
        this.targetCalories = targetCalories;
    }

    public double getAccumulatedDistance() {
        return accumulatedDistance;
    }

    public void setAccumulatedDistance(double accumulatedDistance) {
        this.accumulatedDistance = accumulatedDistance;
    }

    public double getTargetDistance() {
        return targetDistance;
    }

    public void setTargetDistance(double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public double getAccumulatedDistanceClimbed() {
        return accumulatedDistanceClimbed;
    }

    public void setAccumulatedDistanceClimbed(double accumulatedDistanceClimbed) {
        this.accumulatedDistanceClimbed = accumulatedDistanceClimbed;
    }

    public double getTargetDistanceClimbed() {
        return targetDistanceClimbed;
    }

    public void setTargetDistanceClimbed(double targetDistanceClimbed) {
        this.targetDistanceClimbed = targetDistanceClimbed;
    }

    public double getCurrentSpeedRpm() {
        return currentSpeedRpm;
    }

    public void setCurrentSpeedRpm(double currentSpeedRpm) {
        this.currentSpeedRpm = currentSpeedRpm;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public double getTargetSpeed() {
        return targetSpeed;
    }

    public void setTargetSpeed(double targetSpeed) {
        this.targetSpeed = targetSpeed;
    }

    public double getCurrentIncline() {
        return currentIncline;
    }

    public void setCurrentIncline(double currentIncline) {
        this.currentIncline = currentIncline;
    }

    public double getTargetIncline() {
        return targetIncline;
    }

    public void setTargetIncline(double targetIncline) {
        this.targetIncline = targetIncline;
    }

    public double getCurrentHeartRate() {
        return currentHeartRate;
    }

    public void setCurrentHeartRate(double currentHeartRate) {
        this.currentHeartRate = currentHeartRate;
    }

    public double getTargetHeartRate() {
        return targetHeartRate;
    }

    public void setTargetHeartRate(double targetHeartRate) {
        this.targetHeartRate = targetHeartRate;
    }

    public double getCurrentResistance() {
        return currentResistance;
    }

    public void setCurrentResistance(double currentResistance) {
        this.currentResistance = currentResistance;
    }

    public double getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(double currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getWorkoutState() {
        return workoutState;
    }

    public void setWorkoutState(int workoutState) {
        this.workoutState = workoutState;
    }

    public int getElapsedHeartRateZone() {
        return elapsedHeartRateZone;
    }

    public void setElapsedHeartRateZone(int elapsedHeartRateZone) {
        this.elapsedHeartRateZone = elapsedHeartRateZone;
    }

    public int getTargetHeartRateZone() {
        return targetHeartRateZone;
    }

    public void setTargetHeartRateZone(int targetHeartRateZone) {
        this.targetHeartRateZone = targetHeartRateZone;
    }

    @Override
    public String toString() {
        return "StreamData [elapsedSeconds=" + elapsedSeconds + ", accumulatedDistance=" + accumulatedDistance + ", currentSpeed=" + currentSpeed
                + ", currentHeartRate=" + currentHeartRate + ", accumulatedCalories=" + accumulatedCalories + ", workoutState=" + workoutState + "]";
    }
}
