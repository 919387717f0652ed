/*
 * Turns a ChartData series of normalized points into Android Paths and draws them either as a
 * stroked line or as a filled area, with optional value labels at the start and end. attach reads
 * the content width and vertical offset from the ChartView, then rebuilds the path list and the
 * labels. draw only replays what attach stored, so attach must run first and again whenever the
 * size changes. Point x and y are fractions of the width and of the drawable height, with y = 1 at
 * the top. Paths are cut at every 2000 px boundary, and a new Path starts at each cut.
 */
package com.dradatro.android.ui.charting.linerender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.charting.ChartView;
import com.dradatro.android.ui.charting.data.ChartData;
import com.dradatro.android.ui.charting.data.ZeroChartData;
import com.dradatro.android.ui.charting.graph.ChartItem;

import java.util.ArrayList;
import java.util.Iterator;

public final class DataLine extends ChartItem {
    /**
     * One Path per 2000 px horizontal slice, cleared and refilled by attach and drawn in list
     * order by draw.
     */
    private final ArrayList<Path> paths;
    private final LineStyle style;
    private final ChartData data;
    private final Paint linePaint;
    private final Paint fillPaint;
    private final Paint labelBackgroundPaint;
    private final Paint labelTextPaint;
    /**
     * 4 dp converted to pixels; it lifts the label baseline above its point (twice this value) and
     * is the radius of the marker dot.
     */
    private final float labelPadding;
    private ValueLabel startLabel;
    private ValueLabel endLabel;

