package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting;

/**
 * Stored settings of the session's earth view tour: seconds of run time between two camera stops
 * and the camera's distance to the trace.
 */
public class EarthViewSettings {

    public final Setting<Float> playBackSpeed = new Setting<Float>(Float.class, "EarthViewPlayBackSpeed", 10f);
    public final Setting<Integer> cameraView = new Setting<Integer>(Integer.class, "EarthViewCameraView", 500);
}
