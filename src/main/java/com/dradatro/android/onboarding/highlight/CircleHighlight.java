/*
 * Draws a dimmed overlay with a circular hole around a target. The hole is sized from the target's
 * bounds width plus padding and multiplied by a scale factor.
 */
package com.dradatro.android.onboarding.highlight;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dradatro.android.onboarding.target.HighlightTarget;

public final class CircleHighlight implements Highlight {
    private Paint clearPaint;
    Rect bounds;
    private float radius;
    private float scale;

    public CircleHighlight() {
        this.initPaint();
    }

    private CircleHighlight(Rect bounds) {
        this.bounds = bounds;
        this.initPaint();
    }

    public CircleHighlight(HighlightTarget target) {
        this(target.getBounds());
        this.initPaint();
    }

    private void initPaint() {
        // Under CLEAR the colour has no effect; the paint only erases pixels.
        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint.setColor(Color.RED);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void draw(Canvas canvas, Paint backgroundPaint, Paint borderPaint, int x, int y, int width, int height, int padding, int borderWidth) {

        // Integer division halves the bounds width before padding is added: width 81 and padding 8
        // give 48, which is then multiplied by the value from setScale, so scale 0.5 gives 24.
        this.radius = ((this.bounds.right - this.bounds.left) / 2 + padding) * this.scale;
        canvas.drawRect((float) 0, (float) 0, (float) width, (float) height, backgroundPaint);
        // The CLEAR paint erases the overlay inside the circle after the full background is drawn,
        // so these two calls must stay in this order.
        canvas.drawCircle((float) x, (float) y, this.radius, this.clearPaint);
        // The border ring is drawn only when scale is exactly 1.0. Its box is enlarged by half the
        // border width on each side.
        if(scale==1.0f) {
            canvas.drawArc(new RectF((float) x - this.radius - borderWidth / 2, (float) y - this.radius - borderWidth / 2, (float) x + this.radius + borderWidth / 2, (float) y + this.radius + borderWidth / 2), (float) 0, (float) 360, false, borderPaint);
        }
    }

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
    }
}
