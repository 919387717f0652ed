package com.dradatro.android.viewmodel;

import android.os.Bundle;

import com.dradatro.android.common.util.WearableUtils;
import com.dradatro.android.common.util.settings.Setting2;

/**
 * Stored settings of the connected wearable: whether it is used, which values an Orbit shows
 * during a session and whether its screen stays on, and what a Moment shows (0 clock,
 * 1 duration, 2 distance).
 */
public class DradatroOrbitConnectSettings {

    public final Setting2<Boolean> enabled = new Setting2<Boolean>(Boolean.class, "OrbitEnabled", true);
    public final Setting2<Boolean> duration = new Setting2<Boolean>(Boolean.class, "OrbitDuration", true);
    public final Setting2<Boolean> distance = new Setting2<Boolean>(Boolean.class, "OrbitDistance", true);
    public final Setting2<Boolean> pace = new Setting2<Boolean>(Boolean.class, "OrbitPace", true);
    public final Setting2<Boolean> avgPace = new Setting2<Boolean>(Boolean.class, "OrbitAvgPace", false);
    public final Setting2<Boolean> avgSpeed = new Setting2<Boolean>(Boolean.class, "OrbitAvgSpeed", false);
    public final Setting2<Boolean> heartRate = new Setting2<Boolean>(Boolean.class, "OrbitHeartRate", true);
    public final Setting2<Boolean> calories = new Setting2<Boolean>(Boolean.class, "OrbitCalories", false);
    public final Setting2<Boolean> alwaysOn = new Setting2<Boolean>(Boolean.class, "OrbitAlwaysOn", false);
    public final Setting2<Integer> momentMode = new Setting2<Integer>(Integer.class, "OrbitMomentMode", 0);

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
