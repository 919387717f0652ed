/*
 * ButterKnife view binder for the heart-rate zone info screen. bind looks up each required view in
 * the given source object, casts it to TextView and stores it in the target's matching field. It
 * then hooks five row views to the target's selection methods through debouncing click listeners.
 * findRequiredView fails when an id is absent from the layout, and the quoted string names the
 * field or method in that error. unbind clears only the ten text-view fields.
 */
package com.dradatro.android.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

/**
 * Generic over T so the same binder serves the activity and its subclasses; it writes the target's
 * package-private fields directly.
 */
public class HeartRateZoneBorderInfoActivity$$ViewBinder<T extends HeartRateZoneBorderInfoActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * obj is the lookup root handed to the finder; the activity calls ButterKnife.bind(this,
     * this), so here it is the activity itself.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object obj) {
        // Each line passes the same id and description twice, once to find the view and once to
        // castView, so a wrong view type is also reported with the field name.
        target.redLineLabel = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_red_line_label, "field 'redLineLabel'"), R.id.activity_heart_rate_zone_borders_red_line_label, "field 'redLineLabel'");
        target.redLineDescription = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_red_line_description, "field 'redLineDescription'"), R.id.activity_heart_rate_zone_borders_red_line_description, "field 'redLineDescription'");
        target.anaerobicLineLabel = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_anaerobic_label, "field 'anaerobicLineLabel'"), R.id.activity_heart_rate_zone_borders_anaerobic_label, "field 'anaerobicLineLabel'");
        target.anaerobicLineDescription = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_anaerobic_details, "field 'anaerobicLineDescription'"), R.id.activity_heart_rate_zone_borders_anaerobic_details, "field 'anaerobicLineDescription'");
        target.aerobicLineLabel = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_aerobic_label, "field 'aerobicLineLabel'"), R.id.activity_heart_rate_zone_borders_aerobic_label, "field 'aerobicLineLabel'");
        target.aerobicLineDescription = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_aerobic_description, "field 'aerobicLineDescription'"), R.id.activity_heart_rate_zone_borders_aerobic_description, "field 'aerobicLineDescription'");
        target.fatBurningLineLabel = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_fat_burning_label, "field 'fatBurningLineLabel'"), R.id.activity_heart_rate_zone_borders_fat_burning_label, "field 'fatBurningLineLabel'");
        target.fatBurningLineDescription = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_fat_burning_description, "field 'fatBurningLineDescription'"), R.id.activity_heart_rate_zone_borders_fat_burning_description, "field 'fatBurningLineDescription'");
        target.easyLineLabel = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_easy_label, "field 'easyLineLabel'"), R.id.activity_heart_rate_zone_borders_easy_label, "field 'easyLineLabel'");
        target.easyLineDescription = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_heart_rate_zone_borders_easy_decription, "field 'easyLineDescription'"), R.id.activity_heart_rate_zone_borders_easy_decription, "field 'easyLineDescription'");
        ((View) finder.findRequiredView(obj, R.id.heart_rate_zone_border_red_line, "method 'onRedLineSelected'")).setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener ignores further clicks until it is re-enabled on the main
            // thread, so a quick double tap toggles the description once rather than showing and
            // hiding it.
            @Override
            public final void doClick(View view) {
                // Each handler only forwards to the target; the clicked view argument is not
                // passed on.
                target.onRedLineSelected();
            }
        });
        ((View) finder.findRequiredView(obj, R.id.heart_rate_zone_border_anaerobic, "method 'onAnaerobicLineSelected'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onAnaerobicLineSelected();
            }
        });
        ((View) finder.findRequiredView(obj, R.id.heart_rate_zone_border_aerobic, "method 'onAerobicLineSelected'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onAerobicLineSelected();
            }
        });
        ((View) finder.findRequiredView(obj, R.id.heart_rate_zone_border_fat_burning, "method 'onFatBurningLineSelected'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onFatBurningLineSelected();
            }
        });
        ((View) finder.findRequiredView(obj, R.id.heart_rate_zone_border_easy, "method 'onEasyLineSelected'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                // The five clickable ids are views separate from the label and description text
                // views bound above, so the taps are received by those row views.
                target.onEasyLineSelected();
            }
        });
    }

    /**
     * Nulls the ten view fields so the target stops holding those views; the listeners set in bind
     * stay on their views and still capture target.
     */
    @Override
    public void unbind(T target) {
        target.redLineLabel = null;
        target.redLineDescription = null;
        target.anaerobicLineLabel = null;
        target.anaerobicLineDescription = null;
        target.aerobicLineLabel = null;
        target.aerobicLineDescription = null;
        target.fatBurningLineLabel = null;
        target.fatBurningLineDescription = null;
        target.easyLineLabel = null;
        target.easyLineDescription = null;
    }
}
