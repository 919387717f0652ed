/*
 * Collects one point per shown split from the model's distance or duration list, shifting each x
 * by xOffset and widening the bounds as it goes. getValue is the hook that subclasses override to
 * chart another field. The constructor calls it, so an override runs before the subclass's own
 * field initialisers.
 */
package com.dradatro.android.ui.charting.graph;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart rate per shown split as raw points (x: overall distance or duration, y: beats per
 * minute). bounds holds the x range in left/right and the lowest and highest value in top/bottom.
 */
public class SplitGraphData {
    public final RectF bounds = new RectF();
    protected final List<PointF> points = new ArrayList<>();

    public SplitGraphData(SplitTableViewModel model, boolean distanceBased, float xOffset, boolean includeEmpty) {
        // The model must not be null. A null list yields no points, and the bounds stay all zero.
        List<SplitItem> items = distanceBased ? model.shownItemsDistance : model.shownItemsDuration;
        boolean first = true;
        for (int i = 0; items != null && i < items.size(); i++) {
            SplitItem item = items.get(i);
            float value = getValue(item);
            // With includeEmpty false, a split with value 0 is skipped; with it true, that split
            // is kept at y 0.
            if (value <= 0 && !includeEmpty) {
                continue;
            }
            float x = xOffset + (distanceBased ? item.getOverallDistance() : item.overallDuration);
            points.add(new PointF(x, value));
            if (first) {
                // The first kept point seeds all four edges, so the extremes are not compared
                // against the RectF's initial zeros.
                bounds.set(x, value, x, value);
                first = false;
            } else {
                bounds.left = Math.min(bounds.left, x);
                bounds.right = Math.max(bounds.right, x);
                bounds.top = Math.min(bounds.top, value);
                bounds.bottom = Math.max(bounds.bottom, value);
            }
        }
    }

    protected float getValue(SplitItem item) {
        return item.heartRate;
    }

    public List<PointF> getPoints() {
        // This is the internal list itself: a caller's changes alter this object's points without
        // updating the bounds.
        return points;
    }
}
