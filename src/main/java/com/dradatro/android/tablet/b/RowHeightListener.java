package com.dradatro.android.tablet.b;

/**
 * Receives the total height that the calendar divides over six rows.
 */
public interface RowHeightListener {

    void setRowHeight(final int rowHeight);

}
