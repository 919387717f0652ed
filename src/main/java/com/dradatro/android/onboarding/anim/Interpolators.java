/*
 * Hands out the default interpolator for onboarding animations.
 */
package com.dradatro.android.onboarding.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public final class Interpolators {

    private Interpolators() {
    }

    public static Interpolator defaultInterpolator() {
        // Returns a new instance on each call, which starts and ends slowly.
        return new AccelerateDecelerateInterpolator();
    }
}
