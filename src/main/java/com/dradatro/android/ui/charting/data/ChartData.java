package com.dradatro.android.ui.charting.data;

import android.graphics.PointF;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of the session graphs, built from the splits of a split table: x is the share of the
 * whole distance (or duration), y the value mapped to 0..1 between the series' bottom and top.
 * With a heart rate line on the same chart the series keeps to the lower part of the height.
 */
public abstract class ChartData {
    private static final float HEIGHT_WITH_HEART_RATE = 0.6f;
    private static final float HEIGHT_ALONE = 0.85f;

    public float startValue;
    public float endValue;
    public float startX;
    public float endX;
    public boolean showStartLabel;
    public boolean showEndLabel;

    protected final boolean distanceBased;
    protected final float height;
    protected float bottom;
    protected float top;
    private final ArrayList<PointF> points = new ArrayList<>();
    private final List<Float> values = new ArrayList<>();
    private final List<Float> xs = new ArrayList<>();

    protected ChartData(SplitTableViewModel model, boolean hasHeartRate, boolean distanceBased) {
        this.distanceBased = distanceBased;
        this.height = hasHeartRate ? HEIGHT_WITH_HEART_RATE : HEIGHT_ALONE;
        List<SplitItem> items = new ArrayList<>();
        if (model != null) {
            List<SplitItem> source = distanceBased ? model.itemsDistance : model.itemsDuration;
            if (source != null) {
                for (int i = 0; i < source.size(); i++) {
                    items.add(source.get(i));
                }
            }
        }
        if (items.isEmpty()) {
            return;
        }
        SplitItem last = items.get(items.size() - 1);
        float total = distanceBased ? last.getOverallDistance() : last.overallDuration;
        for (SplitItem item : items) {
            if (!accepts(item)) {
                continue;
            }
            float position = distanceBased ? item.getOverallDistance() : item.overallDuration;
            xs.add(total > 0 ? position / total : 0f);
            values.add(getValue(item));
        }
    }

    /**
     * Value of the series at one split.
     */
    protected abstract float getValue(SplitItem item);

    /**
     * Splits without a value for this series (e.g. no heart rate) are left out.
     */
    protected boolean accepts(SplitItem item) {
        return true;
    }

    /**
     * Sets the value range and builds the points; subclasses call this once their range is known.
     */
    protected final void build(float bottom, float top) {
        this.bottom = bottom;
        this.top = top;
        points.clear();
        for (int i = 0; i < values.size(); i++) {
            points.add(new PointF(xs.get(i), normalize(values.get(i))));
        }
        if (!points.isEmpty()) {
            startX = xs.get(0);
            startValue = values.get(0);
            endX = xs.get(xs.size() - 1);
            endValue = values.get(values.size() - 1);
        }
    }

    protected final float minValue() {
        float min = Float.MAX_VALUE;
        for (float v : values) {
            min = Math.min(min, v);
        }
        return values.isEmpty() ? 0f : min;
    }

    protected final float maxValue() {
        float max = -Float.MAX_VALUE;
        for (float v : values) {
            max = Math.max(max, v);
        }
        return values.isEmpty() ? 0f : max;
    }

    /**
     * Maps a value into 0..1 of the chart height.
     */
    public float normalize(float value) {
        float range = top - bottom;
        if (range == 0f) {
            return 0f;
        }
        float n = (value - bottom) / range;
        return Math.max(0f, Math.min(1f, n)) * height;
    }

    /**
     * The series' value at a position (0..1 of the x axis), interpolated between the splits
     * around it; the first or last value outside them.
     */
    public float getValueAt(float position) {
        if (values.isEmpty()) {
            return 0f;
        }
        if (position <= xs.get(0)) {
            return values.get(0);
        }
        for (int i = 1; i < xs.size(); i++) {
            float x = xs.get(i);
            if (position <= x) {
                float x0 = xs.get(i - 1);
                float f = x > x0 ? (position - x0) / (x - x0) : 1f;
                return values.get(i - 1) + f * (values.get(i) - values.get(i - 1));
            }
        }
        return values.get(values.size() - 1);
    }

    public float getAverageLine(float average) {
        return normalize(average);
    }

    public boolean hasData() {
        return !points.isEmpty();
    }

    public ArrayList<PointF> getPoints() {
        // a copy, as a line renderer inserts its own points while laying out
        return new ArrayList<>(points);
    }
}
