package com.dradatro.android.ui.charting.scale;

import android.graphics.PointF;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.ui.charting.graph.SplitGraphData;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.List;

/**
 * Cadence per shown split, laid out like SplitGraphData; getXRange gives the points along x.
 */
public class ChartScale extends SplitGraphData {

    public ChartScale(SplitTableViewModel model, boolean distanceBased, float xOffset, boolean includeEmpty) {
        super(model, distanceBased, xOffset, includeEmpty);
    }

    @Override
    protected float getValue(SplitItem item) {
        return item.cadence;
    }

    public List<PointF> getXRange() {
        return getPoints();
    }
}
