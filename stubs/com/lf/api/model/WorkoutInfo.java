// Stand-in for the Life Fitness SDK: a workout preset offered to the console: its name, file name and preset
// file (base64 XML).
package com.lf.api.model;

import org.json.JSONObject;

public class WorkoutInfo {
    private String workoutName;
    private String fileName;
    private String presetFile;

    public WorkoutInfo(String workoutName, String fileName, String presetFile) {
        this.workoutName = workoutName;
        this.fileName = fileName;
        this.presetFile = presetFile;
    }

    /**
     * From a workout of the preset service: keys workoutName, fileName, presetFile.
     */
    public WorkoutInfo(JSONObject workout) {
        this(workout.optString("workoutName", null), workout.optString("fileName", null), workout.optString("presetFile", null));
    }

    public String getWorkoutName() {
        return workoutName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPresetFile() {
        return presetFile;
    }
}
