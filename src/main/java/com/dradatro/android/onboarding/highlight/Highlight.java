/*
 * Contract for drawing an overlay around a target centre (x, y) on a canvas of the given size,
 * with padding, border width and a scale factor.
 */
package com.dradatro.android.onboarding.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Highlight {
    void draw(Canvas canvas, Paint backgroundPaint, Paint borderPaint, int x, int y, int width, int height, int padding, int borderWidth);

    void setScale(float scale);
}
