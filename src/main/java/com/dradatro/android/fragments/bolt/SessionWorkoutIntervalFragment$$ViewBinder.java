/*
 * Connects SessionWorkoutIntervalFragment's four view fields to views found in a layout and later
 * clears them. ButterKnife.bind on the fragment reaches bind, and ButterKnife.unbind reaches
 * unbind, so the fields hold views only between those two calls.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.layout.IntervalGraphView;
import com.dradatro.android.mountainbike.lite.R;

public class SessionWorkoutIntervalFragment$$ViewBinder<T extends com.dradatro.android.fragments.bolt
        .SessionWorkoutIntervalFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required: an id absent from source raises an error naming the field
        // instead of leaving it null, and castView then fits the view to the field's declared
        // type.
        View view;
        view = finder.findRequiredView(source, R.id.fragment_session_workout_interval_description, "field 'descriptionText'");
        target.descriptionText = finder.castView(view, R.id.fragment_session_workout_interval_description, "field 'descriptionText'");
        view = finder.findRequiredView(source, R.id.fragment_session_workout_interval_remaining, "field 'remainingText'");
        target.remainingText = finder.castView(view, R.id.fragment_session_workout_interval_remaining, "field 'remainingText'");
        view = finder.findRequiredView(source, R.id.fragment_session_workout_interval_graph, "field 'progressIndicatorView'");
        target.progressIndicatorView = finder.castView(view, R.id.fragment_session_workout_interval_graph, "field 'progressIndicatorView'");
        view = finder.findRequiredView(source, R.id.fragment_session_workout_interval_container, "field 'container'");
        target.container = finder.castView(view, R.id.fragment_session_workout_interval_container, "field 'container'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops references to the destroyed views, which is why later
        // callbacks in the fragment check them for null.
        target.descriptionText = null;
        target.remainingText = null;
        target.progressIndicatorView = null;
        target.container = null;
    }
}
