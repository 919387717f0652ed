package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Keeps its content below the status bar (the top system inset) unless told not to, so content
 * can be drawn behind a translucent status bar.
 */
public class ApplyTopInsetRelativeLayout extends RelativeLayout {

    private boolean applyTopInset = true;
    private int topInset = 0;

    public ApplyTopInsetRelativeLayout(Context context) {
        super(context);
    }

    public ApplyTopInsetRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        topInset = insets.top;
        updatePadding();
        return false;
    }

    public void setApplyTopInset(boolean applyTopInset) {
        this.applyTopInset = applyTopInset;
        updatePadding();
    }

    private void updatePadding() {
        setPadding(getPaddingLeft(), applyTopInset ? topInset : 0, getPaddingRight(), getPaddingBottom());
    }
}
