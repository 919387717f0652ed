/*
 * A ViewAnimator that moves to the next child with a 250 ms vertical slide. slideUp brings the new
 * view in from below and pushes the old one up, and slideDown does the reverse. Every slide
 * installs fresh in and out animations before showNext, so the direction can change from one call
 * to the next.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Holds two views and slides the hidden one in, from below or from above.
 */
public class VerticalViewSlider extends ViewAnimator {
    private static final long DURATION = 250L;

    public VerticalViewSlider(Context context) {
        super(context);
    }

    public VerticalViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view that the next slide brings in.
     */
    public View getNextView() {
        // The index wraps: with two children and child 1 shown, (1 + 1) % 2 gives child 0. At
        // least one child is needed, or the modulo divides by zero.
        return getChildAt((getDisplayedChild() + 1) % getChildCount());
    }

    public void slideUp() {
        slide(1f);
    }

    public void slideDown() {
        slide(-1f);
    }

    private void slide(float direction) {
        setInAnimation(animation(direction, 0f));
        // For slideUp (direction 1) the incoming view moves from one own height below to 0, and
        // the outgoing one from 0 to one height above.
        setOutAnimation(animation(0f, -direction));
        showNext();
    }

    private static Animation animation(float fromY, float toY) {
        // RELATIVE_TO_SELF makes the y values fractions of each view's own height, while x stays
        // at 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
