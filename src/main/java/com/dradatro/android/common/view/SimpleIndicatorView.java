/*
 * Draws one filled bar marking the current page within a row of equal cells spanning the view's
 * width. Changing the page count, the current page or the view size recomputes the cell width and
 * offset and invalidates, and draw paints the bar over the normal view drawing.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleIndicatorView extends View {

    /**
     * Pixel width of one page cell and left edge of the current page's cell, both derived in
     * updateLayout.
     */
    private int cellWidth;
    private int cellOffset;

    private int pageCount = 1;
    private int indicatorColor = Color.rgb(17, 106, 184);
    private int currentPage = 0;

    public SimpleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleIndicatorView(Context context) {
        this(context, null);
    }

    public SimpleIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        updateLayout();
    }

    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        updateLayout();
    }

    /**
     * Width is 0 before the first layout, so cells are recomputed once the real size is known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    private void updateLayout() {
        // Integer division: width 1000 with 3 pages gives 333 px cells, so page 2 starts at 666
        // and the last pixel column stays empty.
        this.cellWidth = (getWidth() / pageCount);
        this.cellOffset = currentPage * cellWidth;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final Paint paint = new Paint();
        paint.setColor(indicatorColor);
        // The bar fills the cell across the full measured height.
        canvas.drawRect(cellOffset, 0, cellOffset + cellWidth, getMeasuredHeight(), paint);
    }

}
