package com.dradatro.android.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A layout listener that runs once: on the first layout pass of the view it removes itself.
 * Subclasses call super.onGlobalLayout() and then act on the laid-out view.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;

    public GlobalLayoutListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
