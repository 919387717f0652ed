/*
 * Draws a two-colour bar: onDraw splits the width at progress times width and fills the left part
 * with the progress paint and the right part with the empty paint. Each setter changes a paint or
 * the clamped progress and invalidates to redraw.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal bar: the part up to the progress (0 to 1) in the progress colour, the rest in
 * the empty colour.
 */
public class ThinProgressView extends View {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ThinProgressView(Context context) {
        this(context, null);
    }

    public ThinProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0xFFFFFFFF);
        // The default empty colour is white at alpha 0x33 out of 0xFF, about 20 percent opacity.
        emptyPaint.setColor(0x33FFFFFF);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.3 draws a full bar and -0.2 an empty one.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressColorRes(int colorRes) {
        setProgressColor(getResources().getColor(colorRes));
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public void setEmptyColor(int color) {
        emptyPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // e.g. width 200 at progress 0.25 gives split 50: 0..50 in the progress colour, 50..200 in
        // the empty colour.
        float split = getWidth() * progress;
        canvas.drawRect(0, 0, split, getHeight(), progressPaint);
        canvas.drawRect(split, 0, getWidth(), getHeight(), emptyPaint);
    }
}
