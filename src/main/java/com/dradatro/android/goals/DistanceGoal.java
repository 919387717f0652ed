/*
 * Tracks progress toward a distance target taken from the session view model. init subscribes an
 * observer to the session distance and precomputes the quarter, half and three-quarter marks.
 * Every distance change goes through the overridable onDistanceChanged, and onSessionCompleted
 * unsubscribes the observer.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.system.SessionCompletedEvent;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;

/**
 * Implements the calculation for the pre-goal "Distance".
 */
public class DistanceGoal extends GoalTracker {
    protected long currentDistance;
    protected double threeQuarterMark;
    protected double halfMark;
    protected double quarterMark;

    private Observer distanceObserver;

    public DistanceGoal(Context context) {
        super(context);
    }

    @Override
    public void init() {
        distanceObserver = new Observer() {
            @Override
            public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
                onDistanceChanged();
            }
        };

        goalValue = sessionViewModel.workoutSubTypeData1.get().longValue();

        sessionViewModel.distance.subscribe(distanceObserver);

        // For a 5000 target the marks are 1250, 2500 and 3750; DistanceTimeGoal compares
        // currentDistance against them.
        this.quarterMark = (double)goalValue * 0.25;
        this.halfMark = (double)goalValue * 0.5;
        this.threeQuarterMark = (double)goalValue * 0.75;
        subType = WorkoutType.SubType.distance;
    }

    @Override
    public void onSessionCompleted(SessionCompletedEvent event) {
        super.onSessionCompleted(event);
        sessionViewModel.distance.unsubscribe(distanceObserver);
    }

    protected void onDistanceChanged() {
        // Rounded to a whole value, then turned into a truncated percentage: 1249.6 rounds to
        // 1250, and 1250 * 100 / 5000 gives 25.
        currentDistance = Math.round(sessionViewModel.distance.get());

        int complete = (int)(currentDistance * 100L / goalValue);
        setProgress(complete);
        setWorkoutId(currentDistance);
    }
}
