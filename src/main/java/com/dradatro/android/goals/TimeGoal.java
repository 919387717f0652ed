/*
 * Tracks a time goal: init reads the goal from workoutSubTypeData1, and each tick reports elapsed
 * duration as a percentage of it.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.sensor.SessionTimeEvent;

public final class TimeGoal extends GoalTracker
{
	public TimeGoal(Context context)
	{
		super(context);
	}

	@Override
	public final void init()
	{
		goalValue = this.sessionViewModel.workoutSubTypeData1.get().longValue();
		subType = WorkoutType.SubType.time;
	}

	@Override
	public final void onSessionTimeChanged(SessionTimeEvent event)
	{
		long duration = event.getDuration();
		// init must run before the first tick, because goalValue is the divisor. For example, goal
		// 600000 with duration 300000 gives 50.
		setProgress((int) ((duration * 100) / goalValue));
		setWorkoutId(duration);
		super.onSessionTimeChanged(event);
	}
}
