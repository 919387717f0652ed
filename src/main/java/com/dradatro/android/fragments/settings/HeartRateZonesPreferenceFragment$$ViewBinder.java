/*
 * Connects the heart rate zones settings fragment to its inflated layout. bind looks up three
 * required views and casts them into the fragment's fields. It then attaches debounced click
 * listeners that forward taps on the rest value, the max value and the parent container to
 * pickRestHr, pickMaxHr and parentClicked. unbind clears only the three view fields; the click
 * listeners stay on the views themselves.
 */
package com.dradatro.android.fragments.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class HeartRateZonesPreferenceFragment$$ViewBinder<T extends HeartRateZonesPreferenceFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an exception when the id is not found under the source view,
        // and the description string names the field in that error. castView then converts the
        // view to the field's type.
        target.pickerContainer = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.settings_interval_zones_borders_picker_container, "field 'pickerContainer'"), R.id.settings_interval_zones_borders_picker_container, "field 'pickerContainer'");
        target.maxHrValueLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.settings_heart_rate_zones_max_hr_value_label, "field 'maxHrValueLabel'"), R.id.settings_heart_rate_zones_max_hr_value_label, "field 'maxHrValueLabel'");
        target.restHrValueLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.settings_heart_rate_zones_rest_hr_value_label, "field 'restHrValueLabel'"), R.id.settings_heart_rate_zones_rest_hr_value_label, "field 'restHrValueLabel'");
        ((View) finder.findRequiredView(source, R.id.settings_heart_rate_zones_rest_hr_value, "method 'pickRestHr'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.pickRestHr();
            }
        });
        ((View) finder.findRequiredView(source, R.id.settings_heart_rate_zones_max_hr_value, "method 'pickMaxHr'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.pickMaxHr();
            }
        });
        ((View) finder.findRequiredView(source, R.id.fragment_cadence_zones_preference_fragment_parent, "method 'parentClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.parentClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Dropping the view references stops the fragment from holding on to the destroyed view
        // hierarchy.
        target.pickerContainer = null;
        target.maxHrValueLabel = null;
        target.restHrValueLabel = null;
    }
}
