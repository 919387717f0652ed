/*
 * A SwipeRefreshLayout subclass with no behaviour of its own; it only passes the plain and the
 * XML-inflation constructors through to the superclass.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-reload of the Google Fit import list.
 */
public class GoogleImporterSwipeRefreshLayout extends SwipeRefreshLayout {

    public GoogleImporterSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GoogleImporterSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
