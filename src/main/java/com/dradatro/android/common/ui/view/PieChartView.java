/*
 * Draws slices as wedges clockwise from twelve o'clock, each sweeping its percentage times 360
 * degrees, then paints a white disc over the centre to leave a ring. Taps are resolved on release:
 * those outside the ring are ignored, those inside the disc go to onInnerCircleSelected, and those
 * on the ring are matched by angle against the same running sweep order used for drawing. A hit
 * selects the slice, redraws with the other slices faded and reports the slice's id. Without a
 * listener, taps change nothing.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of slices in the given order, clockwise from the top. Tapping a slice selects it (and
 * tells the listener its id); tapping the inner circle tells the listener so.
 */
public class PieChartView extends View {

    public interface PieSelectionListener {
        void onPieSelected(int id);

        void onInnerCircleSelected();
    }

    /**
     * Disc radius as a fraction of the outer radius; it is used both to draw the disc and for the
     * inner-circle hit test.
     */
    private static final float INNER_RADIUS = 0.6f;
    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieSelectionListener listener;
    /**
     * -1 means no selection, and then every slice draws fully opaque.
     */
    private int selectedId = -1;

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieSelectionListener(PieSelectionListener listener) {
        this.listener = listener;
    }

    public void setSlices(List<? extends PieSlice> slices) {
        this.slices.clear();
        this.slices.addAll(slices);
        invalidate();
    }

    public void setSegments(List<? extends PieSlice> segments) {
        setSlices(segments);
    }

    /**
     * Returns the live list rather than a copy; changes made to it appear after the next redraw.
     */
    public List<PieSlice> getSlices() {
        return slices;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void selectPie(int id, boolean redraw) {
        selectedId = id;
        if (redraw) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        float start = -90f;
        for (PieSlice slice : slices) {
            // Percentages are fractions of one, so 0.25 sweeps 90 degrees; if they sum to less
            // than 1, part of the ring stays empty.
            float sweep = slice.percentage * 360f;
            paint.setColor(slice.color);
            // When a slice is selected, the other slices draw at half alpha (128).
            paint.setAlpha(selectedId == -1 || selectedId == slice.id ? 255 : 128);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        // setColor resets alpha to opaque, so the disc does not inherit the last slice's faded
        // alpha.
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, size / 2f * INNER_RADIUS, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the down event keeps the gesture coming, so the later up event
        // arrives here.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Without a listener nothing happens, not even a selection.
        if (listener == null || distance > radius) {
            return true;
        }
        if (distance < radius * INNER_RADIUS) {
            listener.onInnerCircleSelected();
            return true;
        }
        // On screen, y grows downward, so atan2 measures clockwise from the right; adding 90 moves
        // zero to the top, and adding 360 then taking % 360 keeps the angle in [0, 360). A tap
        // straight above the centre gives -90 + 90 + 360 = 360, which wraps to 0.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (PieSlice slice : slices) {
            float sweep = slice.percentage * 360f;
            // Half-open ranges give a tap on a border to the later slice; an angle past the last
            // slice matches nothing.
            if (angle >= start && angle < start + sweep) {
                selectPie(slice.id, true);
                listener.onPieSelected(slice.id);
                break;
            }
            start += sweep;
        }
        return true;
    }
}
