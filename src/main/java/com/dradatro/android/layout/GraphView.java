/*
 * Draws a chart of up to three float series over a four-line grid, with four value labels per
 * series on the left or right edge and five labels along the bottom. setSeries stores a series,
 * marks it present and builds its labels, while setMaxValue builds the bottom labels, so
 * setDistanceMode and setMetric must come before it to affect them. onDraw draws the grid and
 * titles, stops there until the bottom labels and the labels of every present series exist, then
 * places the value labels by which series are present and draws each series as a filled area or a
 * line, or series 0 as bars in bar mode.
 */
package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.remoteControl.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;

public class GraphView extends View {

    private String leftTitle = "";
    private String rightTitle = "";
    private String bottomTitle = "";
    private String centerTitle = "";

    /**
     * All sizes are in pixels, converted from dp once in the constructor; leftMargin, twice the
     * padding, is where the grid, the labels and the data start.
     */
    private final float thickStroke;
    private final float thinStroke;
    private final int largeTextSize;
    private final int smallTextSize;
    private final int padding;
    private final int leftMargin;
    private final int labelGap;

    /**
     * Four labels per series in drawing order: index 0 holds the maximum for the top grid line and
     * index 3 the minimum for the baseline.
     */
    private String [] series0Labels;
    private String [] series1Labels;
    private String [] series2Labels;

    /**
     * Whole-number values behind the labels; series 1 leaves its array at zeros when it uses the
     * hours and minutes format.
     */
    private int [] series0Values;
    private int [] series1Values;
    private int [] series2Values;

    /**
     * Five bottom labels, built only when buildLabels gets series 3, from setMaxValue or
     * setSeries; while null, onDraw draws just the grid and titles.
     */
    private String [] xLabels;

    private Paint.Style series0Style;
    private Paint.Style series1Style;
    private Paint.Style series2Style;
    
    /**
     * When true, minValue returns 0 so every range starts at zero; the constructor sets it false.
     */
    private boolean clampAtZero;
    
    private static final int seriesColor0 = Color.rgb(69, 114, 167);
    private static final int seriesColor1 = Color.rgb(137, 165, 78);
    private static final int seriesColor2 = Color.rgb(200, 100, 70);

    private static int gridColor = Color.DKGRAY;
    private static int axisColor = Color.GRAY;
    private static int titleColor = Color.BLACK;
    /**
     * Colour of series 1; when it equals seriesColor1, series 1 labels are formatted as hours and
     * minutes. The right-hand paints copy it once in the constructor.
     */
    private int activeColor = seriesColor0;
    private int labelColor = Color.GRAY;

    private final Paint gridPaint = new Paint();

    private boolean hasSeries0 = false;
    private final Paint leftLabelPaint = new Paint();
    private final Paint leftAxisPaint = new Paint();
    private float[] series0Data = null;
    /**
     * A cached series ignores zeros as well as negative values when its minimum is taken.
     */
    private boolean series0Cached;

    private boolean hasSeries1 = false;
    private final Paint rightLabelPaint = new Paint();
    private final Paint rightAxisPaint = new Paint();
    private float[] series1Data = null;
    private boolean series1Cached;

    private boolean hasSeries2 = false;
    private final Paint centerLabelPaint = new Paint();
    private final Paint series2AxisPaint = new Paint();
    private float[] series2Data = null;
    private boolean series2Cached;

    private final Paint bottomLabelPaint = new Paint();
    private final Paint bottomAxisPaint = new Paint();

    /**
     * Both flags are read when the bottom labels are built, not when drawing, so a change shows
     * only after those labels are rebuilt.
     */
    private boolean distanceMode;
    private boolean metric;

