/*
 * Models one interval of a training-plan workout: its intensity code, whether it is measured by
 * distance or by duration, its value, and its grouping and repeat data. fromServerObject builds an
 * instance from a server TrainingInterval, preferring duration over distance and mapping the
 * intensity name through setIntervalByString. The short and ultra-short checks and
 * getIntensityColor then interpret the stored codes. Instances are Serializable.
 */
package com.dradatro.android.data;

import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingInterval;

import com.dradatro.android.mountainbike.lite.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkoutInterval implements Serializable {
    public int id;
    public int sortOrder;
    public int groupNumber;
    public int intensity;
    /**
     * 1 means value is a distance and 2 means a duration, as fromServerObject sets them; both
     * length checks return false for any other base.
     */
    public int base;
    public int value;
    public int secondaryValue;
    /**
     * Defaults to 1, and nothing in this class changes it.
     */
    public int type = 1;
    private String TAG = "WorkoutInterval";
    /**
     * Replaced by the server ids in fromServerObject; nothing in this class fills
     * workoutIntervalConstraints.
     */
    public List<Integer> workoutIntervalConstraintIds = new ArrayList<Integer>();
    public List<WorkoutIntervalConstraint> workoutIntervalConstraints = new ArrayList<WorkoutIntervalConstraint>();
    public int groupRepeatCount;
    public int workoutId;
    public int trainingPlanReferenceId;

    public int pagerId;

    public long workoutIntervalGlobalId;

    private static final int MIN_DISTANCE_FOR_ULTRA_SHORT_VFB = 200;
    private static final int MIN_DURATION_IN_SECONDS_FOR_ULTRA_SHORT_VFB = 120;

    public List<Integer> getWorkoutIntervalConstraintIds() {
        return workoutIntervalConstraintIds;
    }

    /**
     * Maps an intensity code to a color resource id. Warm-up and cool-down share one color, and
     * the -1 set for an unknown name falls to grey like any other unlisted code.
     */
    public static int getIntensityColor(final int intervalIntensity) {
        int color;
        switch (intervalIntensity) {
        case 0: // Slow
            color = R.color.intensity_slow;
            break;
        case 1: // Steady
            color = R.color.intensity_steady;
            break;
        case 2: // Fast
            color = R.color.intensity_fast;
            break;
        case 3: // Warm up
        case 4: // Cool down
            color = R.color.intensity_warmup_cooldown;
            break;
        case 5: // active break
            color = R.color.intensity_active_break;
            break;
        case 6: // Race distance
            color = R.color.intensity_race_distance;
            break;
        case 7: // Race duration
            color = R.color.intensity_race_duration;
            break;
        case 8: // Walk
            color = R.color.intensity_walk;
            break;
        case 9: // Comfortable pace running
            color = R.color.intensity_comfortable_pace_running;
            break;
        case 10: // Race simulation distance
            color = R.color.intensity_race_simulation_distance;
            break;
        default: // grey color for no or unknown intensity
            color = R.color.grey;
            break;
        }
        return color;
    }

    /**
     * @return true if interval has short distance (<=1km) or duration (<=5min)
     */
    public boolean isShortWorkOutInterval() {
        // A distance up to 1000 or a duration up to 300000 (5*60*1000) counts as short, so a
        // 900-long distance interval returns true and a 1200-long one false.
        switch (base) {
        case 1:
            if (value <= 1000) {
                return true;
            }
            break;
        case 2:
            if (value <= 5 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if interval has a distance or duration at or below the
     *         ultra short limits
     */
    public boolean isUltraShortWorkoutInterval() {
        // The ultra-short limits are 200 for distances and 120 for durations, each compared with
        // value directly.
        switch (base) {
        case 1:
            if (value <= MIN_DISTANCE_FOR_ULTRA_SHORT_VFB) {
                return true;
            }
            break;
        case 2:
            if (value <= MIN_DURATION_IN_SECONDS_FOR_ULTRA_SHORT_VFB) {
                return true;
            }
        }
        return false;
    }

    public void setIntervalByString(final String intervalString) {
        // The constant-first comparisons keep a null name from throwing; it falls through to -1
        // like any unknown string. The name medium maps to 1, the code labelled steady in
        // getIntensityColor.
        if ("slow".equals(intervalString)) {
            this.intensity = 0;
        } else if ("medium".equals(intervalString)) {
            this.intensity = 1;
        } else if ("fast".equals(intervalString)) {
            this.intensity = 2;
        } else if ("warm_up".equals(intervalString)) {
            this.intensity = 3;
        } else if ("cool_down".equals(intervalString)) {
            this.intensity = 4;
        } else if ("comfortable_pace_running".equals(intervalString)) {
            this.intensity = 9;
        } else if ("walk".equals(intervalString)) {
            this.intensity = 8;
        } else if ("active_break".equals(intervalString)) {
            this.intensity = 5;
        } else if ("race_simulation_distance".equals(intervalString)) {
            this.intensity = 10;
        } else if ("race_distance".equals(intervalString)) {
            this.intensity = 6;
        } else if ("race_duration".equals(intervalString)) {
            this.intensity = 7;
        } else {
            this.intensity = -1;
        }
    }

    /**
     * @param workoutId
     *            the id of the workout to which the interval belongs
     */
    public static WorkoutInterval fromServerObject(final TrainingInterval serverInterval, final int workoutId) {
        final WorkoutInterval interval = new WorkoutInterval();
        interval.id = serverInterval.getId();
        // A positive duration wins and sets base 2 even if a distance is also given; otherwise the
        // distance is used with base 1, even when it is zero.
        if (serverInterval.getDuration().intValue() > 0) {
            interval.value = serverInterval.getDuration().intValue();
            interval.base = 2;
        } else {
            interval.value = serverInterval.getDistance();
            interval.base = 1;
        }
        interval.setIntervalByString(serverInterval.getIntensityLevel());
        interval.sortOrder = serverInterval.getSortOrder();
        interval.groupNumber = serverInterval.getGroupNumber();
        interval.groupRepeatCount = serverInterval.getGroupRepeatCount();
        interval.workoutId = workoutId;
        // Replaces the empty default list with the list the server object returns.
        interval.workoutIntervalConstraintIds = serverInterval.getIntervalConstraintIds();
        return interval;
    }

    public boolean isWarmUp() {
        // 3 and 4 are the warm-up and cool-down codes that setIntervalByString assigns.
        return intensity == 3;
    }

    public boolean isCoolDown() {
        return intensity == 4;
    }
}
