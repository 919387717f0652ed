/*
 * Draws pie wedges that start at the top and run clockwise, each sweeping value / total of a full
 * turn, then covers the middle with a white disc so they read as a ring. setSegments, setTotal and
 * setSegmentValue each lead to a redraw.
 */
package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of segments whose values are parts of a total, clockwise from the top.
 */
public class PieChartView extends View {
    private final List<PieChartSegment> segments = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Divisor for every segment's sweep. The values need not add up to it, so a shortfall leaves a
     * gap and an excess wraps past the top.
     */
    private float total = 100f;

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegments(List<PieChartSegment> segments) {
        this.segments.clear();
        for (PieChartSegment segment : segments) {
            // Copies are stored, so later changes to the caller's segment objects do not reach the
            // chart.
            this.segments.add(new PieChartSegment(segment.color, segment.value));
        }
        invalidate();
    }

    public void setTotal(float total) {
        this.total = total;
        invalidate();
    }

    /**
     * Sets one segment's value; the segment is redrawn at once (delay 0) or after delay ms.
     */
    public void setSegmentValue(int index, float value, long delay) {
        // An index out of range is ignored, with no redraw.
        if (index >= 0 && index < segments.size()) {
            segments.get(index).value = value;
            if (delay > 0) {
                postInvalidateDelayed(delay);
            } else {
                invalidate();
            }
        }
    }

    public List<PieChartSegment> getSegments() {
        // Returns the internal list itself, so changes made through it show only at the next
        // redraw.
        return segments;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        // Canvas angles start at three o'clock and grow clockwise, so -90 is the top. With total
        // 100, a value of 25 sweeps 90 degrees; a total of zero or less makes every sweep 0.
        float start = -90f;
        for (PieChartSegment segment : segments) {
            float sweep = total > 0 ? segment.value / total * 360f : 0f;
            paint.setColor(segment.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(0xffffffff);
        // The disc's radius is 0.3 of the side and the pie's is 0.5, so the ring is 0.2 of the
        // side thick.
        canvas.drawCircle(cx, cy, size * 0.3f, paint);
    }
}
