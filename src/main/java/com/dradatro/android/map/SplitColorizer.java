/*
 * Turns each SplitItem into a position between 0 and 1 along a five-color gradient. The measure
 * depends on the trace type, and the from and to values are copied from the ColoredTraceInfo at
 * construction. Heart-rate types remember the last fraction they produced, so a missing reading
 * repeats the previous color. The result therefore depends on the order in which splits are
 * passed. Zone coloring (type 6) uses heart-rate-zone colors; every other type uses the general
 * trace colors.
 */
package com.dradatro.android.map;

import android.content.Context;

import com.dradatro.android.data.GpsSplitItem;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.bolt.ColoredTraceInfo;
import com.dradatro.android.mountainbike.lite.R;

import java.util.List;

/**
 * Colors the trace of split items based on a {@link ColoredTraceInfo}.
 *
 */
public final class SplitColorizer extends SplitColorMapper {

    /**
     * -1 is returned for missing readings until a valid one has been seen.
     */
    private float lastHeartRateFraction = -1f;
    private float lastZoneFraction = -1f;
    /**
     * The type of value used to color the trace
     */
    private int traceType;
    private Context context;
    private float fromValue;
    private float toValue;

    public SplitColorizer(final Context context, final List<SplitItem> splits, final ColoredTraceInfo traceInfo, final int itemCount) {
        super(splits, itemCount);
        this.traceType = traceInfo.getTraceType();
        this.fromValue = traceInfo.getFromValue();
        this.toValue = traceInfo.getToValue();
        this.context = context;
    }

    @Override
    public final float getSplitFraction(final GpsSplitItem splitItem) {
        final SplitItem runSplitItem = (SplitItem) splitItem;
        float fraction = 0f;
        // Uses the absolute range, so from and to may be given in either order.
        final float fromToDistance = Math.abs(this.toValue - this.fromValue);
        switch (traceType) {
            case 1:
                // Speed scaled linearly. For example, from 10 and to 30 with speed 25 gives 15 /
                // 20 = 0.75.
                fraction = clamp01((runSplitItem.speed - this.fromValue) / fromToDistance);
                break;
            case 2:
                // Inverted speed: the same example gives 1 - 0.75 = 0.25.
                fraction = 1f - clamp01((runSplitItem.speed - this.fromValue) / fromToDistance);
                break;
            case 3:
                fraction = clamp01(1f * (runSplitItem.elevation - this.fromValue) / fromToDistance);
                break;
            case 4:
                // A slope of 20, up or down, reaches 1, because 20 * 5 / 100 = 1.
                fraction = clamp01(Math.abs(runSplitItem.slope) * 5f / 100f);
                break;
            case 5:
                // A heart rate of 0 is treated as no reading and repeats the last computed
                // fraction.
                if (runSplitItem.heartRate == 0) {
                    fraction = this.lastHeartRateFraction;
                } else {
                    fraction = clamp01((runSplitItem.heartRate - this.fromValue) * 1f / fromToDistance);
                    this.lastHeartRateFraction = fraction;
                }
                break;
            case 6:
                // Zones map to the steps 0, 0.25, 0.5, 0.75 and 1. TooLow and Easy keep the
                // initial 0, and any other zone repeats the last zone fraction.
                switch (HeartRateZoneStatistics.HrZone.getZone(runSplitItem.heartRateZone)) {
                    case TooLow:
                    case Easy:
                        break;
                    case FatBurning:
                        fraction = .25f;
                        break;
                    case Aerobic:
                        fraction = .5f;
                        break;
                    case Anaerobic:
                        fraction = .75f;
                        break;
                    case RedLine:
                    case TooHigh:
                        fraction = 1f;
                        break;
                    default:
                        fraction = this.lastZoneFraction;
                        break;
                }
                // Stored after every zone case, so a repeated value is stored again as well.
                this.lastZoneFraction = fraction;
                break;
            default:
                break;
        }

        return fraction;
    }

    @Override
    public final int[] getGradientColors() {
        switch (traceType) {
            case 6:
                // Five zone colors, one for each of the five zone steps from 0 to 1.
                return new int[]{
                        context.getResources().getColor(R.color.heart_rate_zone_easy),
                        context.getResources().getColor(R.color.heart_rate_zone_fatburning),
                        context.getResources().getColor(R.color.heart_rate_zone_aerobic),
                        context.getResources().getColor(R.color.heart_rate_zone_anaerobic),
                        context.getResources().getColor(R.color.heart_rate_zone_redline)
                };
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
