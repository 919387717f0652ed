/*
 * A view that draws one vertical line whose x position follows a progress fraction, optionally
 * dashed. setProgress stores the value and redraws. animateProgress runs an ObjectAnimator that
 * reaches setProgress through the property name. onDraw places the line using the size saved in
 * onSizeChanged.
 */
package com.dradatro.android.common.ui.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dradatro.android.common.AppResources;

public class ProgressIndicatorView
        extends View
{
    private final Paint paint;
    private final Path path;
    private final int strokeOffset = 0;
    /**
     * Negative means no line: onDraw skips drawing while the computed x is below zero.
     */
    private float progress = -1.0F;
    private float strokeWidth = 4.0F;
    private int strokeColor = Color.BLACK;
    private int dashLength = 0;
    private int viewWidth;
    private int viewHeight;

    {
        // The instance initializer runs right after the super constructor, so getContext() is
        // available; it scales the default stroke width by screen density before the attributes
        // can override it.
        viewWidth = 0;
        viewHeight = 0;
        paint = new Paint();
        strokeWidth = strokeWidth * getContext().getResources().getDisplayMetrics().density;
    }

    public ProgressIndicatorView(Context context)
    {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.ProgressIndicatorView);
        strokeColor = typedArray.getColor(AppResources.Styleable.ProgressIndicatorView_strokeColor, strokeColor);
        // Truncated to whole pixels; the density-scaled width is the fallback when the attribute
        // is absent.
        strokeWidth = (int) typedArray.getDimension(AppResources.Styleable.ProgressIndicatorView_strokeWidth, strokeWidth);
        dashLength = (int) typedArray.getDimension(AppResources.Styleable.ProgressIndicatorView_dashLength, dashLength);
        typedArray.recycle();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);

        path = new Path();

        if (dashLength > 0)
        {
            // Dashes and gaps have equal length along the line.
            paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Equals (viewWidth - strokeWidth) * progress, so progress 0 to 1 moves the line across
        // the width minus one stroke. With width 204, stroke 4 and progress 0.5, x is 100, and the
        // half-stroke shift below puts the line's center at 102, keeping the stroke inside the
        // view.
        int widthWithOffset = (int) ((viewWidth - strokeWidth) / 100 * progress * 100);

        if (widthWithOffset >= 0)
        {
            path.reset();
            path.moveTo(widthWithOffset + (strokeWidth) / 2, 0);
            path.lineTo(widthWithOffset + (strokeWidth) / 2, viewHeight);

            canvas.drawPath(path, paint);
        }
    }

    public float getProgress()
    {
        return progress;
    }

    @SuppressLint("NewApi")
    public final void animateProgress(final float to)
    {
        // Animates from the current value over 1.2s at constant speed; the property name must
        // match setProgress.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

    public void setProgress(float progress)
    {
        // Skips the redraw when the value has not changed.
        if (this.progress != progress)
        {
            this.progress = progress;
            invalidate();
        }
    }
}
