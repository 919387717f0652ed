package com.dradatro.android.ui.charting.data;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

/**
 * Speed series: the top is the highest split speed, capped at the session's max speed, and the
 * range below it is the given one.
 */
public class SpeedData extends ChartData {

    public SpeedData(SplitTableViewModel model, boolean hasHeartRate, boolean distanceBased, float range, float maxSpeed) {
        super(model, hasHeartRate, distanceBased);
        float top = maxSpeed > 0 ? Math.min(maxValue(), maxSpeed) : maxValue();
        if (!(range > 0) || Float.isInfinite(range)) {
            range = Math.max(1f, top - minValue());
        }
        build(Math.max(0f, top - range), top);
    }

    @Override
    protected float getValue(SplitItem item) {
        return item.speed;
    }
}
