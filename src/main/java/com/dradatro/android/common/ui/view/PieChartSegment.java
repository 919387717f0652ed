package com.dradatro.android.common.ui.view;

/**
 * A segment of a PieChartView; the same as a slice.
 */
public class PieChartSegment extends PieSlice {

    public PieChartSegment(int id, int color, String label, float percentage) {
        super(id, color, label, percentage);
    }
}
