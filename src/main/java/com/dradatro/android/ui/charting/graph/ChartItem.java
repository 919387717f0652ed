/*
 * Base type for items placed on a ChartView: subclasses attach to the view, draw on its canvas,
 * and override the empty gesture hooks they need, and items sort by priority.
 */
package com.dradatro.android.ui.charting.graph;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.dradatro.android.ui.charting.ChartView;

public abstract class ChartItem implements Comparable {
    public int left;
    public int top;
    public int right;
    public int order;

    public abstract void attach(ChartView chartView);

    public abstract void draw(Canvas canvas);

    public abstract int getPriority();

    public ChartItem() {
    }

    @Override // java.lang.Comparable
    public int compareTo(Object another) {
        ChartItem item = (ChartItem) another;
        // Sorts in ascending priority, so an item of priority 30 comes before one of priority 40.
        return getPriority() - item.getPriority();
    }

    public void onTap() {
    }

    public void onLongPress() {
    }

    public void onDoubleTap() {
    }

    public void onTouch(MotionEvent event) {
    }
}
