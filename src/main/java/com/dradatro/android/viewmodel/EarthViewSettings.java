package com.dradatro.android.viewmodel;

import com.dradatro.android.common.util.settings.Setting2;

/**
 * Stored settings of the session's earth view tour: seconds of run time between two camera stops
 * and the camera's distance to the trace.
 */
public class EarthViewSettings {

    public final Setting2<Float> playBackSpeed = new Setting2<Float>(Float.class, "EarthViewPlayBackSpeed", 10f);
    public final Setting2<Integer> cameraView = new Setting2<Integer>(Integer.class, "EarthViewCameraView", 500);
}