    public GraphView(final Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        largeTextSize = DradatroUtils.dpToPxRounded(context, 12);
        smallTextSize = DradatroUtils.dpToPxRounded(context, 10);
        thickStroke = DradatroUtils.dpToPxRounded(context, 3.5f);
        thinStroke = DradatroUtils.dpToPxRounded(context, 0.33f);
        padding = DradatroUtils.dpToPxRounded(context, 12);
        leftMargin = 2 * padding;
        labelGap = DradatroUtils.dpToPxRounded(context, 2);

        gridPaint.setAntiAlias(true);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(thinStroke);

        leftLabelPaint.setAntiAlias(true);
        leftLabelPaint.setTextAlign(Align.LEFT);
        leftLabelPaint.setTextSize(largeTextSize);
        leftLabelPaint.setColor(labelColor);
        leftAxisPaint.setAntiAlias(true);
        leftAxisPaint.setTextAlign(Align.RIGHT);
        leftAxisPaint.setTextSize(smallTextSize);
        leftAxisPaint.setColor(labelColor);

        rightLabelPaint.setAntiAlias(true);
        rightLabelPaint.setTextAlign(Align.RIGHT);
        rightLabelPaint.setTextSize(largeTextSize);
        rightLabelPaint.setColor(activeColor);
        rightAxisPaint.setAntiAlias(true);
        rightAxisPaint.setTextAlign(Align.LEFT);
        rightAxisPaint.setTextSize(smallTextSize);
        rightAxisPaint.setColor(activeColor);

        centerLabelPaint.setAntiAlias(true);
        centerLabelPaint.setTextAlign(Align.CENTER);
        centerLabelPaint.setTextSize(largeTextSize);
        centerLabelPaint.setColor(seriesColor2);
        series2AxisPaint.setAntiAlias(true);
        series2AxisPaint.setTextAlign(Align.RIGHT);
        series2AxisPaint.setTextSize(smallTextSize);
        series2AxisPaint.setColor(seriesColor2);

        bottomLabelPaint.setAntiAlias(true);
        bottomLabelPaint.setTextAlign(Align.CENTER);
        bottomLabelPaint.setTextSize(largeTextSize);
        bottomLabelPaint.setColor(gridColor);
        bottomAxisPaint.setAntiAlias(true);
        bottomAxisPaint.setTextAlign(Align.CENTER);
        bottomAxisPaint.setTextSize(smallTextSize);
        bottomAxisPaint.setColor(gridColor);

        series0Style = Paint.Style.FILL_AND_STROKE;
        series1Style = Paint.Style.FILL_AND_STROKE;
        series2Style = Paint.Style.FILL_AND_STROKE;
        distanceMode = false;
		metric = true;
		clampAtZero = false;
    }

    public final void setDistanceMode(final boolean distanceMode) {
        this.distanceMode = distanceMode;
    }

    public final void setMetric(boolean value) {
        metric = value;
    }

    /**
     * The bottom axis is series 3 in buildLabels; the range runs from 0 to maxval, and a negative
     * maxval gives 0 at both ends because minValue skips it.
     */
    public final void setMaxValue(final float maxval) {
        buildLabels(new float[]{ 0, maxval }, 3, false);
    }

    /**
     * Keeps the array itself, not a copy, so later writes to it change the drawn line but not the
     * labels. Series 0 to 2 are stored and marked present; any other number stores nothing, and 3
     * rebuilds the bottom labels from the data. The data must be non-null, as buildLabels reads
     * its length.
     */
    public final void setSeries(final int series, final float[] data, final boolean cached) {
        switch(series) {
        case 0:
            series0Data = data;
            series0Cached = cached;
            break;

        case 1:
            series1Data = data;
            series1Cached = cached;
            break;

        case 2:
            series2Data = data;
            series2Cached = cached;
            break;
        }
        switch(series) {
        case 0:
            hasSeries0 = true;
            break;

        case 1:
            hasSeries1 = true;
            break;

        case 2:
            hasSeries2 = true;
            break;
        }

        buildLabels(data, series, cached);
    }

    /**
     * drawSeries fills the translucent area under the series for FILL or FILL_AND_STROKE and draws
     * only the line for any other style; numbers other than 0 to 2 are ignored.
     */
    public final void setSeriesStyle(final int series, final Paint.Style style) {
        switch(series) {
        case 0:
            series0Style = style;
            break;

        case 1:
            series1Style = style;
            break;

        case 2:
            series2Style = style;
            break;
        }
    }

