/*
 * Turns each route split into a position between 0 and 1 along a five-color gradient, picking the
 * measure from the trace type in the ColoredTraceInfo. Type 3 places the split's altitude within
 * the info's from and to values, type 4 uses the absolute slope, and any other type yields 0.
 * getGradientColors supplies the five colors that these positions index into.
 */
package com.dradatro.android.map;

import android.content.Context;

import com.dradatro.android.data.GpsSplitItem;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.routes.RouteSplitItem;

import java.util.List;

/**
 * Colors the trace based on a {@link ColoredTraceInfo}.
 *
 */
public final class ColoredTraceColorizer extends SplitColorMapper {

    /**
     * The trace coloring info
     */
    private ColoredTraceInfo traceInfo;
    /**
     * Used only to resolve the color resources in getGradientColors.
     */
    private Context context;

    public ColoredTraceColorizer(final Context context, final ColoredTraceInfo traceInfo, final List<RouteSplitItem> splits, final int itemCount) {
        super(splits, itemCount);
        this.traceInfo = traceInfo;
        this.context = context;
    }

    @Override
    public final float getSplitFraction(final GpsSplitItem splitItem) {
        // Every split passed in must be a RouteSplitItem, or the cast throws ClassCastException.
        final RouteSplitItem routeSplitItem = (RouteSplitItem) splitItem;
        float fraction = 0f;
        final float fromToDistance = this.traceInfo.getToValue() - this.traceInfo.getFromValue();
        switch (traceInfo.getTraceType()) {
            case 3:
                // Altitude is scaled linearly between the from and to values before clamp01. For
                // example, from 200 and to 600 with altitude 400 gives 200 / 400 = 0.5.
                fraction = clamp01(1f * (routeSplitItem.coordinate.getAltitude() - this.traceInfo.getFromValue()) / fromToDistance);
                break;
            case 4:
                // A slope of 20, up or down, reaches 1, because 20 * 5 / 100 = 1. A slope of -10
                // gives 0.5.
                fraction = clamp01(Math.abs(routeSplitItem.slope) * 5f / 100f);
                break;
            default:
                break;
        }
        return fraction;
    }

    @Override
    public final int[] getGradientColors() {
        switch (traceInfo.getTraceType()) {
            default:
                return new int[]{
                        context.getResources().getColor(R.color.colored_trace_1),
                        context.getResources().getColor(R.color.colored_trace_2),
                        context.getResources().getColor(R.color.colored_trace_3),
                        context.getResources().getColor(R.color.colored_trace_4),
                        context.getResources().getColor(R.color.colored_trace_5)
                };
        }
    }
}
