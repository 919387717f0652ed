/*
 * Applies one fixed visibility to a view at either the start or the end of an animation, chosen by
 * the Trigger given to the constructor. The other callback does nothing.
 */
package com.dradatro.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Sets a view's visibility when an animation starts or ends.
 */
public class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    /**
     * Picks which animator callback sets the visibility.
     */
    public enum Trigger {
        Start, End
    }

    private final View view;
    private final int visibility;
    private final Trigger trigger;

    public VisibilityAnimatorListener(View view, int visibility, Trigger trigger) {
        this.view = view;
        this.visibility = visibility;
        this.trigger = trigger;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A null view is ignored rather than causing a crash when the animation starts.
        if (trigger == Trigger.Start && view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (trigger == Trigger.End && view != null) {
            view.setVisibility(visibility);
        }
    }
}
