package com.dradatro.android.ui.charting.data;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

/**
 * Pace series, drawn upside down: a lower pace (faster) stands higher.
 */
public class PaceData extends ChartData {

    public PaceData(SplitTableViewModel model, boolean hasHeartRate, boolean distanceBased, float range) {
        super(model, hasHeartRate, distanceBased);
        float fastest = minValue();
        if (!(range > 0) || Float.isInfinite(range)) {
            range = Math.max(1f, maxValue() - fastest);
        }
        // bottom above top turns the mapping round
        build(fastest + range, fastest);
    }

    @Override
    protected float getValue(SplitItem item) {
        return item.pace;
    }
}
