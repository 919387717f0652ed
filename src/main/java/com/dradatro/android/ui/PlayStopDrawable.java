/*
 * Draws a white, filled shape centred in its bounds with a side of 60% of the shorter bound. The
 * shape is a right-pointing triangle while stopped and a square otherwise. setStopped changes the
 * one flag and asks for a redraw, and draw reads the flag on every pass. Alpha and colour filter
 * both go onto the single shared Paint.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle while stopped, a stop square while playing.
 */
public class PlayStopDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean stopped = true;

    public PlayStopDrawable(Context context) {
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        invalidateSelf();
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For bounds of 100 by 50 the size is 30, so the shape spans 15 pixels either side of the
        // centre.
        float size = Math.min(bounds.width(), bounds.height()) * 0.6f;
        float left = bounds.exactCenterX() - size / 2;
        float top = bounds.exactCenterY() - size / 2;
        if (stopped) {
            // The path is reused across draws, so reset drops the previous triangle before the new
            // one is traced.
            path.reset();
            path.moveTo(left, top);
            // The apex sits on the right edge at mid height.
            path.lineTo(left + size, top + size / 2);
            path.lineTo(left, top + size);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRect(left, top, left + size, top + size, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The anti-aliased edges and the empty area around the shape leave pixels partly or fully
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
