package com.dradatro.android.common.ui.color;

/**
 * Gives the colour at a fraction (0 to 1) of the way between two colours.
 */
public interface ColorEvaluator {
    int evaluate(float fraction);
}
