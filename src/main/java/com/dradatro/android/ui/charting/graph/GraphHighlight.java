/*
 * Draws the interactive overlay of a workout graph: alternating shaded split segments with end
 * labels, icons over the fastest and slowest split, a highlighted split, and, while dragging, a
 * vertical line with one dot per series value. attach must run before drawing or gestures, because
 * it fixes width and height, builds each series' shade rectangles and labels, and sets chartView,
 * which the gesture handlers use. setSelectedIndex picks which series' segments and labels are
 * drawn. Taps and double taps select or zoom to a split and push its values to the graphs
 * fragment. A long press starts a drag that follows touches and snaps to chart elements on
 * animation frames until the finger lifts.
 */
package com.dradatro.android.ui.charting.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.dradatro.android.data.SplitItem;
import com.dradatro.android.fragments.bolt.SessionDetailGraphsFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.charting.ChartView;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.util.ArrayList;
import java.util.List;

public final class GraphHighlight extends ChartItem {
    private final Paint altitudePaint;
    private ChartView chartView;
    private final Bitmap data_rabbitIcon;
    private final Bitmap data_turtleIcon;
    private boolean dragging;
    private final Paint heartratePaint;
    private SessionDetailGraphsFragment graphsFragment;
    private final Paint highlightPaint;
    private final RectF highlightRect;
    /**
     * Set when a drag ends, so a tap reported before the next ACTION_DOWN is ignored.
     */
    private boolean ignoreTouch;
    private final Paint iconPaint;
    private final float iconSize;
    private final float iconY;
    private final float labelOffset;
    private List<TextLabel>[] labels;
    private final Paint linePaint;
    private final float longLabelWidth;
    private final Paint shadePaint;
    private final float shortLabelWidth;
    private List<RectF>[] segments;
    /**
     * Per-series length of one split, in the same unit as total; segmentValues[i] / total is the
     * fraction of the width that one split takes.
     */
    private final float[] segmentValues;
    /**
     * Per-series number of splits counted in attach, the last of which may be shorter.
     */
    private int[] segmentcount;
    private final Paint speedPaint;
    private final Paint textPaint;
    /**
     * Set by each touch event; the animation-frame snap loop stops once it sees this flag true.
     */
    private boolean touching;
    private final float total;
    private boolean useTime;
    private int width;
    private int height;
    /**
     * Series whose segments, labels, markers and highlight are used; it must be a valid index into
     * segmentValues.
     */
    private int selectedIndex;
    /**
     * Index of the highlighted split, or -1 when none is highlighted.
     */
    private int data_highlightIndex;
    /**
     * Clamped horizontal position of the drag line, from 0 to 1 of the width.
     */
    private float fraction;
    /**
     * Last touch x as a fraction of the width, read by onTap, onDoubleTap and onLongPress.
     */
    private float touchX;
    /**
     * Per-series values from the fragment at the drag position; null means no dots are drawn.
     */
    private float[] values;
    private final float dotRadius;
    /**
     * Split indices of the fastest and slowest split; the X fields below are icon left edges in
     * pixels, and a negative X means hidden.
     */
    private int data_fastestId;
    private int data_slowestId;
    private float data_fastestX;
    private float data_slowestX;

