/*
 * Exposes four tables under URIs whose path is the same as the table name, and uses each path's
 * index in PATHS as its match code. The constructor registers the paths and fills the static
 * content URIs. getType and getTable both map a match code straight back through PATHS, so the
 * order of that array fixes the code, table and type of each path.
 */
package com.dradatro.android.contentProvider.trainingPlan;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content provider facade for training plans (shop and bought plans), their training days and
 * activities, and the user's interval workouts. Each URI path is also the name of its table.
 */
public class TrainingPlanFacade extends ContentProviderFacade {

    /**
     * The columns of a workout row; intervals are kept as JSON.
     */
    public static final class WorkoutTable {
        /**
         * These column names match the trainingWorkout create statement.
         */
        public static final String[] PROJECTION = new String[] { "_id", "name", "workout_type", "deleted_at", "is_default", "repeat_count",
                "intervals" };

        private WorkoutTable() {
        }
    }

    // the session database keeps its own "workout" table (goals of DatabaseHelper), so these are "trainingWorkout"
    private static final String[] PATHS = new String[] { "trainingPlan", "trainingDay", "trainingActivity", "trainingWorkout" };

    /**
     * Static but set in the constructor, so they are null until the first TrainingPlanFacade is
     * built and are reassigned by each new instance.
     */
    public static Uri CONTENT_URI_TRAINING_PLAN;
    public static Uri CONTENT_URI_TRAINING_PLAN_DAY;
    public static Uri CONTENT_URI_TRAINING_PLAN_ACTIVITY;
    public static Uri CONTENT_URI_TRAINING_PLAN_WORKOUT;

    public TrainingPlanFacade(Context context) {
        super(context);
        for (int i = 0; i < PATHS.length; i++) {
            // The code for each path is its index, from trainingPlan at 0 through trainingWorkout
            // at 3.
            addUri(PATHS[i], i);
        }
        String base = "content://" + getAuthority(context) + "/";
        CONTENT_URI_TRAINING_PLAN = Uri.parse(base + PATHS[0]);
        CONTENT_URI_TRAINING_PLAN_DAY = Uri.parse(base + PATHS[1]);
        CONTENT_URI_TRAINING_PLAN_ACTIVITY = Uri.parse(base + PATHS[2]);
        CONTENT_URI_TRAINING_PLAN_WORKOUT = Uri.parse(base + PATHS[3]);
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public String getName() {
        return "TrainingPlan";
    }

    @Override
    public String getAuthority(Context context) {
        return context.getPackageName() + ".contentProvider.SQLite";
    }

    @Override
    public List<String> getCreateTableStatements() {
        // trainingPlan and trainingWorkout use autoincrement, so SQLite never reuses their ids
        // after a deletion. trainingDay and trainingActivity use a plain integer primary key
        // instead.
        return Arrays.asList(
                "create table if not exists trainingPlan (_id integer primary key autoincrement, trainingPlanId integer, referenceId integer default 0, "
                        + "category text, name text, description text, author text, sportTypeId integer, imageUrl text, inAppPurchaseKey text, "
                        + "sumTrainingDays integer default 0, sumTrainingWeeks integer default 0, currentWeek integer default 0);",
                "create table if not exists trainingDay (_id integer primary key, referenceId integer, dayNumber integer);",
                "create table if not exists trainingActivity (_id integer primary key, trainingPlanId integer, trainingDayId integer, name text, "
                        + "accomplishedAt integer default 0, intervals text);",
                "create table if not exists trainingWorkout (_id integer primary key autoincrement, name text, workout_type integer, "
                        + "deleted_at integer default 0, is_default integer default 0, repeat_count integer default 0, intervals text);");
    }

    @Override
    public List<String> getCreateIndexStatements() {
        return new ArrayList<String>();
    }

    @Override
    public List<String> getCreateInitialDataStatements() {
        return new ArrayList<String>();
    }

    @Override
    public String getType(Uri uri) {
        int match = matchesUri(uri);
        // A negative code means no path matched; checking here keeps PATHS[match] from throwing
        // ArrayIndexOutOfBoundsException.
        if (match < 0) {
            throw new IllegalArgumentException("uri does not match");
        }
        // The returned type is the bare path, for example "trainingDay" for code 1, rather than a
        // vnd.android.cursor type.
        return PATHS[match];
    }

    @Override
    public String getTable(int match) {
        // The bounds check returns null for an unmatched or unknown code instead of throwing.
        return match >= 0 && match < PATHS.length ? PATHS[match] : null;
    }

    @Override
    public List<String> onUpgrade(int from, int to) {
        // No migration statements exist for any pair of versions.
        return new ArrayList<String>();
    }
}
