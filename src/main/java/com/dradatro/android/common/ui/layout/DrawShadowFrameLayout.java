/*
 * Adds nothing to FrameLayout: both constructors pass straight to the superclass, so it lays out
 * and draws as a plain frame.
 */
package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content frame below the toolbar.
 */
public class DrawShadowFrameLayout extends FrameLayout {

    public DrawShadowFrameLayout(Context context) {
        super(context);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
