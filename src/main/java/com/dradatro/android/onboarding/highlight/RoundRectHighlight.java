/*
 * Draws an overlay with a rounded-rectangle hole, or a horizontal band for full-width targets,
 * centred on the point passed to draw. The constructor keeps the target's size as bounds centred
 * on the origin. draw offsets those bounds by x and y, adds padding, and shrinks the hole toward
 * its centre as scale drops below 1.
 */
package com.dradatro.android.onboarding.highlight;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class RoundRectHighlight implements Highlight {
    private boolean fullWidth;
    private int width;
    private float scale;
    private int height;
    private float cornerRadius;
    private float outerRadius;
    private Rect bounds;
    private Paint paint;
    private int strokeWidth;
    private float left;
    private float right;
    private float top;
    private float bottom;

    public RoundRectHighlight(Rect bounds, float cornerRadius, boolean fullWidth) {
        this.fullWidth = false;
        this.width = 0;
        this.height = 0;
        this.fullWidth = fullWidth;
        this.cornerRadius = cornerRadius;
        this.outerRadius = 1.5F * cornerRadius;
        this.height = bounds.height();
        // Using Integer.MAX_VALUE for full width makes draw always take its band branch.
        if(fullWidth) {
            this.width = Integer.MAX_VALUE;
        } else {
            this.width = bounds.width();
        }

        this.bounds = new Rect(-this.width / 2, -this.height / 2, this.width / 2, this.height / 2);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(Color.RED);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void draw(Canvas canvas, Paint backgroundPaint, Paint borderPaint, int x, int y, int width, int height, int padding, int borderWidth) {
        this.strokeWidth = borderWidth / 2;
        // In the band branch, two background bars cover the areas above and below the target, each
        // inset by a quarter of the target height times (1 - scale). With height 100, y 500,
        // padding 10 and scale 0.5, the upper bar ends at 452.5 and the lower one starts at 547.5.
        // No border is drawn here.
        if(this.width >= width) {
            canvas.drawRect((float) 0, (float) 0, (float) this.width, (float) this.bounds.top + (float) y - (float) padding + (float) (this.height >> 2) * (1.0F - this.scale), backgroundPaint);
            canvas.drawRect((float) 0, (float) this.bounds.bottom + (float) y + (float) padding - (float) (this.height >> 2) * (1.0F - this.scale), (float) this.width, (float) height, backgroundPaint);
        } else {
            // With width 200, height 100, centre (300, 500), padding 10 and scale 0.5, the hole
            // spans 240 to 360 across and 465 to 535 down; at scale 1 it spans 190 to 410 and 440
            // to 560.
            this.left = (float) this.bounds.left + (float) x - (float) padding + (float) (this.width / 2) * (1.0F - this.scale);
            this.right = (float) this.bounds.right + (float) x + (float) padding - (float) (this.width / 2) * (1.0F - this.scale);
            this.top = (float) this.bounds.top + (float) y - (float) padding + (float) (this.height / 2) * (1.0F - this.scale);
            this.bottom = (float) this.bounds.bottom + (float) y + (float) padding - (float) (this.height / 2) * (1.0F - this.scale);
            canvas.drawRect((float) 0, (float) 0, (float) width, (float) height, backgroundPaint);
            canvas.drawRoundRect(new RectF(this.left, this.top, this.right, this.bottom), this.cornerRadius, this.cornerRadius, this.paint);
            // The border is a larger round rectangle, grown by half the border width and given 1.5
            // times the corner radius, and it is drawn at every scale.
            canvas.drawRoundRect(new RectF(this.left - (float) this.strokeWidth, this.top - (float) this.strokeWidth, this.right + (float) this.strokeWidth, this.bottom + (float) this.strokeWidth), this.outerRadius, this.outerRadius, borderPaint);
        }

    }

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
    }
}
