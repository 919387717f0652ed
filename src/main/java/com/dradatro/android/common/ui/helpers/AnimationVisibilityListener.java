/*
 * Sets a view's visibility when an animator starts or ends, as the trigger chooses. A view can
 * then be made visible before it animates in, or hidden once it has animated out.
 */
package com.dradatro.android.common.ui.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimationVisibilityListener extends AnimatorListenerAdapter {
    private View view;
    private int visibility;
    private VisibilityTrigger trigger;

    /**
     * Chooses which of the two animator callbacks applies the visibility; the other callback does
     * nothing.
     */
    public enum VisibilityTrigger {
        Start,
        End
    }

    public AnimationVisibilityListener(View targetView, int visibility, VisibilityTrigger trigger) {
        this.view = targetView;
        this.visibility = visibility;
        this.trigger = trigger;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (this.trigger == VisibilityTrigger.Start) {
            this.view.setVisibility(this.visibility);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.trigger == VisibilityTrigger.End) {
            this.view.setVisibility(this.visibility);
            // Also turns off fillAfter on any view Animation still attached, so that animation no
            // longer keeps its final transformation once the new visibility is set.
            if (this.view.getAnimation() != null) {
                this.view.getAnimation().setFillAfter(false);
            }
        }
    }
}
