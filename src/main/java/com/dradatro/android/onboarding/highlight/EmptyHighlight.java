/*
 * A Highlight whose draw and setScale do nothing, so the canvas is left untouched.
 */
package com.dradatro.android.onboarding.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class EmptyHighlight implements Highlight {
    @Override
    public final void draw(Canvas canvas, Paint backgroundPaint, Paint borderPaint, int x, int y, int width, int height, int padding, int borderWidth) {
    }
    @Override
    public final void setScale(float scale) {
    }
}
