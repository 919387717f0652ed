/*
 * Wires GetWearableActivity's three view fields to views in its inflated layout and sends taps on
 * the get button to onGetWearablesClicked through a debouncing listener. unbind clears the same
 * fields.
 */
package com.dradatro.android.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class GetWearableActivity$$ViewBinder<T extends GetWearableActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required lookup fails with an error naming the field and method when the id is
        // missing from the layout; one view serves both the field and the click binding.
        view = (View) finder.findRequiredView(source, R.id.activity_get_wearables_get, "field 'btnGetWearables' and method 'onGetWearablesClicked'");
        target.btnGetWearables = (Button) finder.castView(view, R.id.activity_get_wearables_get, "field 'btnGetWearables'");
        // The debouncing listener drops taps that come too close after another, so one press opens
        // the shop once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGetWearablesClicked();
            }

        });

        view = (View) finder.findRequiredView(source, R.id.activity_get_wearables_description, "field 'txtDescription'");
        target.txtDescription = (TextView) finder.castView(view, R.id.activity_get_wearables_description, "field 'txtDescription'");
        view = (View) finder.findRequiredView(source, R.id.activity_get_wearables_toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.activity_get_wearables_toolbar, "field 'toolbar'");

    }

    /**
     * Clears the view references so they do not outlive the layout they came from.
     */
    public void unbind(T target) {
        target.btnGetWearables = null;
        target.txtDescription = null;
        target.toolbar = null;

    }

}
