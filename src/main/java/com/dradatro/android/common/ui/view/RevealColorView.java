/*
 * Fills the view with a circle of colour that grows from a point: reveal sets the centre and
 * colour and starts a ValueAnimator whose updates store the radius and invalidate, and onDraw
 * draws the circle while the radius is above zero. reveal and reset both cancel any running
 * animation first, so only one animation drives the radius.
 */
package com.dradatro.android.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with a colour that spreads as a circle from a point (a reveal).
 */
public class RevealColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    private ValueAnimator animator;

    public RevealColorView(Context context) {
        this(context, null);
    }

    public RevealColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ensures onDraw runs, since the circle is all this view draws.
        setWillNotDraw(false);
    }

    /**
     * Grows a circle of the colour from (x, y), starting at startRadius, until it covers the view.
     */
    public void reveal(int x, int y, int color, int startRadius, long duration, final Animator.AnimatorListener listener) {
        cancelAnimation();
        centerX = x;
        centerY = y;
        paint.setColor(color);
        // The end radius is the distance to the farthest corner, so the circle covers the whole
        // view; e.g. a 100x200 view with the point at (30, 50) gives hypot(70, 150) ≈ 165.5.
        float endRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        // Never animates to a smaller radius than startRadius.
        animator = ValueAnimator.ofFloat(startRadius, Math.max(endRadius, startRadius));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared once done; the radius keeps its last value, so the colour stays over the
                // view until reset.
                animator = null;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.start();
    }

    /**
     * Clears the colour and sets the visibility.
     */
    public void reset(int visibility) {
        cancelAnimation();
        radius = 0;
        setVisibility(visibility);
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            // Listeners are removed before cancel, because cancelling also ends the animator and
            // would otherwise pass that end to the caller's listener for a reveal that was
            // replaced.
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
