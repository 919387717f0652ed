/*
 * A SwipeRefreshLayout subclass that adds nothing, only passing both standard constructors through
 * to the superclass.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-sync of the history list.
 */
public class HistorySwipeRefreshLayout extends SwipeRefreshLayout {

    public HistorySwipeRefreshLayout(Context context) {
        super(context);
    }

    public HistorySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
