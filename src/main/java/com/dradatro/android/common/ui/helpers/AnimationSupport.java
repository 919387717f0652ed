package com.dradatro.android.common.ui.helpers;

import android.os.Build;

/**
 * Tells whether view property animations (alpha, scale, translation) can run.
 */
public final class AnimationSupport {

    private AnimationSupport() {
    }

    /** View.animate() and the property setters exist from Honeycomb on. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAnimationEnabled() {
        return isSupported();
    }
}
