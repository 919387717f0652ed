/*
 * Describes one workout setup: a Type and a SubType, each with a fixed integer code, plus two
 * numeric goal values whose meaning depends on the subtype. The formatting code treats distances
 * as metres, times and paces as milliseconds, and calories as a count. getWorkoutString picks the
 * display text: a plain type label, the goal sentence built by getStringForDialog, or an indoor
 * label. The private formatters share getTimeString. getDifficulty maps the goal values linearly
 * onto 0–100, with shapeDifficulty clamping the score and reverseDifficulty flipping it. Most
 * unit-dependent paths read the global ViewModel user setting rather than the isMetric field.
 */
package com.dradatro.android.data;

import android.content.Context;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.WorkoutResourceMapper;

import gueei.binding.Utility;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class WorkoutType
{
    /**
     * Workout kinds whose integer codes start at 1 and differ from the ordinals. getType(code)
     * reverses getCode and returns null for a code with no constant, such as 0.
     */
    public enum Type {
        BasicWorkout(2),
        WorkoutWithGoal(1),
        ManualEntry(3),
        @Deprecated
        GhostMode(4),
        @Deprecated
        Route(5),
        Indoor(6),
        Interval(7),
        @Deprecated
        StoryRun(8),
        TrainingPlan(9);

        private int code = -1;

        private static final Map<Integer, Type> lookup = new HashMap<Integer, Type>();
        static {
            // Fills the map once, when the enum class initializes and all constants already exist.
            // Every code is distinct, so no entry overwrites another.
            for (Type type : EnumSet.allOf(Type.class)) {
                lookup.put(type.getCode(), type);
            }
        }

        private Type(int code) { this.code = code; }
        public static Type getType(int code) { return lookup.get(code); }
        public final int getCode() { return this.code; }
    }

    /**
     * Goal kinds with codes starting at 0. They are looked up like Type codes, and an unknown code
     * gives null.
     */
    public enum SubType {
        distanceTime(0),
        pace(1),
        distance(2),
        time(3),
        calories(4),
        //only used within indoor workouts
        LifeFitness(5),
        GhostRun(6),
        Speed(7);

        private int code = -1;

        private static final Map<Integer, SubType> lookup = new HashMap<Integer, SubType>();
        static {
            for (SubType type : EnumSet.allOf(SubType.class)) {
                lookup.put(type.getCode(), type);
            }
        }

        private SubType(int code) { this.code = code; }
        public static SubType getSubType(int code) { return lookup.get(code); }
        public final int getCode() { return this.code; }
    }
    /**
     * subTypeData1 and subTypeData2 only have meaning together with subType. For distanceTime,
     * data1 holds metres and data2 milliseconds. For pace, data2 holds milliseconds per kilometre.
     * For time, data1 holds milliseconds.
     */
    private Type workoutType;
    private SubType subType;
    private float subTypeData1;
    private int subTypeData2;
    private String description;
    /**
     * Among the formatters, only getSubType2DataFormatted reads this flag;
     * getSubType1DataFormatted and getStringForDialog query the global user setting instead.
     */
    private boolean isMetric;
    private boolean isDefaultWorkout = false;

    /**
     * Stays -1 until setDbId assigns a value.
     */
    private int dbId = -1;

    //difficulty thresholds for the given subtypes
    private static final int THRESHOLD_DIFFICULTY_DISTANCE_EASY = 3000;
    private static final int THRESHOLD_DIFFICULTY_DISTANCE_HARD = 9000;
    /**
     * Time thresholds in milliseconds: 7200000 is 120 min and 600000 is 10 min. EASY is larger
     * than HARD, so the span in getDifficulty is negative and the result is reversed afterwards.
     */
    private static final int THRESHOLD_DIFFICULTY_TIME_EASY = 7200000;
    private static final int THRESHOLD_DIFFICULTY_TIME_HARD = 600000;
    private static final int THRESHOLD_DIFFICULTY_CALORIES_EASY = 200;
    private static final int THRESHOLD_DIFFICULTY_CALORIES_HARD = 1000;
    /**
     * Pace thresholds in milliseconds per kilometre: 480000 is 8 min/km and 240000 is 4 min/km.
     * The negative span makes faster paces score higher.
     */
    private static final int THRESHOLD_DIFFICULTY_PACE_EASY = 480000;
    private static final int THRESHOLD_DIFFICULTY_PACE_HARD = 240000;

    /**
     * Sets only the subtype, leaving the type and description null, both data values 0 and
     * isMetric false.
     */
    public WorkoutType(SubType subType)
    {
        this.subType = subType;
    }

    public WorkoutType(Type workoutType, SubType subType, float subTypeData1, int subTypeData2, String description, boolean isMetric)
    {
        this.workoutType = workoutType;
        this.subType = subType;
        this.subTypeData1 = subTypeData1;
        this.subTypeData2 = subTypeData2;
        this.description = description;
        this.isMetric = isMetric;
    }

    /**
     * Reads the unit flag from the global user settings, so the ViewModel singleton and its
     * settings must be available when this runs.
     */
    public WorkoutType()
    {
        this(null, null, 0, 0, "", ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric());
    }

    /**
     * Only the three named types have their own resource; every other type falls back to
     * basic_workout. A null argument makes the switch throw NullPointerException.
     */
    public static int getStringResourceId(Type workoutType)
    {
        switch (workoutType)
        {
            case BasicWorkout:
            {
                return R.string.basic_workout;
            }
            case WorkoutWithGoal:
            {
                return R.string.goal_workout;
            }
            case Interval:
            {
                return R.string.interval;
            }
        }
        return R.string.basic_workout;
    }

    /**
     * Types without a case, such as GhostMode, Route and StoryRun, give an empty string. Indoor
     * delegates to the subtype label.
     */
    public String getWorkoutTypeString(Context context)
    {
        if (workoutType == null)
            return "";

        switch (workoutType)
        {
            case BasicWorkout:
            {
                return context.getString(R.string.basic_workout);
            }
            case WorkoutWithGoal:
            {
                return context.getString(R.string.goal);
            }
            case Interval:
            {
                return context.getString(R.string.interval);
            }
            case ManualEntry:
            {
                return context.getString(R.string.manual_entry);
            }
            case TrainingPlan:
            {
                return context.getString(R.string.training_plan);
            }
            case Indoor:
            {
                return getIndoorTypeString(context);
            }
            default:
                return "";
        }
    }

    /**
     * Goal workouts get the full goal sentence, Indoor gets its subtype label, and the remaining
     * listed types get the plain type label, which is empty for GhostMode. A null context returns
     * an empty string before any resource lookup.
     */
    public String getWorkoutString(Context context)
    {
        if (workoutType == null || context == null)
            return "";

        switch (workoutType)
        {
            case Interval:
            case BasicWorkout:
            case ManualEntry:
            case GhostMode:
                return getWorkoutTypeString(context);
            case WorkoutWithGoal:
                return getStringForDialog(context);
            case TrainingPlan:
                return getWorkoutTypeString(context);
            case Indoor:
                return getIndoorTypeString(context);
            default:
                return "";
        }
    }

    /**
     * Only LifeFitness has an indoor label; any other subtype, or none, yields an empty string.
     */
    private String getIndoorTypeString(Context context)
    {
        if (subType == null)
            return "";

        switch (subType)
        {
            case LifeFitness:
            {
                return context.getString(R.string.life_fitness);
            }
            default:
                return "";
        }
    }

    /**
     * A pace goal shows only the formatted pace. Otherwise, when both values are positive they are
     * joined with " | "; a positive data1 alone is shown by itself; and anything else falls back
     * to the generic subtype name.
     */
    private String getWorkoutWithGoalString(Context context)
    {
        if (workoutType == null)
            return "";

        if (subType == SubType.pace)
        {
            return getSubType2DataFormatted(context);
        }
        if (subTypeData1 > 0 && subTypeData2 > 0)
        {
            return getSubType1DataFormatted(context) + " | " + getSubType2DataFormatted(context);
        }
        if (subTypeData1 > 0)
        {
            return getSubType1DataFormatted(context);
        }
        if (subTypeData1 > 0 || subTypeData2 > 0)
        {
            return getWorkoutSubTypeString(context);
        }

        return getWorkoutSubTypeString(context);
    }

    /**
     * Formats subTypeData1 according to the subtype, truncating the float to int for calories,
     * pace and time.
     */
    private String getSubType1DataFormatted(Context context)
    {
        if (subType == null)
        {
            return "";
        }
        switch (subType)
        {
            case calories:
            {
                return String.valueOf((int) subTypeData1) + " " + context.getString(com.dradatro.android.remoteControl.R.string.calories_short);
            }
            case pace:
            {
                return getTimeString((int) subTypeData1, false);
            }
            case distance:
            case distanceTime:
            {
                boolean isMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
                String meterShort = isMetric ? context.getString(com.dradatro.android.remoteControl.R.string.meter_short) : context.getString(com.dradatro.android.remoteControl.R.string.feet_short);

                // Values under 1000 print the raw float with the short metre or foot unit, e.g.
                // 500 shows as "500.0". Larger values are truncated to whole kilometres (5500
                // gives 5) or divided by AppConstants.defaultScale for the mile unit.
                if (subTypeData1 < 1000) {
                    return String.valueOf(subTypeData1) + " " + meterShort;
                }
                else {
                    String kmShort = isMetric ? context.getString(com.dradatro.android.remoteControl.R.string.km_short) : context.getString(com.dradatro.android.remoteControl.R.string.miles_short);
                    return String.valueOf((isMetric ? (int)(subTypeData1 / 1000f) : (int)(subTypeData1 / AppConstants.defaultScale)))
                            + " " + kmShort;
                }
            }
            case time:
            {
                return getTimeString((int) subTypeData1, true);
            }
            default:
            {
                return "";
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives "01:02:05".
     * Without the long form and with zero hours, 125000 gives "02:05"; a duration of an hour or
     * more always uses the long form.
     */
    private String getTimeString(int duration, boolean use24hFormat)
    {
        int seconds = duration / 1000;
        int mins = (seconds / 60) % 60;
        int hours = seconds / 3600;

        seconds %= 60;

        if (use24hFormat || hours != 0)
        {
            return String.format("%02d:%02d:%02d", hours, mins, seconds);
        }
        else
        {
            return String.format("%02d:%02d", mins, seconds);
        }
    }

    /**
     * Formats subTypeData2 as a time string. A null or unlisted subtype gives an empty string.
     */
    private String getSubType2DataFormatted(Context context)
    {
        if (subType == null)
            return "";
        switch (subType)
        {
            case calories:
            case distance:
            case pace:
            {
                if (isMetric)
                {
                    return getTimeString(subTypeData2, false);
                }
                else
                {
                    // Multiplies by 1.609344 (kilometres per mile) to turn milliseconds per
                    // kilometre into milliseconds per mile, rounding up. For example, 300000
                    // becomes 482804, shown as "08:02".
                    return getTimeString((int) Math.ceil(subTypeData2 * 1.609344f), false);
                }
            }
            // distanceTime stores a total duration here, so it always uses the hh:mm:ss form.
            case distanceTime:
            {
                return getTimeString(subTypeData2, true);
            }
            default:
            {
                return "";
            }
        }
    }

    /**
     * LifeFitness, GhostRun and Speed have no case and return null. A null subType makes the
     * switch throw NullPointerException.
     */
    public String getWorkoutSubTypeString(Context context)
    {
        String subTypeString = null;

        switch (subType)
        {
            case calories:
            {
                subTypeString = context.getString(R.string.calories);
                break;
            }
            case distance:
            {
                subTypeString = context.getString(R.string.distance);
                break;
            }
            case distanceTime:
            {
                subTypeString = context.getString(R.string.distance_and_time);
                break;
            }
            case pace:
            {
                subTypeString = context.getString(R.string.pace);
                break;
            }
            case time:
            {
                subTypeString = context.getString(R.string.time);
                break;
            }
        }

        return subTypeString;
    }

    public Type getWorkoutType()
    {
        return workoutType;
    }

    public void setWorkoutType(Type workoutType)
    {
        this.workoutType = workoutType;
    }

    public SubType getSubType()
    {
        return subType;
    }

    public void setSubType(SubType subType)
    {
        this.subType = subType;
    }

    public float getSubTypeData1()
    {
        return subTypeData1;
    }

    public void setSubTypeData1(float subTypeData1)
    {
        this.subTypeData1 = subTypeData1;
    }

    public int getSubTypeData2()
    {
        return subTypeData2;
    }

    public void setSubTypeData2(int subTypeData2)
    {
        this.subTypeData2 = subTypeData2;
    }

    public String getDescription()
    {
        // Never returns null, unlike getDescriptionFormatted.
        return (description == null) ? "" : description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Treats the description as the name of a string resource, resolved through
     * Utility.resolveResourceId, and returns that resource's text. A null or empty description
     * returns null without a lookup.
     */
    public String getDescriptionFormatted(Context context)
    {
        if (description == null || description.equals(""))
        {
            return null;
        }
        String descriptionFormatted = null;

        int descriptionResourceId = Utility.resolveResourceId(this.description, context, "string");
        String string = context.getString(descriptionResourceId);
        if (string != null)
        {
            descriptionFormatted = string;
        }
        return descriptionFormatted;
    }

    @Override
    public String toString()
    {
        // A null type or subtype prints an empty name and empty code, as in "workoutType: ()".
        return "workoutType: " + ((workoutType != null) ? workoutType.name() : "") + "(" + ((workoutType != null) ? workoutType.getCode() : "") + ")" +
                ", subType: " + ((subType != null) ? subType.name() : "") + "(" + ((subType != null) ? subType.getCode() : "") + ")" +
                ", data1: " + subTypeData1 + ", data2: " + subTypeData2;
    }


    /**
     * Builds the goal sentence from a format array chosen by the global unit setting. Index 0
     * serves distanceTime, 1 pace, 2 distance, 3 time and 4 calories; 5 and 6 serve the special
     * distance cases below. Non-goal types return getWorkoutString, which only calls back here for
     * WorkoutWithGoal, so the two methods do not recurse.
     */
    public String getStringForDialog(Context context)
    {
        String dialogText = "";
        String[] resources;
        // Only goal workouts use the format arrays. The array and the distance conversions below
        // both follow the global user setting.
        if (workoutType != WorkoutType.Type.WorkoutWithGoal)
        {
            return getWorkoutString(context);
        }
        else
        {
            if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric())
                resources = context.getResources().getStringArray(R.array.workout_format_strings_metric);
            else
                resources = context.getResources().getStringArray(R.array.workout_format_strings_imperial);
        }

        // subType must be non-null here, because a switch on null throws NullPointerException.
        // Subtypes without a case leave the text empty.
        switch (subType)
        {
            case calories:
            {
                dialogText = String.format(resources[4], (int) subTypeData1);
                break;
            }
            case distance:
            {
                String text = resources[2];

                if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric())
                {
                    dialogText = String.format(text, (subTypeData1 / 1000f));
                } else
                {
                    // 1609.344 is metres per mile, so 8046.72 m formats as about 5.
                    dialogText = String.format(text, (subTypeData1 / 1609.344f));
                }
                break;
            }
            case distanceTime:
            {
                String text = resources[0];
                float distanceInUnit;

                if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric())
                {
                    distanceInUnit = subTypeData1 / 1000f;
                } else
                {
                    // Imperial goals of exactly 5000 m or 10000 m keep kilometres and switch to
                    // format resources[5], so they show 5 or 10 rather than a fractional mile
                    // value.
                    if (subTypeData1 == 5000)
                    {
                        distanceInUnit = subTypeData1 / 1000f;
                        text = resources[5];
                    } else if (subTypeData1 == 10000)
                    {
                        distanceInUnit = subTypeData1 / 1000f;
                        text = resources[5];
                    } else
                    {
                        distanceInUnit = subTypeData1 / 1609.344f;
                    }
                }
                // Truncates to whole minutes; 1950000 ms gives 32.
                int minutes = subTypeData2 / 60000;

                dialogText = String.format(text, distanceInUnit, minutes);
                break;
            }

            case pace:
            {
                int pace = subTypeData2;
                // A pace of 330000 ms per kilometre splits into 5 minutes and 30 seconds.
                int minutes = pace / 60000;
                int seconds = (pace % 60000) / 1000;
                String text = resources[1];

                dialogText = String.format(text, minutes, seconds);
                break;
            }
            case time:
            {
                String text = resources[3];
                // The cast applies to the remainder before the division, so 5400000 ms gives hour
                // 1 and minutes 30.
                int hour = (int) (subTypeData1 / 3600000);
                int minutes = (int) (subTypeData1 % 3600000) / 60000;

                dialogText = String.format(text, hour, minutes);
                break;
            }
            case GhostRun:
            {
                String text;
                float distance;

                // Metric uses format index 5 and imperial index 6. The target time in data2 is
                // formatted by WorkoutResourceMapper.formatTime.
                if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric())
                {
                    text = resources[5];
                    distance = subTypeData1 / 1000f;
                } else
                {
                    text = resources[6];
                    distance = subTypeData1 / 1609.344f;
                }

                dialogText = String.format(text, distance, WorkoutResourceMapper.formatTime((long) subTypeData2));
                break;
            }
            case Speed:
            {
                // Metres divided by seconds gives metres per second, and 3.6 converts that to
                // km/h. For example, 10000 m in 1800000 ms is about 5.56 m/s, passed on as about
                // 20.
                float speed = subTypeData1 / (subTypeData2 / 1000f);
                dialogText = WorkoutResourceMapper.formatSpeedValue(speed * 3.6f, false) + " " + WorkoutResourceMapper.getSpeedUnit(context);
            }
            default:
            {
                break;
            }
        }
        return dialogText;
    }

    public int getDbId()
    {
        return dbId;
    }

    public void setDbId(int dbId)
    {
        this.dbId = dbId;
    }

    public boolean isDefaultWorkout()
    {
        return isDefaultWorkout;
    }

    public void setDefaultWorkout(boolean defaultWorkout)
    {
        isDefaultWorkout = defaultWorkout;
    }

    public boolean isMetric()
    {
        return isMetric;
    }

    public void setMetric(boolean metric)
    {
        isMetric = metric;
    }

    /**
     * Get the difficulty level of this workout<br>
     * Method assumes a linear scaling depending on the subtype:<br>
     * -distance+time and pace workouts:<br>
     * 0 difficulty: 8min/km or slower<br>
     * 100 difficulty: 4min/km or faster<br>
     * -distance workout:<br>
     * 0 difficulty: 3km or less<br>
     * 100 difficulty: 9km or more<br>
     * -time workout:<br>
     * 0 difficulty: 10min or less<br>
     * 100 difficulty: 120min or more<br>
     * -calories workout:<br>
     * 0 difficulty: 200cal or less<br>
     * 100 difficulty: 1000cal or more<br>
     * 
     * @return the difficulty of this workout as value between 0 and 100
     */
    public int getDifficulty()
    {
        int percentage;

        // subType must be non-null; subtypes without a case score 0.
        switch (subType)
        {
            case distance:
                // For 6000 m: 100 - (3000/6000)*100 = 50, clamped, then reversed to 50. For 9000
                // m: 0, reversed to 100.
                percentage = reverseDifficulty(shapeDifficulty((int) (100f - (((subTypeData1 - THRESHOLD_DIFFICULTY_DISTANCE_EASY) / (THRESHOLD_DIFFICULTY_DISTANCE_HARD - THRESHOLD_DIFFICULTY_DISTANCE_EASY)) * 100f))));
                break;
            case time:
                // For 10 min (600000): (600000-7200000)/(-6600000)*100 = 100, reversed to 0. For
                // 120 min, the raw score is 0, reversed to 100.
                percentage = reverseDifficulty(shapeDifficulty((int) (((subTypeData1 - THRESHOLD_DIFFICULTY_TIME_EASY) / (THRESHOLD_DIFFICULTY_TIME_HARD - THRESHOLD_DIFFICULTY_TIME_EASY)) * 100f)));
                break;
            case calories:
                // For 600 calories: (600-200)/800*100 = 50.
                percentage = shapeDifficulty((int) (((subTypeData1 - THRESHOLD_DIFFICULTY_CALORIES_EASY) / (THRESHOLD_DIFFICULTY_CALORIES_HARD - THRESHOLD_DIFFICULTY_CALORIES_EASY)) * 100f));
                break;
            case pace:
                // For 360000 ms per km (6 min/km): (360000-480000)/(-240000)*100 = 50.
                percentage = shapeDifficulty((int) (((float) subTypeData2 - THRESHOLD_DIFFICULTY_PACE_EASY) / (THRESHOLD_DIFFICULTY_PACE_HARD - THRESHOLD_DIFFICULTY_PACE_EASY) * 100f));
                break;
            // For 5000 m in 1800000 ms: 1800000/5000*1000 = 360000 ms per km, which scores 50 like
            // the pace example.
            case distanceTime:
                // pace in milliseconds per km, scaled with the pace thresholds
                percentage = shapeDifficulty((int) ((((subTypeData2 / subTypeData1) * 1000f) - THRESHOLD_DIFFICULTY_PACE_EASY) / (THRESHOLD_DIFFICULTY_PACE_HARD - THRESHOLD_DIFFICULTY_PACE_EASY) * 100f));
                break;
            default:
                percentage = 0;
                break;
        }

        return percentage;
    }

    /**
     * Mirrors a score within 0–100; 30 becomes 70.
     */
    private int reverseDifficulty(int percentage)
    {
        return 100 - percentage;
    }

    /**
     * make sure percentage values are in range 0-100
     */
    private int shapeDifficulty(int percentage)
    {
        // Runs before reverseDifficulty, so the reversed result also stays within 0–100.
        if (percentage < 0) {
            percentage = 0;
        } else if (percentage > 100) {
            percentage = 100;
        }

        return percentage;
    }
}