    public DataLine(Context context, ChartData data, LineStyle style) {
        this.data = data;
        this.style = style;
        this.paths = new ArrayList<>();
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setColor(style.color);
        // A filled area uses FILL with zero stroke width, so halfStroke in attach is 0 for filled
        // lines and only stroked lines are shifted down by half their width.
        this.linePaint.setStrokeWidth(style.filled ? 0.0f : style.strokeWidth);
        this.linePaint.setStyle(style.filled ? Paint.Style.FILL : Paint.Style.STROKE);
        if (style.dashed) {
            this.linePaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 10.0f));
        }
        if (style.cornerRadius > 0) {
            this.linePaint.setPathEffect(new CornerPathEffect((float) style.cornerRadius));
        }
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        // Darker variant of the line color for the label text and marker
        float[] hsv = new float[3];
        Color.colorToHSV(style.color, hsv);
        // Scales the HSV value to 60% (for example 1.0 becomes 0.6) while keeping hue and
        // saturation, giving the darker shade used for label text and the marker dot.
        hsv[2] = hsv[2] * 0.6f;
        int darkColor = Color.HSVToColor(hsv);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setColor(darkColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
        this.labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelTextPaint.setColor(darkColor);
        this.labelTextPaint.setTextSize((float) context.getResources().getDimensionPixelSize(R.dimen.text_size_x_small));
        this.labelTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelBackgroundPaint.setStyle(Paint.Style.FILL);
        // Semi-transparent white
        this.labelBackgroundPaint.setColor(-855638017);
    }

    @Override
    public final void attach(ChartView chartView) {
        int contentWidth = chartView.getContentWidth(this);
        int verticalOffset = chartView.getVerticalOffset(this);
        float width = (float) contentWidth;
        // The stroke width is taken off the height and half of it is added back to each y, so a
        // stroke of 4 on an offset of 200 gives height 196 and maps y = 1 to 2 and y = 0 to 198,
        // keeping the whole stroke inside the area.
        float height = ((float) verticalOffset) - this.linePaint.getStrokeWidth();
        float halfStroke = this.linePaint.getStrokeWidth() / 2.0f;
        ArrayList<PointF> points = this.data.getPoints();
        this.paths.clear();
        if (!points.isEmpty()) {
            Path path = new Path();
            this.paths.add(path);
            PointF first = points.get(0);
            // A filled area starts on the baseline at x = 0 and rises to the first point, so the
            // shape encloses the area under the line.
            if (this.style.filled) {
                path.moveTo(0.0f, ((float) verticalOffset) + halfStroke);
                float firstY = (1.0f - first.y) * height;
                path.lineTo(0.0f, firstY + halfStroke);
                path.lineTo(0.0f, firstY + halfStroke);
            } else {
                path.moveTo(0.0f, ((1.0f - first.y) * height) + halfStroke);
            }
            // A new path is started every 2000 px; an interpolated point is inserted at each boundary
            int segment = 1;
            for (int index = 1; index < points.size(); index++) {
                PointF point = points.get(index);
                // Points up to the current boundary (segment × 2000 px) go into the current path;
                // the first point past it triggers a cut.
                if (point.x * width <= ((float) (segment * 2000))) {
                    float y = (1.0f - point.y) * height;
                    path.lineTo(point.x * width, y + halfStroke);
                } else {
                    PointF previous = points.get(index - 1);
                    // Fraction of the way from the previous point to this one where the boundary
                    // lies, e.g. previous at 1800 px and this point at 2400 px give (2000 − 1800)
                    // / 600 = 1/3, and the boundary y is one third of the way between their y
                    // values.
                    float ratio = (((float) (segment * 2000)) - (previous.x * width)) / ((point.x - previous.x) * width);
                    PointF boundary = new PointF(((float) (segment * 2000)) / width, (ratio * (point.y - previous.y)) + previous.y);
                    // Inserting the boundary shifts the current point to index + 1, so the next
                    // pass draws it with the boundary as its previous point; a segment that
                    // crosses several boundaries is cut at each one in turn. The insertion changes
                    // the list that getPoints returned.
                    points.add(index, boundary);
                    float boundaryY = (1.0f - boundary.y) * height;
                    path.lineTo(boundary.x * width, boundaryY + halfStroke);
                    if (this.style.filled) {
                        path.lineTo(boundary.x * width, boundaryY + halfStroke);
                        // The filled slice is closed by dropping to the baseline, pushed down by
                        // cornerRadius so the rounding effect does not lift the bottom edge into
                        // view.
                        path.lineTo(boundary.x * width, ((float) verticalOffset) + halfStroke + ((float) this.style.cornerRadius));
                    } else {
                        path.lineTo(boundary.x * width, ((1.0f - boundary.y) * height) + halfStroke);
                    }
                    path = new Path();
                    this.paths.add(path);
                    if (this.style.filled) {
                        // The next filled slice starts half a pixel left of the boundary, so it
                        // overlaps the previous slice instead of leaving a seam.
                        path.moveTo((boundary.x * width) - 0.5f, ((float) verticalOffset) + halfStroke);
                        path.lineTo((boundary.x * width) - 0.5f, boundaryY + halfStroke);
                        path.lineTo(boundary.x * width, boundaryY + halfStroke);
                    } else {
                        path.moveTo(boundary.x * width, boundaryY + halfStroke);
                    }
                    // Advances to the next 2000 px boundary; the loop keeps running on the
                    // enlarged list.
                    segment++;
                }
            }
            PointF last = points.get(points.size() - 1);
            if (this.style.filled) {
                // The last point is extended flat to cornerRadius past the right edge, so the
                // rounded corner falls outside the visible width.
                path.lineTo(((float) this.style.cornerRadius) + width, ((1.0f - last.y) * height) + halfStroke);
                path.lineTo(((float) this.style.cornerRadius) + width, ((float) verticalOffset) + halfStroke + ((float) this.style.cornerRadius));
            } else {
                path.lineTo(((float) this.style.cornerRadius) + width, ((1.0f - last.y) * height) + halfStroke);
            }
            // Labels are built only when points exist, and their text comes from the style's
            // formatter when one is set, otherwise from Float.toString.
            if (this.data.showStartLabel) {
                this.startLabel = new ValueLabel(this.data, true, width, height, halfStroke, this.style.labelFormatter != null ? this.style.labelFormatter.getLabel(this.data.startValue) : Float.toString(this.data.startValue));
            }
            if (this.data.showEndLabel) {
                this.endLabel = new ValueLabel(this.data, false, width, height, halfStroke, this.style.labelFormatter != null ? this.style.labelFormatter.getLabel(this.data.endValue) : Float.toString(this.data.endValue));
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Iterator<Path> it = this.paths.iterator();
        while (it.hasNext()) {
            canvas.drawPath(it.next(), this.linePaint);
        }
        if (this.startLabel != null) {
            this.startLabel.draw(canvas);
        }
        if (this.endLabel != null) {
            this.endLabel.draw(canvas);
        }
    }

    @Override
    public final int getPriority() {
        // ZeroChartData lines get 0 and every other series 20; ReferenceLine returns 10, which
        // ranks between them.
        return this.data.getClass() == ZeroChartData.class ? 0 : 20;
    }

    public final class ValueLabel {
        private RectF background;
        private PointF point;
        private PointF textPosition;
        private String text;

        /**
         * Places the marker on the line using startX/startValue or endX/endValue, with the value
         * normalized through the same y mapping attach uses.
         */
        public ValueLabel(ChartData chartData, boolean isStart, float width, float height, float halfStroke, String label) {
            if (isStart) {
                this.point = new PointF(chartData.startX * width, ((1.0f - chartData.normalize(chartData.startValue)) * height) + halfStroke);
            } else {
                this.point = new PointF(chartData.endX * width, ((1.0f - chartData.normalize(chartData.endValue)) * height) + halfStroke);
            }
            Rect rect = new Rect();
            DataLine.this.labelTextPaint.getTextBounds(label, 0, label.length(), rect);
            // Centers the text on the point (rect.width() / 2 is integer division) and puts its
            // baseline two label paddings above the point.
            this.textPosition = new PointF(this.point.x - ((float) (rect.width() / 2)), this.point.y - (DataLine.this.labelPadding * 2.0f));
            // Keep the label inside the horizontal bounds
            this.textPosition.x = Math.max(4.0f, this.textPosition.x);
            // The min is applied last, so a label wider than width − 8 ends up left of x = 4
            // instead of being cut on the right.
            this.textPosition.x = Math.min((width - ((float) rect.width())) - 4.0f, this.textPosition.x);
            this.text = label;
            // getTextBounds gives bounds relative to the baseline origin, so offsetting by the
            // text position lines them up with the drawn text; the inset of −3 grows the box by 3
            // px on every side.
            this.background = new RectF(rect);
            this.background.offset(this.textPosition.x, this.textPosition.y);
            this.background.inset(-3.0f, -3.0f);
        }

        public final void draw(Canvas canvas) {
            // Background first, then text, then the marker dot, so the text sits on its box and
            // the dot is drawn on top of the line.
            canvas.drawRoundRect(this.background, 2.0f, 2.0f, DataLine.this.labelBackgroundPaint);
            canvas.drawText(this.text, this.textPosition.x, this.textPosition.y, DataLine.this.labelTextPaint);
            canvas.drawCircle(this.point.x, this.point.y, DataLine.this.labelPadding, DataLine.this.fillPaint);
        }
    }
}
