// Stand-in for the Life Fitness SDK: the workout presets of the Virtual Trainer web service, kept in the
// app's preferences. A workout's "equipmentIds" (comma separated) say which devices it fits; -1
// asks for all.
package com.lf.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class WorkoutPresets {
    private static final String PREFS = "lf_workout_presets";
    private static final String KEY = "workouts";

    public static WorkoutPresets instance;

    private Context context;

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the list for getWorkoutsForDevice when a context is set.
     */
    public ArrayList<JSONObject> parseWorkouts(String workoutsJson, int deviceId) throws JSONException {
        if (context != null) {
            context.getSharedPreferences(PREFS, 0).edit().putString(KEY, workoutsJson).apply();
        }
        return filter(new JSONArray(workoutsJson), deviceId);
    }

    public ArrayList<JSONObject> getWorkoutsForDevice(int deviceId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, 0);
        try {
            return filter(new JSONArray(preferences.getString(KEY, "[]")), deviceId);
        } catch (JSONException e) {
            return new ArrayList<JSONObject>();
        }
    }

    private static ArrayList<JSONObject> filter(JSONArray workouts, int deviceId) throws JSONException {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        for (int i = 0; i < workouts.length(); i++) {
            JSONObject workout = workouts.getJSONObject(i);
            if (deviceId == -1 || ("," + workout.optString("equipmentIds") + ",").contains("," + deviceId + ",")) {
                result.add(workout);
            }
        }
        return result;
    }
}
