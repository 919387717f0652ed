package com.dradatro.android.common.ui.view;

/**
 * One slice of a PieChartView: an id handed back on selection, its colour, label and share (0..1).
 */
public class PieSlice {
    public final int id;
    public final int color;
    public final String label;
    public final float percentage;

    public PieSlice(int id, int color, String label, float percentage) {
        this.id = id;
        this.color = color;
        this.label = label;
        this.percentage = percentage;
    }
}
