/*
 * Keeps a local copy of server training plans and the user's interval workouts in content-provider
 * tables, through one shared ContentResolver. A plan exists as a shop row with referenceId 0 and
 * as a bought copy with a non-zero referenceId. Shop rows are written first by
 * storeCategorizedTrainingPlans, so that storeTrainingPlanDetails can copy each shop row's
 * category and purchase key onto the bought copy. Days and activities hang off bought plans, and
 * cleanUp removes the ones left behind once their parents are gone. Activity and workout intervals
 * are stored as Gson JSON text and read back through readIntervals.
 */
package com.dradatro.android.contentProvider.trainingPlan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanList;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingActivity;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingDay;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingInterval;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradatro.android.data.TrainingPlan;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes training plans, their days and activities, and interval workouts through the
 * TrainingPlanFacade URIs. Storing the details of bought plans announces "trainingPlanOnDataReady".
 */
public final class WorkoutRepository {
    /**
     * workout_type of the user's interval workouts.
     */
    private static final int WORKOUT_TYPE_INTERVAL = 6;

    /**
     * Single shared repository, created by the first getInstance call.
     */
    private static WorkoutRepository instance;
    /**
     * The application context, so the singleton does not keep the caller's context alive.
     */
    private final Context context;
    private final ContentResolver resolver;
    /**
     * One Gson instance serves both the JSON writes in storeTrainingPlanDetails and the reads in
     * readIntervals.
     */
    private final Gson gson = new Gson();

