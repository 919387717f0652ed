package com.dradatro.android.data;

/**
 * A limit an interval sets (e.g. a pace or heart rate band from min to max) of the given type.
 */
public class WorkoutIntervalConstraint {
    public int type;
    public float min;
    public float max;
}
