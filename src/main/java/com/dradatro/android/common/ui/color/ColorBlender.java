/*
 * Blends two colors by linear interpolation of each ARGB channel at a given fraction. The result
 * is written into a reused buffer and packed back into an int.
 */
package com.dradatro.android.common.ui.color;

import android.graphics.Color;

public final class ColorBlender implements ColorEvaluator {
    /**
     * Channels are stored scaled to 0..1, in the order alpha, red, green, blue.
     */
    private float[] fromComponents = new float[4];
    private float[] toComponents = new float[4];
    private float[] resultComponents = new float[4];

    public ColorBlender(int from, int to) {
        this.fromComponents[0] = ((float) Color.alpha(from)) / 255.0f;
        this.fromComponents[1] = ((float) Color.red(from)) / 255.0f;
        this.fromComponents[2] = ((float) Color.green(from)) / 255.0f;
        this.fromComponents[3] = ((float) Color.blue(from)) / 255.0f;
        this.toComponents[0] = ((float) Color.alpha(to)) / 255.0f;
        this.toComponents[1] = ((float) Color.red(to)) / 255.0f;
        this.toComponents[2] = ((float) Color.green(to)) / 255.0f;
        this.toComponents[3] = ((float) Color.blue(to)) / 255.0f;
    }

    @Override
    public final int evaluate(float fraction) {
        float invHalfInterval = 1.0f - fraction;
        this.resultComponents[0] = (this.fromComponents[0] * invHalfInterval) + (this.toComponents[0] * fraction);
        this.resultComponents[1] = (this.fromComponents[1] * invHalfInterval) + (this.toComponents[1] * fraction);
        this.resultComponents[2] = (this.fromComponents[2] * invHalfInterval) + (this.toComponents[2] * fraction);
        this.resultComponents[3] = (this.fromComponents[3] * invHalfInterval) + (this.toComponents[3] * fraction);
        return Color.argb((int) (this.resultComponents[0] * 255.0f), (int) (this.resultComponents[1] * 255.0f), (int) (this.resultComponents[2] * 255.0f), (int) (this.resultComponents[3] * 255.0f));
    }
}