    public GraphHighlight(Context context, float[] segmentValues, float total, SessionDetailGraphsFragment graphsFragment, boolean useTime) {
        this.segmentValues = segmentValues;
        this.total = total;
        this.graphsFragment = graphsFragment;
        this.useTime = useTime;
        this.shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadePaint.setColor(134217728);
        this.shadePaint.setStyle(Paint.Style.FILL);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // A value of -1 means no split is highlighted; draw and attach both test for it.
        this.data_highlightIndex = -1;
        this.highlightRect = new RectF();
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setColor(context.getResources().getColor(R.color.graph_highlight_rect));
        this.highlightPaint.setStyle(Paint.Style.FILL);
        // These sizes are dp values turned into pixels for the current display.
        float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics());
        this.dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
        this.labelOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, context.getResources().getDisplayMetrics());
        this.iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics());
        this.dragging = false;
        this.ignoreTouch = false;
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setColor(context.getResources().getColor(R.color.graph_highlight_line));
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(borderWidth);
        this.speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.speedPaint.setStyle(Paint.Style.FILL);
        this.speedPaint.setColor(context.getResources().getColor(R.color.graph_speed));
        this.altitudePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.altitudePaint.setStyle(Paint.Style.FILL);
        this.altitudePaint.setColor(context.getResources().getColor(R.color.graph_altitude));
        this.heartratePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.heartratePaint.setStyle(Paint.Style.FILL);
        this.heartratePaint.setColor(context.getResources().getColor(R.color.graph_heartrate));
        this.data_rabbitIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_rabbit);
        this.data_turtleIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_turtle);
        // A negative X means no icon, and draw skips it.
        this.data_fastestX = -1.0f;
        this.data_slowestX = -1.0f;
        this.iconY = 0.0f;
        this.iconPaint = new Paint();
        // Alpha 51 of 255 draws the icons at partial opacity.
        this.iconPaint.setAlpha(51);
        Rect rectShortText = new Rect();
        // The widths of two- and three-digit text in the label paint set the minimum split width,
        // in pixels, for which attach writes labels.
        this.textPaint.getTextBounds("99", 0, 2, rectShortText);
        this.shortLabelWidth = rectShortText.width();
        Rect rectLongText = new Rect();
        this.textPaint.getTextBounds("999", 0, 3, rectLongText);
        this.longLabelWidth = rectLongText.width();
    }

    /**
     * Label text with its baseline position; bounds is the measured text box moved to x,y and
     * grown by 2 px on each side.
     */
    private final class TextLabel {
        private RectF bounds;
        private float x;
        private float y;
        private String text;

        public TextLabel(String text, float x, float y, Rect bounds) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.bounds = new RectF(bounds);
            this.bounds.offsetTo(this.x, this.y);
            this.bounds.inset(-2.0f, -2.0f);
        }
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final void attach(ChartView chartView) {
        // Pixel size of the plot; every segment, label, marker and highlight position below is
        // scaled by these.
        this.width = chartView.getContentWidth(this);
        this.height = chartView.getVerticalOffset(this);
        this.chartView = chartView;
        // Gives each series one list of shade rectangles, one list of labels and one split count;
        // all series are laid out up front, so setSelectedIndex only switches which lists are
        // drawn.
        this.labels = new List[this.segmentValues.length];
        this.segments = new List[this.segmentValues.length];
        this.segmentcount = new int[this.segmentValues.length];
        for (int i = 0; i < this.segmentValues.length; i++) {
            this.segments[i] = new ArrayList();
            this.labels[i] = new ArrayList();
        }
        for (int seriesIndex = 0; seriesIndex < this.segmentValues.length; seriesIndex++) {
            float segmentFraction = this.segmentValues[seriesIndex] / this.total;
            // Labels are written only if one split is at least as wide as a sample label; useTime
            // compares against the two-digit width, otherwise the three-digit one.
            boolean writeLabels = this.width * segmentFraction >= (this.useTime ? this.shortLabelWidth : this.longLabelWidth);
            float bound = 0.0f;
            boolean paintSegment = false;
            // Walks split boundaries from 0 in steps of one split length until total. For example,
            // total 10, split 3, width 300: bounds 0, 3, 6 and 9 give a count of 4 and shaded
            // rectangles at 90–180 and 270–360, and the loop ends with bound 12.
            while (bound < this.total) {
                float from = bound / this.total;
                this.segmentcount[seriesIndex] = this.segmentcount[seriesIndex] + 1;
                // every second segment gets a shaded background
                if (paintSegment) {
                    // The rectangle ends at bound plus one split, so the last shaded one can reach
                    // past width.
                    this.segments[seriesIndex].add(new RectF(this.width * from, 0.0f, ((this.segmentValues[seriesIndex] + bound) / this.total) * this.width, this.height));
                }
                paintSegment = !paintSegment;
                // The label for a boundary names the split that ends there and is centered inside
                // it: bound 3 in the example is centered at x 45, minus half the text width.
                if (writeLabels && bound > 0.0f) {
                    Rect dim = new Rect();
                    String text;
                    if (this.useTime) {
                        text = WorkoutResourceMapper.formatTimeLabel(bound, 1);
                    } else {
                        text = Integer.toString(Math.round(bound / 60000.0f));
                    }
                    this.textPaint.getTextBounds(text, 0, text.length(), dim);
                    // The baseline sits labelOffset above the bottom of the plot.
                    this.labels[seriesIndex].add(new TextLabel(text, from * this.width - this.segmentValues[seriesIndex] / this.total / 2.0f * this.width - dim.width() / 2, this.height - this.labelOffset, dim));
                }
                bound += this.segmentValues[seriesIndex];
            }
            if (writeLabels) {
                // label for the last, possibly shorter segment
                float tmpLBound = this.total - (bound - this.segmentValues[seriesIndex]);
                float paintLabel = (tmpLBound / this.total) * this.width;
                // This check uses the three-digit width whatever useTime is; the text is the total
                // itself, centered in the last split (x 285 minus half the text width in the
                // example).
                if (paintLabel >= this.longLabelWidth) {
                    Rect dim2 = new Rect();
                    String text2;
                    if (this.useTime) {
                        text2 = WorkoutResourceMapper.formatTimeLabel(this.total, 1);
                    } else {
                        text2 = Integer.toString(Math.round(this.total / 60000.0f));
                    }
                    this.textPaint.getTextBounds(text2, 0, text2.length(), dim2);
                    this.labels[seriesIndex].add(new TextLabel(text2, this.width - tmpLBound / this.total / 2.0f * this.width - dim2.width() / 2, this.height - this.labelOffset, dim2));
                }
            }
        }
        // Markers found by setSplitItems are placed again for the new width, using the selected
        // series' split count; when both indices are 0 they keep their earlier X.
        if (this.data_fastestId != 0 || this.data_slowestId != 0) {
            positionMarkers(this.segmentcount[this.selectedIndex]);
        }
        // Rebuilds the highlight rectangle for the new width, with the same extra right pixel as
        // selectSegment.
        if (this.data_highlightIndex >= 0) {
            float w1 = this.data_highlightIndex * (this.segmentValues[this.selectedIndex] / this.total) * this.width;
            float w2 = (this.data_highlightIndex + 1) * (this.segmentValues[this.selectedIndex] / this.total) * this.width + 1.0f;
            this.highlightRect.set(w1, 0.0f, w2, this.height);
        }
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final void draw(Canvas canvas) {
        // Paint order is shade, icons, highlight, labels, and then the drag line and dots on top.
        for (RectF segment : this.segments[this.selectedIndex]) {
            canvas.drawRect(segment, this.shadePaint);
        }
        if (this.data_fastestX >= 0.0f) {
            canvas.drawBitmap(this.data_rabbitIcon, null, new RectF(this.data_fastestX, this.iconY, this.data_fastestX + this.iconSize, this.iconY + this.iconSize), this.iconPaint);
        }
        if (this.data_slowestX >= 0.0f) {
            canvas.drawBitmap(this.data_turtleIcon, null, new RectF(this.data_slowestX, this.iconY, this.data_slowestX + this.iconSize, this.iconY + this.iconSize), this.iconPaint);
        }
        if (this.data_highlightIndex != -1) {
            canvas.drawRect(this.highlightRect, this.highlightPaint);
        }
        for (TextLabel textLabel : this.labels[this.selectedIndex]) {
            canvas.drawText(textLabel.text, textLabel.x, textLabel.y, this.textPaint);
        }
        if (this.dragging) {
            // The line runs from the height of the largest value down to the bottom; values are
            // fractions of the height measured from the bottom, so 0.75 on a 200 px plot gives y
            // 50.
            float normalizedMax = 1.0f - maxValue();
            float x1 = this.width * this.fraction;
            float y1 = this.height * normalizedMax;
            float x2 = this.width * this.fraction;
            float y2 = this.height;
            canvas.drawLine(x1, y1, x2, y2, this.linePaint);
            if (this.values != null) {
                for (int i = 0; i < this.values.length; i++) {
                    // Negative entries draw no dot.
                    if (this.values[i] >= 0.0f) {
                        float cx = this.width * this.fraction;
                        float cy = this.height * (1.0f - this.values[i]);
                        float radius = this.dotRadius;
                        Paint paint;
                        // Index 0 uses the altitude colour, index 1 speed, and any other index
                        // heart rate.
                        switch (i) {
                            case 0:
                                paint = this.altitudePaint;
                                break;
                            case 1:
                                paint = this.speedPaint;
                                break;
                            default:
                                paint = this.heartratePaint;
                                break;
                        }
                        canvas.drawCircle(cx, cy, radius, paint);
                        // Outlines the filled dot with the line paint.
                        canvas.drawCircle(this.fraction * this.width, (1.0f - this.values[i]) * this.height, this.dotRadius, this.linePaint);
                    }
                }
            }
        }
    }

    /**
     * Largest of values, or 0 when there are none, in which case the drag line has zero length.
     */
    private float maxValue() {
        if (this.values == null || this.values.length == 0) {
            return 0.0f;
        }
        float result = this.values[0];
        for (int i = 1; i < this.values.length; i++) {
            result = Math.max(result, this.values[i]);
        }
        return result;
    }

    /**
     * Removes the highlight, ends any drag, shows averages and re-enables chart gestures;
     * chartView must already be set by attach.
     */
    public final void clearHighlight() {
        this.data_highlightIndex = -1;
        this.dragging = false;
        showValuesAt(-1.0f);
        this.chartView.enableGestures();
    }

    /**
     * Only switches the series used by draw and by the gesture math; markers keep the X computed
     * for the series selected at the last attach or setSplitItems call.
     */
    public final void setSelectedIndex(int value) {
        this.selectedIndex = value;
    }

    private void selectSegment(int index) {
        this.data_highlightIndex = index;
        // Split index times split width gives the left edge; for example, index 2 with split 3,
        // total 10 and width 300 spans 180 to 271.
        float w1 = this.data_highlightIndex * (this.segmentValues[this.selectedIndex] / this.total) * this.width;
        float w2 = (this.data_highlightIndex + 1) * (this.segmentValues[this.selectedIndex] / this.total) * this.width + 1.0f;
        this.highlightRect.set(w1, 0.0f, w2, this.height);
        // Selecting a split ends any drag and shows averages rather than a point value.
        this.dragging = false;
        this.chartView.enableGestures();
        showValuesAt(-1.0f);
    }

    /**
     * Finds the fastest and slowest split and places their icons; metric compares pace (lower is
     * faster), otherwise speed (higher is faster), and strict comparisons keep the first index on
     * ties.
     */
    public final void setSplitItems(List<SplitItem> splitItems, boolean metric) {
        int counter = splitItems.size();
        // With fewer than two splits both icons are hidden, and the stored indices are left as
        // they were.
        if (counter < 2) {
            this.data_fastestX = -1.0f;
            this.data_slowestX = -1.0f;
            return;
        }
        this.data_fastestId = 0;
        this.data_slowestId = 0;
        if (metric) {
            for (int i = 1; i < counter; i++) {
                if (splitItems.get(i).pace < splitItems.get(this.data_fastestId).pace) {
                    this.data_fastestId = i;
                }
                if (splitItems.get(i).pace > splitItems.get(this.data_slowestId).pace) {
                    this.data_slowestId = i;
                }
            }
        } else {
            for (int i = 1; i < counter; i++) {
                if (splitItems.get(i).speed > splitItems.get(this.data_fastestId).speed) {
                    this.data_fastestId = i;
                }
                if (splitItems.get(i).speed < splitItems.get(this.data_slowestId).speed) {
                    this.data_slowestId = i;
                }
            }
        }
        // Uses the split list length as the count; before attach the width is 0, which gives a
        // negative X that draw skips.
        positionMarkers(counter);
    }

    /**
     * Centers each icon over its split: a split that is not last is one split length long, and the
     * last is total minus all the others. For example, total 10, split 3, counter 4, width 300: id
     * 1 centers at 4.5 / 10 · 300 = 135 and id 3 at (9 + 0.5) / 10 · 300 = 285, each then shifted
     * left by half the icon size.
     */
    private void positionMarkers(int counter) {
        if (this.data_slowestId + 1 < counter) {
            this.data_slowestX = (((this.data_slowestId * this.segmentValues[this.selectedIndex]) + (this.segmentValues[this.selectedIndex] / 2.0f)) / this.total) * this.width;
            this.data_slowestX -= this.iconSize / 2.0f;
        } else {
            this.data_slowestX = (((this.data_slowestId * this.segmentValues[this.selectedIndex]) + ((this.total - (this.segmentValues[this.selectedIndex] * (counter - 1))) / 2.0f)) / this.total) * this.width;
            this.data_slowestX -= this.iconSize / 2.0f;
        }
        if (this.data_fastestId + 1 < counter) {
            this.data_fastestX = (((this.data_fastestId * this.segmentValues[this.selectedIndex]) + (this.segmentValues[this.selectedIndex] / 2.0f)) / this.total) * this.width;
            this.data_fastestX -= this.iconSize / 2.0f;
            return;
        }
        this.data_fastestX = (((this.data_fastestId * this.segmentValues[this.selectedIndex]) + ((this.total - (this.segmentValues[this.selectedIndex] * (counter - 1))) / 2.0f)) / this.total) * this.width;
        this.data_fastestX -= this.iconSize / 2.0f;
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final void onTap() {
        // Skips the tap reported right after a drag ends.
        if (this.ignoreTouch) {
            return;
        }
        // Dividing the width fraction by one split's fraction gives the split index, truncated:
        // touch 0.5 with split 0.3 gives 1.
        int selectedSegmentIndex = (int) (this.touchX / (this.segmentValues[this.selectedIndex] / this.total));
        if (selectedSegmentIndex != -1) {
            // Tapping the highlighted split again clears it and shows averages; any other split
            // becomes highlighted and its values are shown.
            if (this.data_highlightIndex == selectedSegmentIndex) {
                clearHighlight();
                this.graphsFragment.setDisplayedValuesToAverage();
                return;
            }
            selectSegment(selectedSegmentIndex);
            this.graphsFragment.setDisplayedValuesToSplitItem(selectedSegmentIndex);
        }
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final void onDoubleTap() {
        int selectedSegmentIndex = (int) (this.touchX / (this.segmentValues[this.selectedIndex] / this.total));
        // With three or fewer splits, a double tap does nothing.
        if (this.segmentcount[this.selectedIndex] > 3) {
            if (!this.graphsFragment.zoomedIn) {
                // zoom so that three segments fill the view, starting one segment before the tapped one
                float mScale = this.total / (this.segmentValues[this.selectedIndex] * 3.0f);
                float mOffset = this.width * mScale * (this.segmentValues[this.selectedIndex] * (selectedSegmentIndex - 1) / this.total);
                float mOffset2 = Math.max(0.0f, Math.min(this.width * mScale - this.width * mScale * (this.segmentValues[this.selectedIndex] * 3.0f / this.total), mOffset));
                this.graphsFragment.setZoom(mScale, mOffset2);
            } else {
                // When already zoomed, the view resets to scale 1 and offset 0; the tapped split
                // is highlighted in both cases.
                this.graphsFragment.setZoom(1.0f, 0.0f);
            }
            selectSegment(selectedSegmentIndex);
            this.graphsFragment.setDisplayedValuesToSplitItem(selectedSegmentIndex);
        }
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final void onTouch(MotionEvent event) {
        // Marks that a touch arrived, which stops the pending snap loop in scheduleSelect.
        this.touching = true;
        // Stored as a fraction of the width so that onTap, onDoubleTap and onLongPress can use it.
        this.touchX = event.getX() / this.width;
        int action = event.getAction();
        // A new press clears ignoreTouch.
        if (action == MotionEvent.ACTION_DOWN) {
            this.ignoreTouch = false;
        }
        // Lifting or cancelling ends a drag: gestures return, averages are shown, and the next tap
        // before a new press is ignored.
        if (this.dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            this.dragging = false;
            this.chartView.enableGestures();
            showValuesAt(-1.0f);
            this.ignoreTouch = true;
        }
        // Still dragging here means a move, so the line follows the finger.
        if (this.dragging) {
            selectAt(this.touchX);
            showValuesAt(this.fraction);
        }
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final void onLongPress() {
        // clearHighlight sets dragging to false and enables gestures, so starting the drag and
        // disabling gestures must come after it.
        clearHighlight();
        this.dragging = true;
        selectAt(this.touchX);
        showValuesAt(this.fraction);
        this.chartView.disableGestures();
    }

    @Override // com.dradatro.android.ui.charting.graph.ChartItem
    public final int getPriority() {
        // Compared by ChartItem.compareTo against other items' priorities.
        return 30;
    }

    private void selectAt(float position) {
        // Clamps to 0..1 so the line moves at once; the chart's snapped position is applied on the
        // next animation frame, and a result of -1 from snapToElement means no snap and no loop.
        this.fraction = Math.min(Math.max(position, 0.0f), 1.0f);
        float snapped = this.chartView.snapToElement(this.fraction);
        if (snapped != -1.0f) {
            scheduleSelect(snapped, 0);
        }
    }

    // keeps re-snapping on each animation frame while dragging and no new touch arrived
    private void scheduleSelect(final float position, final int attempt) {
        // The first run clears touching, so it always proceeds while dragging; later runs stop
        // once onTouch has set touching, when dragging ends, or when snapping returns -1. Each run
        // snaps again from the last snapped position, refreshes the values and redraws.
        this.chartView.postOnAnimation(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (attempt == 0) {
                    GraphHighlight.this.touching = false;
                }
                if (!GraphHighlight.this.touching && GraphHighlight.this.dragging) {
                    float snapped = GraphHighlight.this.chartView.snapToElement(position);
                    if (snapped != -1.0f) {
                        GraphHighlight.this.fraction = Math.min(Math.max(snapped, 0.0f), 1.0f);
                        GraphHighlight.this.showValuesAt(GraphHighlight.this.fraction);
                        GraphHighlight.this.chartView.invalidate();
                        GraphHighlight.this.scheduleSelect(snapped, attempt + 1);
                    }
                }
            }
        });
    }

    private void showValuesAt(float position) {
        // A negative position shows averages and drops values, so no dots are drawn; otherwise the
        // fragment returns the values at that width fraction for draw.
        if (position < 0.0f) {
            this.graphsFragment.setDisplayedValuesToAverage();
            this.values = null;
        } else {
            this.values = this.graphsFragment.setDisplayedValues(position);
        }
    }
}
