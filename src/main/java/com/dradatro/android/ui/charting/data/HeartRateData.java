package com.dradatro.android.ui.charting.data;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

/**
 * Heart rate series over the full chart height, from the split maximum down by the given range;
 * splits without a reading are left out.
 */
public class HeartRateData extends ChartData {

    public HeartRateData(SplitTableViewModel model, boolean distanceBased, float range, boolean showLabels) {
        super(model, false, distanceBased);
        float top = maxValue();
        if (!(range > 0)) {
            range = Math.max(20f, top - minValue());
        }
        build(top - range, top);
        showStartLabel = showLabels && hasData();
        showEndLabel = showLabels && hasData();
    }

    @Override
    protected boolean accepts(SplitItem item) {
        return item.heartRate > 0;
    }

    @Override
    protected float getValue(SplitItem item) {
        return item.heartRate;
    }
}
