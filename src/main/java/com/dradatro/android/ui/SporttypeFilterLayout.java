/*
 * Bottom sheet whose content is a sport type filter fragment. It has no floating button and its
 * content scrolls. bindViews hands the sheet, scrim and preview views from this layout's children
 * to the base class. initialize must be given a FragmentManager that can reach the sheet
 * container, because the fragment transaction places the list into that id.
 */
package com.dradatro.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dradatro.android.common.view.BottomSheetLayout;
import com.dradatro.android.fragments.SportTypeFilterFragment;
import com.dradatro.android.mountainbike.lite.R;

/**
 * Bottom sheet holding the sport type filter list.
 */
public class SporttypeFilterLayout extends BottomSheetLayout {

    public SporttypeFilterLayout(Context context) {
        super(context);
    }

    public SporttypeFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SporttypeFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the filter list, with the given selected and unselected sports, into the sheet.
     */
    public final void initialize(FragmentManager fragmentManager, Bundle arguments) {
        // A new fragment is made on each call, and replace removes any fragment already in the
        // sheet container, so a second initialize swaps the list instead of stacking two.
        fragment = new SportTypeFilterFragment();
        fragment.setArguments(arguments);
        // commit schedules the transaction rather than running it at once, so the fragment's views
        // exist only after the main thread processes it.
        fragmentManager.beginTransaction().replace(R.id.view_sporttype_filter_sheet, fragment).commit();
    }

    @Override
    protected boolean hasFab() {
        return false;
    }

    @Override
    protected View.OnClickListener createFabClickListener() {
        // Returns no listener, matching hasFab returning false.
        return null;
    }

    @Override
    protected boolean hasScrollableContent() {
        return true;
    }

    @Override
    protected int computeInitialOffset(int contentHeight) {
        return 0;
    }

    @Override
    protected void bindViews() {
        sheetView = findViewById(R.id.view_sporttype_filter_sheet);
        scrimView = findViewById(R.id.view_sporttype_filter_scrim);
        // The cast throws ClassCastException if the preview id belongs to a view that is not an
        // ImageView.
        imageView = (ImageView) findViewById(R.id.view_sporttype_filter_preview);
    }
}
