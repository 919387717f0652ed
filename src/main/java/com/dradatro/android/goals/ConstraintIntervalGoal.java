/*
 * Works out the zone borders and target-pace reporting for an interval from its constraints. An
 * interval with exactly one constraint of type -1 or 0 gets that constraint's min and max as its
 * two borders. Every other case falls back to the parent's borders. Target-pace notifications are
 * passed on only when the current interval's first constraint has type 0.
 */
package com.dradatro.android.goals;

import android.content.Context;

import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.data.WorkoutIntervalConstraint;

import java.util.List;

public final class ConstraintIntervalGoal extends IntervalTracker
{
	public ConstraintIntervalGoal(Context context)
	{
		super(context);
	}

	@Override
	protected final float[] getZoneBorders(WorkoutInterval interval)
	{
		List<WorkoutIntervalConstraint> workoutIntervalConstraints = interval.workoutIntervalConstraints;
		if (workoutIntervalConstraints != null && workoutIntervalConstraints.size() != 0)
		{
			// With two or more constraints, no single min/max pair applies, so the parent decides.
			if (workoutIntervalConstraints.size() > 1)
				return super.getZoneBorders(interval);
			WorkoutIntervalConstraint constraint = workoutIntervalConstraints.get(0);
			switch (constraint.type)
			{
			default:
				return super.getZoneBorders(interval);

			case -1:
			case 0:
				return new float[] {
					constraint.min, constraint.max
				};
			}
		}else
		{
			return super.getZoneBorders(interval);
		}
	}

	@Override
	protected final void notifyTargetPace()
	{
		WorkoutInterval interval = currentInterval();
		// Type -1 still gets its own borders above, but only type 0 produces a spoken target-pace
		// update.
		if (interval != null && interval.workoutIntervalConstraints != null && interval.workoutIntervalConstraints.size() > 0 && interval.workoutIntervalConstraints.get(0).type == 0)
			super.notifyTargetPace();
	}
}
