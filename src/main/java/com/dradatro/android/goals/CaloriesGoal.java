/*
 * Turns the session's running calorie count into a percentage of a calorie target. init reads the
 * target from the session view model and subscribes an observer to the calorie value. Each change
 * then recomputes progress, and onSessionCompleted removes the observer after the inherited
 * completion handling.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.system.SessionCompletedEvent;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;

/**
 * Implements the calculation for the pre-goal "Calories".
 */
public final class CaloriesGoal extends GoalTracker {
    private Observer caloriesObserver;

    public CaloriesGoal(Context context) {
        super(context);
    }

    @Override
    public void init() {
        final CaloriesGoal goal = this;
        caloriesObserver = new Observer() {
            @Override
            public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
                int caloriesUntilNow = sessionViewModel.calories.get();

                // Truncated percentage: 150 calories of a 600 target gives 15000 / 600 = 25. The
                // division is done in long because goalValue is long, and a target of zero throws
                // ArithmeticException.
                int complete = (int)(caloriesUntilNow * 100 / goal.goalValue);
                setProgress(complete);
                setWorkoutId(caloriesUntilNow);
            }
        };

        goalValue = sessionViewModel.workoutSubTypeData1.get().longValue();

        sessionViewModel.calories.subscribe(caloriesObserver);
        this.subType = WorkoutType.SubType.calories;
    }

    @Override
    public void onSessionCompleted(SessionCompletedEvent event) {
        super.onSessionCompleted(event);
        sessionViewModel.calories.unsubscribe(caloriesObserver);
    }
}
