/*
 * Draws a horizontal line across the chart at a fixed fraction of its drawable height, with
 * fraction 0 at the bottom and 1 at the top. attach computes the line's y and splits it into paths
 * of at most 2000 px, and draw strokes them in order. The paint always uses STROKE, even for a
 * filled style.
 */
package com.dradatro.android.ui.charting.linerender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import com.dradatro.android.ui.charting.ChartView;
import com.dradatro.android.ui.charting.graph.ChartItem;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReferenceLine extends ChartItem {

    private final ArrayList<Path> paths;
    private final Paint paint;
    private final float fraction;
    private int viewWidth;
    private int viewHeight;

    public ReferenceLine(Context context, float fraction, LineStyle style) {
        this.fraction = fraction;
        this.paths = new ArrayList<>();
        // A filled style gets stroke width 0, which Android draws as a
        // one-pixel hairline.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(style.color);
        this.paint.setStrokeWidth(style.filled ? 0.0f : style.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        if (style.dashed) {
            // Dashes are 2 dp long with 1 dp gaps, phase 10.
            this.paint.setPathEffect(new DashPathEffect(new float[]{TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics())}, 10.0f));
        }
    }

    @Override
    public final void attach(ChartView chartView) {
        this.viewWidth = chartView.getContentWidth(this);
        this.viewHeight = chartView.getVerticalOffset(this);
        float width = this.viewWidth;
        // As in DataLine, the stroke width is taken off the height and half of it added back to y,
        // so the stroke stays inside the area.
        float height = ((float) this.viewHeight) - this.paint.getStrokeWidth();
        float strokeWidth = this.paint.getStrokeWidth() / 2.0f;
        this.paths.clear();
        float lineY = height * (1.0f - this.fraction);
        // The line is split into paths of at most 2000 px each
        for (int i = 0; i < this.viewWidth; i += 2000) {
            Path path = new Path();
            path.moveTo((float) i, lineY + strokeWidth);
            path.lineTo(Math.min(((float) i) + 2000.0f, width), lineY + strokeWidth);
            this.paths.add(path);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Iterator<Path> it = this.paths.iterator();
        while (it.hasNext()) {
            canvas.drawPath(it.next(), this.paint);
        }
    }

    @Override
    public final int getPriority() {
        return 10;
    }
}
