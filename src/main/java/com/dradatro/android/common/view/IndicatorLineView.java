/*
 * Draws a translucent white track over the view's full size and a solid white block one page wide
 * on top of it. setViewPager registers the view as a page listener, and the scroll events keep a
 * fractional page position that is redrawn on each change. onDraw reads the page count from the
 * pager's adapter every time. Each of the three pager callbacks is forwarded to the optional
 * listener after the position has been updated.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under a view pager: one segment per page, the current position drawn solid and following
 * the scrolling. Page events of the pager are passed on to the listener set here.
 */
public class IndicatorLineView extends View implements ViewPager.OnPageChangeListener {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float position;

    public IndicatorLineView(Context context) {
        this(context, null);
    }

    public IndicatorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x66 makes the track partly transparent, so the solid white indicator stands out
        // against it.
        trackPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Starting from the current item puts the block in the right place before the first scroll
        // event arrives.
        position = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager or an adapter the count is 0 and only the track is drawn, which also
        // keeps the segment division from dividing by zero.
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        if (count > 0) {
            // Example: a width of 300 and 3 pages give segments of 100, and position 1.5 draws the
            // block from 150 to 250.
            float segment = (float) getWidth() / count;
            canvas.drawRect(position * segment, 0, (position + 1) * segment, getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page plus its offset gives a fractional position, so page 0 with offset 0.25 becomes
        // 0.25 and the block moves smoothly during a swipe.
        this.position = position + positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
