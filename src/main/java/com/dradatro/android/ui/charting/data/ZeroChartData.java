package com.dradatro.android.ui.charting.data;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

/**
 * Elevation series: its lowest point sits on the base line and the range spans at least
 * minRange metres.
 */
public class ZeroChartData extends ChartData {

    public ZeroChartData(SplitTableViewModel model, boolean hasHeartRate, boolean distanceBased, float minRange) {
        super(model, hasHeartRate, distanceBased);
        float min = minValue();
        build(min, Math.max(maxValue(), min + minRange));
        showStartLabel = hasData();
        showEndLabel = hasData();
    }

    @Override
    protected float getValue(SplitItem item) {
        return item.elevation;
    }
}