    /**
     * Each value series gets four evenly spaced labels from its minimum to its maximum, and series
     * 3 gets five for the bottom axis; any other number still scans the data but builds nothing.
     */
    private void buildLabels(final float[] data, final int series, final boolean cached) {
        float max = maxValue(data);
        float min = minValue(data, cached);

        switch (series) {
            case 0:
                series0Labels = new String[4];
                series0Values = new int[4];
                // Thirds of the range: min 0 and max 10 give a step of about 3.33 and, since the
                // cast truncates, labels 10, 6, 3, 0 from index 0.
                float step = (max - min) / 3;
                for (int i = 3, c = 0; i >= 0; --i, ++c) {
                    int val = (int) (c * step+min);
                    series0Labels[i] = String.format("%d", val);
                    series0Values[i] = val;
                }
                break;

            case 1:
                series1Labels = new String[4];
                series1Values = new int[4];
                step = (max - min) / 3;
                for (int i = 3, c = 0; i >= 0; --i, ++c) {
                    // Hours and minutes: a value of 1.5 becomes "1:30", the whole part before the
                    // colon and the fraction times 60 after it.
                    if(activeColor == seriesColor1) {
                        float val = c * step+min;

                        series1Labels[i] = String.format("%d:%02d", (int)val, ((int)(val * 60) % 60));
                    } else {
                        float val = c * step+min;
                        series1Values[i] = (int)val;
                        // Steps of one or more are rounded to whole numbers and smaller ones keep
                        // one decimal, so min 0 and max 2 give "2.0", "1.3", "0.7", "0.0";
                        // String.format uses the default locale's decimal separator.
                        if(step >= 1) {
                            series1Labels[i] = String.format("%d", Math.round(val));
                        } else {
                            series1Labels[i] = String.format("%.1f", val);
                        }
                    }
                }
                break;

            case 2:
                series2Labels = new String[4];
                series2Values = new int[4];
                step = (max - min) / 3;
                for (int i = 3, c = 0; i >= 0; --i, ++c) {
                    int val = (int) (c * step+min);
                    series2Labels[i] = String.format("%d", val);
                    series2Values[i] = val;
                }
                break;

            case 3:
                xLabels = new String[5];
                // Quarters of the range, from min at index 0 to max at index 4, e.g. 0 to 10000
                // gives 0, 2500, 5000, 7500 and 10000 before formatting.
                step = (max - min) / 4;
                for (int i = 0; i < 5; ++i) {
                    if (distanceMode) {
                        String unit = "";
                        if (metric) {
                            // The unit text comes from string resources and follows the metric
                            // flag, as does the number formatting below.
                            unit = getContext().getString(R.string.km_short);
                        } else {
                            unit = getContext().getString(R.string.miles_short);
                        }
                        xLabels[i] = DISTANCEFORMAT.formatValue(i * step + min, metric,1).toString() + " " + unit;

                    } else {
                        // Values are divided by 1000 before formatting; when the maximum is below
                        // 3,600,000 the first three characters of each formatted text are dropped.
                        if(max < 3600000) {
                            xLabels[i] = LocationDistanceUtil.formatDuration((long)((i * step + min)/1000),
                                    "%02d:%02d:%02d").substring(3);
                        } else {
                            xLabels[i] = LocationDistanceUtil.formatDuration((long)((i * step + min)/1000),
                                    "%02d:%02d:%02d");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The grid starts two paddings below the top and is the view height minus four paddings
        // tall; width, also minus four paddings, is measured from leftMargin, and grid lines end
        // at right minus padding.
        float bottom = this.getHeight();
        float right = this.getWidth() - padding;
        int top = padding * 2;
        float height = this.getHeight() - (padding * 4);
        float width = this.getWidth() - (padding * 4);
        float left = leftMargin;

        int row = 0;
        for (row = 0; row < 4; row++) {
            // Four lines at thirds of the height, e.g. a height of 300 px puts them 0, 100, 200
            // and 300 px below top; the last is the baseline and gets the title colour.
            float linePos = top + ((height / 3f) * row);
            if (row == 3) {
                gridPaint.setColor(titleColor);
            } else {
                gridPaint.setColor(axisColor);
            }
            canvas.drawLine(left, linePos, right - padding, linePos, gridPaint);
        }

        // Titles are drawn on every frame, even when empty, before the early return below.
        canvas.drawText(bottomTitle, width / 2f + leftMargin, bottom - 4, bottomLabelPaint);
        canvas.drawText(leftTitle, leftMargin, (int)(padding * 1.5), leftLabelPaint);
        canvas.drawText(rightTitle, leftMargin + width, (int)(padding * 1.5), rightLabelPaint);
        canvas.drawText(centerTitle, leftMargin + width / 2f, (int)(padding * 1.5), centerLabelPaint);

        // Until the bottom labels and the labels of each present series exist, the frame keeps
        // only the grid and titles.
        if (xLabels == null || (hasSeries0 && series0Labels == null) || (hasSeries1 && series1Labels == null) || (hasSeries2 && series2Labels == null)) {
            return;
        }

        // The count comes from the first series that has labels, which buildLabels always makes
        // four long.
        int labelCount = 0;
        if(hasSeries0 || hasSeries1 || hasSeries2) {
            if(series0Labels != null){
                labelCount = series0Labels.length;
            }
            else if(series1Labels != null){
                labelCount = series1Labels.length;
            }
            else{
                labelCount = series2Labels.length;
            }

            for (int i = 0; i < labelCount; i++) {
                // Labels step down from the top line, e.g. four labels over 300 px sit at top, top
                // + 100, top + 200 and top + 300, so index 0, the maximum, is on top.
                float y = (height / (labelCount - 1)) * i + top;
                // The right and series-2 paints are realigned on every pass because the same paint
                // draws on the left in some combinations and on the right in others.
                if (hasSeries0 && hasSeries1 && hasSeries2) {   // left (series0), right (series1), left above the line (series2)
                    rightAxisPaint.setTextAlign(Align.LEFT);
                    series2AxisPaint.setTextAlign(Align.RIGHT);
                    // With three series, series 0 sits just below its grid line and series 2 just
                    // above it at the same left edge, while series 1 goes to the right.
                    canvas.drawText(series0Labels[i], leftMargin - labelGap, y + smallTextSize, leftAxisPaint);
                    canvas.drawText(series1Labels[i], leftMargin + width + labelGap, (int)(smallTextSize/2.5) + y, rightAxisPaint);
                    canvas.drawText(series2Labels[i], leftMargin - labelGap,y - labelGap, series2AxisPaint);
                } else if (hasSeries0 && hasSeries1) {  // left (series0), right (series1)
                    rightAxisPaint.setTextAlign(Align.LEFT);
                    // Adding smallTextSize / 2.5 moves the baseline down by 40% of the text size
                    // so the label sits around the line, e.g. 8 px for 20 px text.
                    canvas.drawText(series0Labels[i], leftMargin - labelGap, (int)(smallTextSize/2.5) + y, leftAxisPaint);
                    canvas.drawText(series1Labels[i], leftMargin + width + labelGap, y + (int)(smallTextSize/2.5), rightAxisPaint);
                } else if (hasSeries0 && hasSeries2) {  // left (series0), right (series2)
                    series2AxisPaint.setTextAlign(Align.LEFT);
                    canvas.drawText(series0Labels[i], leftMargin - labelGap, (int)(smallTextSize/2.5) + y, leftAxisPaint);
                    canvas.drawText(series2Labels[i], leftMargin + width + labelGap, y + (int)(smallTextSize/2.5),series2AxisPaint);
                } else if (hasSeries1 && hasSeries2) {  // left (series1), right (series2)
                    rightAxisPaint.setTextAlign(Align.RIGHT);
                    series2AxisPaint.setTextAlign(Align.LEFT);
                    canvas.drawText(series1Labels[i], leftMargin - labelGap,(int)(smallTextSize/2.5) + y, rightAxisPaint);
                    canvas.drawText(series2Labels[i], leftMargin + width + labelGap, y + (int)(smallTextSize/2.5),series2AxisPaint);
                } else if(hasSeries0) {
                    canvas.drawText(series0Labels[i], leftMargin - labelGap, y + (int)(smallTextSize/2.5), leftAxisPaint);
                }else if(hasSeries1) {
                    rightAxisPaint.setTextAlign(Align.RIGHT);
                    canvas.drawText(series1Labels[i], leftMargin - labelGap, y + (int)(smallTextSize/2.5), rightAxisPaint);
                }else if(hasSeries2) {
                    series2AxisPaint.setTextAlign(Align.RIGHT);
                    canvas.drawText(series2Labels[i], leftMargin - labelGap, y + (int)(smallTextSize/2.5), series2AxisPaint);
                }
            }
        }

        // Five labels over the plotting width, e.g. 400 px puts them 0, 100, 200, 300 and 400 px
        // right of leftMargin.
        int xLabelCount = xLabels.length - 1;
        for (int i = 0; i < xLabels.length; i++) {
            float x = (width / xLabelCount) * i + leftMargin;
            // Left alignment for the first and right alignment for the last keep the end labels
            // within the plotting width.
            if (i == xLabels.length - 1) {           // special case for the last text and first text
                bottomAxisPaint.setTextAlign(Align.RIGHT);
            } else if (i == 0) {
                bottomAxisPaint.setTextAlign(Align.LEFT);
            } else {
                bottomAxisPaint.setTextAlign(Align.CENTER);
            }
            canvas.drawText(xLabels[i], x, bottom - padding - labelGap, bottomAxisPaint);
        }

        // Bar mode draws only series 0, as bars in the grid colour, and skips the series paths
        // entirely.
        if (mode ==  MODE_BARS && hasSeries0 && (series0Data != null)){
            // A flat series has a zero range, so no bars are drawn.
            if (maxValue(series0Data) == minValue(series0Data, series0Cached)) {
                return;
            }
            // Bars share the width up to right minus two paddings equally, each one pixel narrower
            // than its slot so neighbours stay apart.
            float barWidth = (right - 2 * padding) / series0Data.length;
            for (int i = 0; i < series0Data.length; ++i) {
                // Height is the value's share of the range, from 0 at the minimum to the full grid
                // height at the maximum.
                float barHeight = ((series0Data[i] - minValue(series0Data, series0Cached)) / (maxValue(series0Data) - minValue(series0Data, series0Cached))) * height;
                canvas.drawRect(i * barWidth + leftMargin, padding - barHeight + height, -1 + barWidth + (i * barWidth + leftMargin), bottom - (padding - 1), gridPaint);
            }
        } else {
            // Series are drawn in the order 0, 1, 2, so later ones cover earlier ones; each is
            // scaled to its own minimum and range.
            if (hasSeries0)
                drawSeries(canvas, 0, labelColor, series0Data, right, minValue(series0Data, series0Cached),
			    maxValue(series0Data) - minValue(series0Data, series0Cached), height, series0Style);
            if (hasSeries1)
                drawSeries(canvas, 1, activeColor, series1Data, right, minValue(series1Data, series1Cached),
			    maxValue(series1Data) - minValue(series1Data, series1Cached), height, series1Style);
            if (hasSeries2)
                drawSeries(canvas, 2, seriesColor2, series2Data, right, minValue(series2Data, series2Cached),
			    maxValue(series2Data) - minValue(series2Data, series2Cached), height, series2Style);
        }
    }

    /**
     * Scales data into the grid by minimum and range, builds a closed area path and a plain line
     * path, and draws one of them by style; width is the right edge passed from onDraw.
     */
    private void drawSeries(final Canvas canvas, final int series, final int color, final float[] data, final float width, final float minimum, final float range, final float height, Paint.Style style) {
        // A series whose maximum equals the minimum has nothing to scale, so nothing is drawn.
        if (maxValue(data) == minimum) {
            return;
        }

        // Each point gets an equal slot; points after the first sit in the middle of their slot,
        // shifted one pixel right.
        float dataWidth = (width - padding * 3) / data.length;

        float dataPoint = dataWidth / 2;
        // The baseline, matching the lowest grid line in onDraw.
        float bottom = padding * 2 + height;

        // p is the area that starts and ends on the baseline; line runs through the points only.
        Path p = new Path();
        Path line = new Path();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(thickStroke);
        paint.setStyle(style);

        getWidth();
        // Rounds each corner of the paths with a 57 px radius, smoothing the line.
        CornerPathEffect cpe = new CornerPathEffect(57f);
        // setPathEffect returns the effect it is given, so this sets cpe once more.
        paint.setPathEffect(paint.setPathEffect(cpe));

        // Series 1 and 2 get a soft shadow 2 px below in their own colour at alpha 100.
        if(series != 0){
            paint.setShadowLayer(1, 0, 2, Color.argb(100, Color.red(paint.getColor()),
                    Color.green(paint.getColor()), Color.blue(paint.getColor())));
        }

        p.moveTo(leftMargin, bottom);
        for (int i = 0; i < data.length; ++i) {
            // The colour is set again for each point; for series 0 to 2 it matches the colour
            // onDraw passes in.
            switch(series) {
                case 0:
                    paint.setColor(labelColor);
                    break;
                case 1:
                    paint.setColor(activeColor);
                    break;
                case 2:
                    paint.setColor(seriesColor2);
                    break;
                default:
                    paint.setColor(labelColor);
                    break;
            }
            // Values below the minimum, such as skipped zeros or negatives, are clamped to the
            // baseline; e.g. min 10, range 40, height 200 and value 30 give h = 100.
            float h = data[i] - minimum;
            if (h < 0) {
                h = 0;
            }
            h = (h / range) * height;
            // The first point is at leftMargin itself, without the slot offset the later points
            // get.
            if(i == 0){
                line.moveTo(leftMargin, bottom - h);
                p.lineTo(leftMargin, bottom - h);
            }
            if (i > 0) {
                float x = leftMargin + (i * dataWidth) + 1 + dataPoint;
                float y = bottom - h;
                if (y > bottom)
                    y = bottom;

                // The area drops to the baseline at this point and stops, while the line path ends
                // at the previous point.
                if (data[i] < 0) {
                    // a negative value ends the series
                    p.lineTo(x, (padding * 2) + height);
                    break;
                }else{
                    // Points that round to an x or y of 0 are left out of both paths.
                    if(Math.round(x) != 0 && Math.round(y) != 0){
                        p.lineTo(x, y);
                        line.lineTo(x, y);
                    }
                }

                // After the last point the area path goes down to the baseline, so filling closes
                // it along the bottom.
                if(i == data.length - 1){
                    p.lineTo(x + 1, bottom);
                    p.lineTo(x + 2, bottom);
                }
            }
        }
        // Fill styles draw the area at alpha 110 of 255 over the grid; any other style strokes
        // only the line.
        if(style == Paint.Style.FILL || style == Paint.Style.FILL_AND_STROKE){
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(110);
            canvas.drawPath(p, paint);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(line, paint);
        }
    }

    /**
     * Returns 0 for an empty array, otherwise the largest item, starting from Integer.MIN_VALUE so
     * all-negative data still yields its real maximum; the array must be non-null.
     */
    private static float maxValue(final float[] data) {
        if (data.length == 0) {
            return 0;
        }
        float max = Integer.MIN_VALUE;
        for (float item : data) {
            if (item > max) {
                max = item;
            }
        }
        return max;
    }

    /**
     * Smallest non-negative item, or smallest positive one when cached, and 0 for an empty array
     * or when clampAtZero is set. If no item qualifies, e.g. all negative, the result stays at
     * Integer.MAX_VALUE as a float.
     */
    private float minValue(final float[] data, final boolean cached) {
        if (data.length == 0 || clampAtZero) {
            return 0;
        }
        float min = Integer.MAX_VALUE;
        for (float item : data) {
            if (item < min && ( (!cached && item >= 0) || (cached && item > 0)) ) {         // negative values are ignored, zero too when cached
                min = item;
            }
        }
        return min;
    }

	/**
	 * Only drawSeries reads this field, at draw time; the label paints copied the earlier value in
	 * the constructor and keep it, and no redraw is requested here.
	 */
	public final void setLabelColor(int labelColor) {

		this.labelColor = labelColor;
	}
	
	/**
	 * mode starts as MODE_LINES; onDraw switches to bars for series 0 only when mode equals
	 * MODE_BARS.
	 */
	public static int MODE_LINES = 0;
	public static int MODE_BARS = 1;
	private int mode = MODE_LINES;
}
