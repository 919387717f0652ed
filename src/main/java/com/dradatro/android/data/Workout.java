package com.dradatro.android.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An interval workout: its intervals, run in order, and how often the list repeats (-1: without
 * end). Default workouts come with the app and can't be edited.
 */
public class Workout {
    public int id;
    public String name;
    public boolean isDefault;
    public int repeatCount;
    public List<WorkoutInterval> intervals = new ArrayList<WorkoutInterval>();
}
