/*
 * A view whose height is always the status bar height from DradatroUtils, with its width measured
 * as usual.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dradatro.android.common.util.DradatroUtils;

public class StatusBarView
        extends View
{
    private final int statusBarHeight;

    public StatusBarView(Context context)
    {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        statusBarHeight = DradatroUtils.getStatusBarHeight(context);
        // Made visible only on API 21 and up with a nonzero height; otherwise the visibility set
        // in the layout is kept.
        if (statusBarHeight > 0 && android.os.Build.VERSION.SDK_INT >= 21)
        {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // EXACTLY fixes the height, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY));
    }
}
