package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.data.WorkoutInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an interval workout as a row of bars, one per interval, as wide as its share of the
 * workout and as high as its intensity, in the intensity's colour. Intervals already done and the
 * done part of the current one are drawn solid, the rest faded.
 */
public class IntervalGraphView extends View {
    /** Assumed speed (m/s) to weigh distance intervals against time intervals. */
    private static final float METERS_PER_SECOND = 3f;
    private static final int FADED_ALPHA = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<WorkoutInterval> intervals = new ArrayList<WorkoutInterval>();
    private int currentInterval = -1;
    private float progress;
    private boolean editable = true;

    public IntervalGraphView(Context context) {
        this(context, null);
    }

    public IntervalGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntervals(List<WorkoutInterval> intervals) {
        this.intervals = intervals == null ? new ArrayList<WorkoutInterval>() : intervals;
        invalidate();
    }

    public List<WorkoutInterval> getIntervals() {
        return intervals;
    }

    public void setCurrentInterval(int currentInterval) {
        this.currentInterval = currentInterval;
        invalidate();
    }

    /**
     * Progress of the current interval, 0 to 1.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    private static float weight(WorkoutInterval interval) {
        float value = Math.max(interval.value, 1);
        return interval.base == 2 ? value : value / METERS_PER_SECOND;
    }

    /** Bar height as a share of the view: slow low, fast high. */
    private static float heightShare(int intensity) {
        switch (intensity) {
            case 1:
                return 0.6f;
            case 2:
                return 1f;
            case 0:
            case 8:
                return 0.4f;
            default:
                return 0.3f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (intervals.isEmpty() || getWidth() == 0) {
            return;
        }
        float total = 0;
        for (WorkoutInterval interval : intervals) {
            total += weight(interval);
        }
        float x = 0;
        float height = getHeight();
        for (int i = 0; i < intervals.size(); i++) {
            WorkoutInterval interval = intervals.get(i);
            float width = getWidth() * weight(interval) / total;
            float top = height * (1f - heightShare(interval.intensity));
            paint.setColor(getResources().getColor(WorkoutInterval.getIntensityColor(interval.intensity)));
            float doneWidth = i < currentInterval ? width : (i == currentInterval ? width * progress : 0);
            paint.setAlpha(255);
            canvas.drawRect(x, top, x + doneWidth, height, paint);
            paint.setAlpha(FADED_ALPHA);
            canvas.drawRect(x + doneWidth, top, x + width, height, paint);
            x += width;
        }
    }
}
