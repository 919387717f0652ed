/*
 * Carries one snapshot of a distance/time goal's progress to whoever receives it: current and
 * total distance, optimal progress, current time, goal state and total time. Each value is set in
 * the constructor. Only the total time can be replaced afterwards, through its setter.
 */
package com.dradatro.android.events.bolt;

import com.dradatro.android.goals.DistanceTimeGoal;

public class DistanceTimeGoalStateChangedEvent {
    private final float currentDistance;
    private final float totalDistance;
    private final float optimalProgress;
    private final long currentTime;
    private final DistanceTimeGoal.GoalState distanceTimeGoalState;
    /**
     * Unlike the other fields this one is not final, so setTotalTime can overwrite the value given
     * to the constructor after the event has been built.
     */
    private long totalTime;

    public DistanceTimeGoalStateChangedEvent(float currentDistance, float totalDistance, float optimalProgress, long currentTime, DistanceTimeGoal.GoalState distanceTimeGoalState, long totalTime) {
        this.currentDistance = currentDistance;
        this.totalDistance = totalDistance;
        this.optimalProgress = optimalProgress;
        this.currentTime = currentTime;
        this.distanceTimeGoalState = distanceTimeGoalState;
        this.totalTime = totalTime;
    }

    public float getCurrentDistance() {
        return currentDistance;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public float getOptimalProgress() {
        return optimalProgress;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public DistanceTimeGoal.GoalState getDistanceTimeGoalState() {
        return distanceTimeGoalState;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
