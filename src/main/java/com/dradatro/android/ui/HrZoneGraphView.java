/*
 * Draws a polyline of (x, value) points scaled to the view, with each segment coloured by the zone
 * its end value falls in. setData copies the points and the zone filters, and zoneOf, colorOf and
 * the x and y mappings turn them into drawing. A tap is mapped back to the nearest point by x, and
 * that point's zone goes to the listener. selectZone only changes the drawing: other zones are
 * dimmed.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradatro.android.ui.charting.PointFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of values over time, each stretch coloured by the zone (filter) its value falls in.
 * Tapping the graph selects the zone of the value under the finger.
 */
public class HrZoneGraphView extends View {

    public interface ZoneSelectionListener {
        void onZoneSelected(int zone);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both lists are copies filled by setData, so later changes to the caller's lists do not reach
     * the graph.
     */
    private final List<PointF> points = new ArrayList<>();
    private final List<PointFilter> zones = new ArrayList<>();
    private float min;
    private float max;
    /**
     * -1 means no selection, and then every segment is drawn at full alpha.
     */
    private int selectedZone = -1;
    private ZoneSelectionListener listener;

    public HrZoneGraphView(Context context) {
        super(context);
        init();
    }

    public HrZoneGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
    }

    public void setZoneSelectionListener(ZoneSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Points are (time or distance, value); min and max bound the value axis; each filter is a
     * zone with its threshold..limit band and its colour in size.
     */
    public void setData(List<PointF> points, float min, float max, List<PointFilter> zones) {
        this.points.clear();
        this.points.addAll(points);
        this.zones.clear();
        this.zones.addAll(zones);
        this.min = min;
        this.max = max;
        invalidate();
    }

    public void selectZone(int zone) {
        selectedZone = zone;
        invalidate();
    }

    public int getSelectedZone() {
        return selectedZone;
    }

    /**
     * The zone (filter kind) a value lies in, or -1.
     */
    public int zoneOf(float value) {
        for (PointFilter zone : zones) {
            // Both ends are inclusive and the first matching filter wins, so a value on a shared
            // boundary goes to the earlier zone in the list.
            if (value >= zone.threshold && value <= zone.limit) {
                return zone.kind;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fewer than two points give no segment, and max <= min would make y divide by zero or a
        // negative range.
        if (points.size() < 2 || max <= min) {
            return;
        }
        float first = points.get(0).x;
        float last = points.get(points.size() - 1).x;
        float width = last - first;
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1);
            PointF b = points.get(i);
            // A segment takes the zone of its end point, not its start.
            int zone = zoneOf(b.y);
            paint.setColor(colorOf(zone));
            // Segments outside the selected zone are drawn at 96 of 255 alpha.
            paint.setAlpha(selectedZone == -1 || selectedZone == zone ? 255 : 96);
            Path path = new Path();
            path.moveTo(x(a.x, first, width), y(a.y));
            path.lineTo(x(b.x, first, width), y(b.y));
            canvas.drawPath(path, paint);
        }
    }

    private int colorOf(int zone) {
        for (PointFilter filter : zones) {
            if (filter.kind == zone) {
                // The filter's size field is read as the ARGB colour of its zone.
                return filter.size;
            }
        }
        // Opaque grey for -1 or for any zone that has no filter.
        return 0xff9e9e9e;
    }

    private float x(float value, float first, float width) {
        // Maps data x linearly onto the view width: first 0, last 100 and a width of 500 px put 50
        // at 250 px; when all x values are equal, every point sits at 0.
        return width > 0 ? (value - first) / width * getWidth() : 0f;
    }

    private float y(float value) {
        float clamped = Math.max(min, Math.min(max, value));
        // Values are clamped into min..max and flipped because canvas y grows downward: with min
        // 100, max 200 and a height of 300, the value 150 lands at 150 and 250 sticks to the top
        // edge.
        return getHeight() - (clamped - min) / (max - min) * getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && points.size() > 1 && getWidth() > 0) {
            float first = points.get(0).x;
            // The inverse of x(): the touch position becomes a data x along the first..last span.
            float at = first + event.getX() / getWidth() * (points.get(points.size() - 1).x - first);
            PointF nearest = points.get(0);
            for (PointF point : points) {
                // The comparison is strict, so on a tie the earlier point is kept.
                if (Math.abs(point.x - at) < Math.abs(nearest.x - at)) {
                    nearest = point;
                }
            }
            int zone = zoneOf(nearest.y);
            // Taps on values outside every zone are ignored, and the graph does not select the
            // zone itself; a listener has to call selectZone.
            if (zone != -1 && listener != null) {
                listener.onZoneSelected(zone);
            }
        }
        // Returning true for every action, ACTION_DOWN included, keeps the gesture coming through
        // to ACTION_UP.
        return true;
    }
}
