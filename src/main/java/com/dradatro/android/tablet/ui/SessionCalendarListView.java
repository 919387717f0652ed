package com.dradatro.android.tablet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dradatro.android.tablet.util.RowHeightListener;

/**
 * The list of calendar weeks. It reports its height, so that six weeks fill it.
 */
public class SessionCalendarListView extends ListView {

    private RowHeightListener rowHeightListener;

    public SessionCalendarListView(final Context context) {
        super(context);
    }

    public SessionCalendarListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowHeightListener(final RowHeightListener rowHeightListener) {
        this.rowHeightListener = rowHeightListener;
        if (getHeight() > 0 && rowHeightListener != null) {
            rowHeightListener.setRowHeight(getHeight());
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // reported before the rows are laid out, so the first layout already uses the new height
        if (h != oldh && h > 0 && rowHeightListener != null) {
            rowHeightListener.setRowHeight(h);
        }
    }

}
