/*
 * Reports system window insets to one listener instead of applying them: fitSystemWindows hands a
 * copy of the insets to the listener, if one is set, and returns true.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The drawer's panel: it passes the system window insets (status bar height) to its listener.
 */
public class ScrimInsetsLinearLayout extends LinearLayout {

    public interface OnInsetsChangedListener {
        void onInsetsChanged(Rect insets);
    }

    private OnInsetsChangedListener onInsetsChangedListener;

    public ScrimInsetsLinearLayout(Context context) {
        super(context);
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (onInsetsChangedListener != null) {
            // A copy, so the listener can keep the rectangle whatever the caller later does with
            // its own.
            onInsetsChangedListener.onInsetsChanged(new Rect(insets));
        }
        // True marks the insets as consumed; super is not called, so the layout applies no inset
        // padding itself.
        return true;
    }

    public void setOnInsetsChangedListener(OnInsetsChangedListener listener) {
        this.onInsetsChangedListener = listener;
    }
}
