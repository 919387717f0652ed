/*
 * Unrolls workout intervals grouped into repeated blocks. Each run of consecutive intervals
 * sharing the first one's groupNumber is copied into the result groupRepeatCount times, with the
 * count taken from the run's first interval; a count of 0 drops the run. Example: A and B in group
 * 1 with count 3, then C alone with count 1, gives A,B,A,B,A,B,C.
 */
package com.dradatro.android.util;

import com.dradatro.android.data.WorkoutInterval;

import java.util.ArrayList;
import java.util.List;

public final class WorkoutIntervalExpander {
    public static List<WorkoutInterval> expandIntervals(List<WorkoutInterval> intervalList) {
        ArrayList expanded = new ArrayList();
        int i = 0;
        while (i < intervalList.size()) {
            WorkoutInterval workoutInterval = intervalList.get(i);
            ArrayList group = new ArrayList();
            // collect consecutive intervals that share the same group number
            while (true) {
                group.add(intervalList.get(i));
                if (intervalList.size() <= i + 1 || intervalList.get(i + 1).groupNumber != workoutInterval.groupNumber) {
                    break;
                }
                if (i >= intervalList.size()) {
                    i++;
                    break;
                }
                i++;
                continue;
            }
            for (int j = 0; j < workoutInterval.groupRepeatCount; j++) {
                expanded.addAll(group);
            }
            i++;
        }
        return expanded;
    }
}