    private WorkoutRepository(Context context) {
        this.context = context.getApplicationContext();
        this.resolver = this.context.getContentResolver();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context they are given.
     */
    public static synchronized WorkoutRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WorkoutRepository(context);
        }
        return instance;
    }

    /**
     * The integer values of one column of the rows that match the selection.
     */
    public List<Integer> getColumnValues(Uri uri, String column, String selection, String[] selectionArgs) {
        // A null cursor yields this empty list instead of an exception.
        List<Integer> values = new ArrayList<Integer>();
        Cursor cursor = resolver.query(uri, new String[] { column }, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 0 is safe because the projection holds only the requested column.
                values.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return values;
    }

    /**
     * Replaces the shop's plans; the in-app purchase key follows the plan's category.
     */
    public void storeCategorizedTrainingPlans(List<CategorizedTrainingPlanList> categories) {
        // Every shop row is deleted before the new ones go in, so a plan that left the shop
        // disappears; bought copies with a non-zero referenceId are kept.
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, "referenceId = ?", new String[] { "0" });
        // categories must not be null, since iterating it would throw; a category whose plan list
        // is null is skipped.
        for (CategorizedTrainingPlanList category : categories) {
            if (category.getTrainingPlans() == null) {
                continue;
            }
            for (at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlan plan : category.getTrainingPlans()) {
                ContentValues values = planValues(plan);
                values.put("referenceId", 0);
                values.put("category", category.getCategory());
                // The key is built from the category, e.g. category "running" gives
                // "tp_trainingplan_running".
                values.put("inAppPurchaseKey", "tp_trainingplan_" + category.getCategory());
                resolver.insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, values);
            }
        }
    }

    /**
     * Stores the bought plans with their days, and the activities with their intervals, then
     * announces that the data is ready.
     */
    public void storeTrainingPlanDetails(List<at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlan> plans,
                                         List<TrainingActivity> activities) {
        // Either list may be null; a null list is skipped, and the broadcast still goes out at the
        // end.
        if (plans != null) {
            for (at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlan plan : plans) {
                String[] reference = new String[] { String.valueOf(plan.getReferenceId()) };
                ContentValues values = planValues(plan);
                values.put("referenceId", plan.getReferenceId());
                // This looks up the shop row with the same plan id, so the bought copy inherits
                // its category and purchase key; when no shop row exists, those columns are left
                // out of the values.
                Cursor shop = resolver.query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, new String[] { "category", "inAppPurchaseKey" },
                        "trainingPlanId = ? AND referenceId = 0", new String[] { String.valueOf(plan.getId()) }, null);
                if (shop != null) {
                    if (shop.moveToFirst()) {
                        values.put("category", shop.getString(0));
                        values.put("inAppPurchaseKey", shop.getString(1));
                    }
                    shop.close();
                }
                // An update by referenceId that touches no rows means the bought copy is new, so
                // it is inserted instead.
                if (resolver.update(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, values, "referenceId = ?", reference) <= 0) {
                    resolver.insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, values);
                }
                if (plan.getTrainingDays() != null) {
                    for (TrainingDay day : plan.getTrainingDays()) {
                        ContentValues dayValues = new ContentValues();
                        dayValues.put("_id", day.getId());
                        dayValues.put("referenceId", plan.getReferenceId());
                        dayValues.put("dayNumber", day.getDayNumber());
                        // Deleting by _id before inserting replaces a day that was stored before,
                        // so storing the same details twice leaves no duplicates.
                        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, "_id = ?", new String[] { String.valueOf(day.getId()) });
                        resolver.insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, dayValues);
                    }
                }
            }
        }
        if (activities != null) {
            for (TrainingActivity activity : activities) {
                ContentValues values = new ContentValues();
                values.put("_id", activity.getId());
                values.put("trainingPlanId", activity.getTrainingPlanId());
                values.put("trainingDayId", activity.getTrainingDayId());
                values.put("name", activity.getName());
                // A missing completion time is stored as 0.
                values.put("accomplishedAt", activity.getAccomplishedAt() != null ? activity.getAccomplishedAt() : 0L);
                List<WorkoutInterval> intervals = new ArrayList<WorkoutInterval>();
                if (activity.getIntervals() != null) {
                    for (TrainingInterval interval : activity.getIntervals()) {
                        intervals.add(WorkoutInterval.fromServerObject(interval, activity.getId()));
                    }
                }
                // The intervals are stored as one JSON string, which readIntervals parses back; an
                // activity without intervals gets "[]".
                values.put("intervals", gson.toJson(intervals));
                // The delete-then-insert keeps one row per activity id.
                resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY, "_id = ?", new String[] { String.valueOf(activity.getId()) });
                resolver.insert(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY, values);
            }
        }
        // The broadcast goes out through LocalBroadcastManager, so only receivers in this app hear
        // it, and only after all writes above are done.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("trainingPlanOnDataReady"));
    }

    /**
     * This builds the columns shared by shop rows and bought copies; callers add referenceId and,
     * where known, category and the purchase key.
     */
    private static ContentValues planValues(at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlan plan) {
        ContentValues values = new ContentValues();
        values.put("trainingPlanId", plan.getId());
        values.put("name", plan.getName());
        values.put("description", plan.getDescription());
        values.put("sportTypeId", plan.getSportTypeId());
        values.put("imageUrl", plan.getImageUrl());
        // days counts the list entries, while lastDay is the highest day number, so gaps in
        // numbering change only the week count.
        int days = 0;
        int lastDay = 0;
        if (plan.getTrainingDays() != null) {
            for (TrainingDay day : plan.getTrainingDays()) {
                days++;
                lastDay = Math.max(lastDay, day.getDayNumber());
            }
        }
        values.put("sumTrainingDays", days);
        // day 1 to 7 is the first week
        values.put("sumTrainingWeeks", (lastDay + 6) / 7);
        return values;
    }

    /**
     * Removes days and activities whose bought plan is gone, and interval workouts marked deleted.
     */
    public void cleanUp() {
        // These run in order: days are removed first, so the activity delete on the next line also
        // catches activities of the days just removed.
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, "referenceId NOT IN (SELECT referenceId FROM trainingPlan)", null);
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY, "trainingDayId NOT IN (SELECT _id FROM trainingDay)", null);
        // This removes the workouts that deleteWorkout marked with a non-zero deleted_at.
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, "deleted_at != 0", null);
    }

    /**
     * The reference ids of the bought instances of a plan.
     */
    public List<Integer> getReferenceIds(int trainingPlanId) {
        // The referenceId != 0 condition excludes the shop row, leaving only bought copies; the
        // list is empty when the plan was never bought.
        return getColumnValues(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, "referenceId", "trainingPlanId = ? AND referenceId != 0",
                new String[] { String.valueOf(trainingPlanId) });
    }

    /**
     * One row per bought plan: its plan id and its reference id.
     */
    public int[][] getTrainingPlans() {
        // Each entry is {trainingPlanId, referenceId}; the result is an empty array when nothing
        // is bought.
        List<int[]> plans = new ArrayList<int[]>();
        Cursor cursor = resolver.query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, new String[] { "trainingPlanId", "referenceId" },
                "referenceId != 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                plans.add(new int[] { cursor.getInt(0), cursor.getInt(1) });
            }
            cursor.close();
        }
        return plans.toArray(new int[plans.size()][]);
    }

    /**
     * The bought plan with this plan id, else the shop's; null when neither is stored.
     */
    public TrainingPlan getTrainingPlan(int trainingPlanId) {
        TrainingPlan plan = null;
        Cursor cursor = resolver.query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, null, "trainingPlanId = ?",
                new String[] { String.valueOf(trainingPlanId) }, "referenceId DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                plan = new TrainingPlan();
                plan.trainingPlanId = cursor.getInt(cursor.getColumnIndex("trainingPlanId"));
                plan.referenceId = cursor.getInt(cursor.getColumnIndex("referenceId"));
                plan.category = cursor.getString(cursor.getColumnIndex("category"));
                plan.name = cursor.getString(cursor.getColumnIndex("name"));
                plan.description = cursor.getString(cursor.getColumnIndex("description"));
                plan.author = cursor.getString(cursor.getColumnIndex("author"));
                plan.sportTypeId = cursor.getInt(cursor.getColumnIndex("sportTypeId"));
                plan.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                plan.inAppPurchaseKey = cursor.getString(cursor.getColumnIndex("inAppPurchaseKey"));
                plan.sumTrainingDays = cursor.getInt(cursor.getColumnIndex("sumTrainingDays"));
                // currentWeek holds the value last written by updateTrainingPlanProgress.
                plan.SumTrainingWeeks = cursor.getInt(cursor.getColumnIndex("sumTrainingWeeks"));
                plan.currentWeek = cursor.getInt(cursor.getColumnIndex("currentWeek"));
            }
            cursor.close();
        }
        return plan;
    }

    /**
     * The training day of a training activity, or null.
     */
    public TrainingDay getTrainingDay(int trainingActivityId) {
        TrainingDay day = null;
        // The subquery maps the activity to its trainingDayId; an unknown activity matches no day
        // and the method returns null.
        Cursor cursor = resolver.query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, new String[] { "_id", "dayNumber" },
                "_id = (SELECT trainingDayId FROM trainingActivity WHERE _id = ?)", new String[] { String.valueOf(trainingActivityId) }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                day = new TrainingDay();
                day.setId(cursor.getInt(0));
                day.setDayNumber(cursor.getInt(1));
            }
            cursor.close();
        }
        return day;
    }

    /**
     * The number of a day of a bought plan, 0 when it is not stored.
     */
    public int getDayNumber(int referenceId, int trainingDayId) {
        List<Integer> numbers = getColumnValues(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, "dayNumber", "referenceId = ? AND _id = ?",
                new String[] { String.valueOf(referenceId), String.valueOf(trainingDayId) });
        // Only the first match is used, and an empty result becomes 0.
        return numbers.isEmpty() ? 0 : numbers.get(0);
    }

    /**
     * Records the week a bought plan has reached; throws when the plan is not stored.
     */
    public void updateTrainingPlanProgress(int weekNr, int trainingPlanId) {
        ContentValues values = new ContentValues();
        values.put("currentWeek", weekNr);
        // Every bought copy of the plan gets the week; e.g. with no bought copy stored, the update
        // counts 0 rows and the method throws.
        if (resolver.update(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, values, "trainingPlanId = ? AND referenceId != 0",
                new String[] { String.valueOf(trainingPlanId) }) <= 0) {
            throw new IllegalStateException("training plan " + trainingPlanId + " is not stored");
        }
    }

    /**
     * Drops the bought plans with their days and activities.
     */
    public void resetForLogout() {
        // Shop rows (referenceId 0) survive, so the shop list still shows after logout; every day
        // and activity row is deleted.
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, "referenceId != 0", null);
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_DAY, null, null);
        resolver.delete(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY, null, null);
    }

    /**
     * Returns null when the id is unknown or the row's workout_type is not 6; the cursor is closed
     * here because loadWorkouts leaves it open.
     */
    public Workout getIntervalWorkout(int workoutId) {
        Cursor cursor = resolver.query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, TrainingPlanFacade.WorkoutTable.PROJECTION,
                "_id = ? AND workout_type = ?", new String[] { String.valueOf(workoutId), String.valueOf(WORKOUT_TYPE_INTERVAL) }, null);
        List<Workout> workouts = loadWorkouts(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return workouts.isEmpty() ? null : workouts.get(0);
    }

    /**
     * The training activity with this id as a workout, or null.
     */
    public Workout getTrainingPlanWorkout(long trainingActivityId) {
        // Only id, name and intervals are filled in; the other Workout fields keep their defaults.
        Workout workout = null;
        Cursor cursor = resolver.query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_ACTIVITY, new String[] { "_id", "name", "intervals" },
                "_id = ?", new String[] { String.valueOf(trainingActivityId) }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                workout = new Workout();
                workout.id = cursor.getInt(0);
                workout.name = cursor.getString(1);
                workout.intervals = readIntervals(cursor.getString(2));
            }
            cursor.close();
        }
        return workout;
    }

    /**
     * The workouts of a cursor with the WorkoutTable projection; the cursor stays open.
     */
    public List<Workout> loadWorkouts(Cursor cursor) {
        List<Workout> workouts = new ArrayList<Workout>();
        // moveToFirst starts from the first row whatever the cursor's position, and a null or
        // empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Workout workout = new Workout();
                workout.id = cursor.getInt(cursor.getColumnIndex("_id"));
                workout.name = cursor.getString(cursor.getColumnIndex("name"));
                // Only the value 1 counts as default; any other value is false.
                workout.isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) == 1;
                workout.repeatCount = cursor.getInt(cursor.getColumnIndex("repeat_count"));
                workout.intervals = readIntervals(cursor.getString(cursor.getColumnIndex("intervals")));
                workouts.add(workout);
            } while (cursor.moveToNext());
        }
        return workouts;
    }

    /**
     * Marks the workout deleted; cleanUp removes it.
     */
    public void deleteWorkout(Workout workout) {
        ContentValues values = new ContentValues();
        // This is a soft delete: the row stays, with the current time in deleted_at, until cleanUp
        // runs; workout must not be null.
        values.put("deleted_at", System.currentTimeMillis());
        resolver.update(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN_WORKOUT, values, "_id = ?", new String[] { String.valueOf(workout.id) });
    }

    private List<WorkoutInterval> readIntervals(String json) {
        // The anonymous TypeToken subclass keeps the List<WorkoutInterval> element type for Gson;
        // a null string, or JSON that parses to null, ends up as an empty list.
        List<WorkoutInterval> intervals = json == null ? null : gson.<List<WorkoutInterval>>fromJson(json, new TypeToken<List<WorkoutInterval>>() {
        }.getType());
        return intervals != null ? intervals : new ArrayList<WorkoutInterval>();
    }
}
