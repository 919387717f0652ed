package com.dradatro.android.common.ui;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The material motion curves of the app's animations.
 */
public final class AnimationInterpolators {

    private AnimationInterpolators() {
    }

    /**
     * The standard curve: speeds up quickly and slows down gently (fast out, slow in).
     */
    public static Interpolator getInterpolator() {
        return new FastOutSlowInInterpolator();
    }

    /**
     * Same as getInterpolator.
     */
    public static Interpolator getDefault() {
        return getInterpolator();
    }

    /**
     * Same as getInterpolator.
     */
    public static Interpolator defaultInterpolator() {
        return getInterpolator();
    }

    /**
     * The curve of entering elements: full speed at the start, slowing down to the end.
     */
    public static Interpolator linearOutSlowIn() {
        return new LinearOutSlowInInterpolator();
    }
}
