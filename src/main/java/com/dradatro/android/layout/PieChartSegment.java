package com.dradatro.android.layout;

/**
 * A segment of a PieChartView: its colour and value.
 */
public class PieChartSegment {
    public final int color;
    public float value;

    public PieChartSegment(int color, float value) {
        this.color = color;
        this.value = value;
    }
}
