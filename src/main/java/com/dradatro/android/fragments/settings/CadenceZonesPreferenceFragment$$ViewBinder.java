/*
 * Connects the cadence zones fragment to its inflated view. It stores the picker container in the
 * target's pickerContainer field and attaches a debounced click listener to the parent layout that
 * calls parentClicked. unbind clears only the field; the click listener stays on the view.
 */
package com.dradatro.android.fragments.settings;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class CadenceZonesPreferenceFragment$$ViewBinder<T extends CadenceZonesPreferenceFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is missing from source, and the quoted text names the
        // field in that error.
        view = finder.findRequiredView(source, R.id.settings_interval_zones_borders_picker_container, "field 'pickerContainer'");
        target.pickerContainer = finder.castView(view, R.id.settings_interval_zones_borders_picker_container, "field 'pickerContainer'");
        view = finder.findRequiredView(source, R.id.fragment_cadence_zones_preference_fragment_parent, "method 'parentClicked'");
        // The debouncing listener drops rapid repeat clicks, so parentClicked is not run twice for
        // one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v
            ) {
                target.parentClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.pickerContainer = null;
    }
}
