package com.dradatro.android.onboarding.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Something on screen that the onboarding overlay points at, in window coordinates.
 */
public interface HighlightTarget {
    Point getCenter();

    Rect getBounds();
}
