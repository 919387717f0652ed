package com.dradatro.android.onboarding.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows one page's content instead of its own measure.
 */
public class DynamicHeightViewPager extends ViewPager {
    private int fixedHeight = 0;

    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        int i3 = 0;
        for (int i4 = 0; i4 < getChildCount(); i4++) {
            View childAt = getChildAt(i4);
            // Every child is remeasured with the pager's width spec and an unspecified height
            // spec. Only the current item's height is kept.
            childAt.measure(i, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (i4 == getCurrentItem()) {
                i3 = childAt.getMeasuredHeight();
            }
        }
        int max = Math.max(i3, getMinimumHeight());
        // The first height is latched, and later passes reuse it until setFixedHeight changes it.
        // Zero means unset, so setFixedHeight(0) latches again on the next pass.
        if (this.fixedHeight == 0) {
            this.fixedHeight = max;
        }
        setMeasuredDimension(getMeasuredWidth(), this.fixedHeight);
    }

    public final int getChildHeight(int i) {
        View childAt = getChildAt(i);
        // An index with no child, such as -1, falls back to the minimum height.
        return childAt == null ? getMinimumHeight() : Math.max(childAt.getHeight(), getMinimumHeight());
    }

    public final void setFixedHeight(int i) {
        this.fixedHeight = i;
        requestLayout();
    }
}
