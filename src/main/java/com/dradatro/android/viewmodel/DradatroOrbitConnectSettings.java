package com.dradatro.android.viewmodel;

import android.os.Bundle;

import com.dradatro.android.common.util.WearableUtils;
import com.dradatro.android.common.util.settings.Setting;

/**
 * Stored settings of the connected wearable: whether it is used, which values an Orbit shows
 * during a session and whether its screen stays on, and what a Moment shows (0 clock,
 * 1 duration, 2 distance).
 */
public class DradatroOrbitConnectSettings {

    public final Setting<Boolean> enabled = new Setting<Boolean>(Boolean.class, "OrbitEnabled", true);
    public final Setting<Boolean> duration = new Setting<Boolean>(Boolean.class, "OrbitDuration", true);
    public final Setting<Boolean> distance = new Setting<Boolean>(Boolean.class, "OrbitDistance", true);
    public final Setting<Boolean> pace = new Setting<Boolean>(Boolean.class, "OrbitPace", true);
    public final Setting<Boolean> avgPace = new Setting<Boolean>(Boolean.class, "OrbitAvgPace", false);
    public final Setting<Boolean> avgSpeed = new Setting<Boolean>(Boolean.class, "OrbitAvgSpeed", false);
    public final Setting<Boolean> heartRate = new Setting<Boolean>(Boolean.class, "OrbitHeartRate", true);
    public final Setting<Boolean> calories = new Setting<Boolean>(Boolean.class, "OrbitCalories", false);
    public final Setting<Boolean> alwaysOn = new Setting<Boolean>(Boolean.class, "OrbitAlwaysOn", false);
    public final Setting<Integer> momentMode = new Setting<Integer>(Integer.class, "OrbitMomentMode", 0);

    /**
     * True when wearables are switched on and a wearable of a known family is connected.
     */
    public boolean isWearableEnabled(WearableUtils.DeviceFamily deviceFamily) {
        return enabled.get() && deviceFamily != null;
    }

    /**
     * What the wearable of the given family shows: the Moment its mode, any other the values
     * switched on and whether its screen stays on.
     */
    public Bundle getViewerModeConfiguration(WearableUtils.DeviceFamily deviceFamily) {
        Bundle configuration = new Bundle();
        if (deviceFamily == WearableUtils.DeviceFamily.MOMENT) {
            configuration.putInt("momentMode", momentMode.get());
            return configuration;
        }
        configuration.putBoolean("duration", duration.get());
        configuration.putBoolean("distance", distance.get());
        configuration.putBoolean("pace", pace.get());
        configuration.putBoolean("avgPace", avgPace.get());
        configuration.putBoolean("avgSpeed", avgSpeed.get());
        configuration.putBoolean("heartRate", heartRate.get());
        configuration.putBoolean("calories", calories.get());
        configuration.putBoolean("alwaysOn", alwaysOn.get());
        return configuration;
    }
}
