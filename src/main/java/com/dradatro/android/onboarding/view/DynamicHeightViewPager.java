/*
 * A ViewPager whose height comes from its current page rather than its tallest one. The first
 * measure fixes that height, and after that only setFixedHeight changes it, which lets a caller
 * animate the height frame by frame.
 */
package com.dradatro.android.onboarding.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class DynamicHeightViewPager extends ViewPager {
    /**
     * Zero means not yet chosen, so the next measure stores the computed height here; setting it
     * back to 0 makes the pager compute it again.
     */
    private int fixedHeight = 0;

    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentItemHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // Every child is remeasured with the pager's width spec and an unspecified height
            // spec. Only the current item's height is kept.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (index == getCurrentItem()) {
                currentItemHeight = child.getMeasuredHeight();
            }
        }
        int height = Math.max(currentItemHeight, getMinimumHeight());
        if (this.fixedHeight == 0) {
            this.fixedHeight = height;
        }
        setMeasuredDimension(getMeasuredWidth(), this.fixedHeight);
    }

    public final int getChildHeight(int index) {
        View child = getChildAt(index);
        // Reads the laid-out height, not a new measurement; an index with no child, such as -1,
        // gives the minimum height.
        return child == null ? getMinimumHeight() : Math.max(child.getHeight(), getMinimumHeight());
    }

    public final void setFixedHeight(int height) {
        this.fixedHeight = height;
        requestLayout();
    }
}
