/*
 * Locates a wrapped view in its window for the highlight code, as a center point and a bounding
 * rectangle, reading the window location afresh on each call.
 */
package com.dradatro.android.onboarding.target;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public final class ViewTarget implements HighlightTarget {
    private float scale = 1.0f;
    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public final Point getCenter() {
        int[] location = new int[2];
        this.view.getLocationInWindow(location);
        // Only a rotation whose remainder is exactly 180 shifts the origin back by the view's
        // size: 540 gives 180, but -180 keeps its sign under % and is not shifted.
        if (this.view.getRotation() % 360.0f == 180.0f) {
            location[0] = location[0] - this.view.getWidth();
            location[1] = location[1] - this.view.getHeight();
        }
        return new Point((this.view.getWidth() / 2) + location[0], (this.view.getHeight() / 2) + location[1]);
    }

    @Override
    public final Rect getBounds() {
        int[] location = new int[2];
        this.view.getLocationInWindow(location);
        if (this.view.getRotation() % 360.0f == 180.0f) {
            location[0] = location[0] - this.view.getWidth();
            location[1] = location[1] - this.view.getHeight();
        }
        return new Rect(location[0], location[1], location[0] + this.view.getMeasuredWidth(), location[1] + this.view.getMeasuredHeight());
    }
}
