/*
 * Draws a dark scrim over its whole area with a highlight shape cut around a target, and decides
 * which touches pass through to the views below. animateTo swaps target and shape by shrinking the
 * current shape's scale to 0 and growing the new one from 0, each over 100 ms; the first call,
 * with no shape yet, only grows. The Highlight draws itself from the target's center on every
 * frame, and touches reach the target only while clicks are allowed.
 */
package com.dradatro.android.onboarding.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dradatro.android.onboarding.anim.Interpolators;
import com.dradatro.android.onboarding.highlight.Highlight;
import com.dradatro.android.onboarding.target.HighlightTarget;

public class PunchOutView extends FrameLayout implements View.OnTouchListener {
    private int cornerRadius;
    /**
     * Sizes in dp, converted to pixels once in init; changing them later does not alter the pixel
     * values.
     */
    private int cornerRadiusDp = 4;
    private boolean clickable;
    private LayoutListener layoutListener;
    private OutsideTouchListener listener;
    private Paint scrimPaint;
    private Highlight shape;
    private Paint strokePaint;
    private int strokeWidth;
    private int strokeWidthDp = 5;
    /**
     * Refreshed from the target on each hit-tested touch.
     */
    Rect targetBounds = new Rect();
    private HighlightTarget target;

    private final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private LayoutListener() {
        }

        @Override
        public final void onGlobalLayout() {
            PunchOutView.this.setTarget(PunchOutView.this.target);
        }
    }

    public interface OutsideTouchListener {
        void onOutsideTouch();
    }

    public PunchOutView(Context context) {
        super(context);
        init(context);
    }

    public PunchOutView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public PunchOutView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        this.layoutListener = new LayoutListener();
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        setOnTouchListener(this);
        setVisibility(View.VISIBLE);
        // At density 2, 4 dp gives a corner radius of 8 px and 5 dp gives a stroke of 10 px.
        float density = context.getResources().getDisplayMetrics().density;
        this.strokeWidth = (int) (density * ((float) this.strokeWidthDp));
        this.cornerRadius = (int) (density * ((float) this.cornerRadiusDp));
        this.scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.scrimPaint.setStyle(Paint.Style.FILL);
        this.scrimPaint.setColor(-1778384896);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float) this.strokeWidth);
        this.strokePaint.setColor(536870911);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // With no target the whole view is scrim; a non-null target needs a shape already set,
        // which animateTo always supplies together with it.
        if (this.target == null) {
            canvas.drawRect(0.0f, 0.0f, (float) measuredWidth, (float) measuredHeight, this.scrimPaint);
            return;
        }
        Point center = this.target.getCenter();
        // Passing the center on every draw lets the cut-out follow the target if it moves.
        this.shape.draw(canvas, this.scrimPaint, this.strokePaint, center.x, center.y, measuredWidth, measuredHeight, this.cornerRadius, this.strokeWidth);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;
        // When not clickable, every event is consumed. Otherwise move and scroll events are
        // consumed without a hit test, and other events are consumed unless they land inside the
        // target.
        if (this.clickable && event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_SCROLL) {
            HighlightTarget highlightTarget = this.target;
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean insideTarget;
            if (highlightTarget == null) {
                insideTarget = false;
            } else {
                // Bounds come from getLocationInWindow, while getX and getY are relative to this
                // view, so the two agree when this view starts at the window origin.
                this.targetBounds = highlightTarget.getBounds();
                insideTarget = this.targetBounds.contains(x, y);
            }
            // touches on the highlighted target are passed through to the views below
            if (insideTarget) {
                consumed = false;
            }
            if (!consumed && this.listener != null) {
                // listener may be null. When set, it is notified exactly when the touch falls inside
                // the target.
                this.listener.onOutsideTouch();
            }
        }
        return consumed;
    }

    public final void setTarget(HighlightTarget target) {
        this.target = target;
    }

    public final void setShape(Highlight highlight) {
        this.shape = highlight;
    }

    /**
     * The old target, shape and click setting stay in force while the old shape shrinks; all three
     * switch together when it reaches scale 0, and the new shape then grows.
     */
    public final void animateTo(final HighlightTarget target, final Highlight highlight, final boolean allowClicks) {
        final ValueAnimator fadeIn = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        fadeIn.setDuration(100);
        fadeIn.setInterpolator(Interpolators.defaultInterpolator());
        fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Scale runs from 0 to 1 under the shared interpolator, and each step posts a
                // redraw on the next animation frame.
                PunchOutView.this.shape.setScale(((Float) animation.getAnimatedValue()).floatValue());
                ViewCompat.postInvalidateOnAnimation(PunchOutView.this);
            }
        });
        final ValueAnimator fadeOut = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        fadeOut.setDuration(100);
        fadeOut.setInterpolator(Interpolators.defaultInterpolator());
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                PunchOutView.this.shape.setScale(((Float) animation.getAnimatedValue()).floatValue());
                ViewCompat.postInvalidateOnAnimation(PunchOutView.this);
            }
        });
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PunchOutView.this.setTarget(target);
                PunchOutView.this.setShape(highlight);
                PunchOutView.this.setClickable(allowClicks);
                fadeIn.start();
            }
        });
        // With no shape yet there is nothing to shrink, so the new state applies at once and only
        // the grow animation runs; otherwise a full swap takes 200 ms.
        if (this.shape == null) {
            this.target = target;
            this.shape = highlight;
            setClickable(allowClicks);
            fadeIn.start();
            return;
        }
        fadeOut.start();
    }

    /**
     * isClickable and setClickable read and write only this class's own field, so View's built-in
     * clickable flag is never changed by them.
     */
    @Override
    public boolean isClickable() {
        return this.clickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
