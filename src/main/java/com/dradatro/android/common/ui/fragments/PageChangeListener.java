package com.dradatro.android.common.ui.fragments;

/**
 * A page of a pager that wants to know when it becomes the shown page.
 */
public interface PageChangeListener {

    void onPageSelected();

    /** The pager scrolled: the position of the page left of the view and how far (0..1) it is off. */
    void onPageOffsetChanged(int position, float positionOffset);
}
