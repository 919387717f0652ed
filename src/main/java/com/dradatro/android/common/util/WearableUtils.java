package com.dradatro.android.common.util;

/**
 * Wearables the app connects to.
 */
public final class WearableUtils {

    /**
     * The wearable families; the wearable reports its family by the ordinal.
     */
    public enum DeviceFamily {
        ORBIT, MOMENT
    }

    private WearableUtils() {
    }
}
