/*
 * Receives a total list height; the calendar fragment forwards it to its adapter.
 */
package com.dradatro.android.tablet.util;

public interface RowHeightListener {

    void setRowHeight(final int rowHeight);

}
