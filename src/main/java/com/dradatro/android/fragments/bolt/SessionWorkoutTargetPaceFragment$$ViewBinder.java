/*
 * Connects SessionWorkoutTargetPaceFragment's progress indicator, two texts and text container to
 * views in its layout on bind and clears them on unbind.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ProgressIndicatorView;
import com.dradatro.android.mountainbike.lite.R;

public class SessionWorkoutTargetPaceFragment$$ViewBinder<T extends
        com.dradatro.android.fragments.bolt.SessionWorkoutTargetPaceFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Field and id names differ: currentPace binds the view with the time id and targetPace
        // the one with the distance id, so layout edits must follow the ids. Each lookup is
        // required and errors, naming the field, if the id is missing.
        view = finder.findRequiredView(source, R.id.session_workout_dd_progress_goal, "field 'progressIndicator'");
        target.progressIndicator = finder.castView(view, R.id.session_workout_dd_progress_goal, "field 'progressIndicator'");
        view = finder.findRequiredView(source, R.id.session_workout_dd_time, "field 'currentPace'");
        target.currentPace = finder.castView(view, R.id.session_workout_dd_time, "field 'currentPace'");
        view = finder.findRequiredView(source, R.id.session_workout_dd_distance, "field 'targetPace'");
        target.targetPace = finder.castView(view, R.id.session_workout_dd_distance, "field 'targetPace'");
        view = finder.findRequiredView(source, R.id.session_workout_dd_container, "field 'textContainer'");
        target.textContainer = finder.castView(view, R.id.session_workout_dd_container, "field 'textContainer'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields is why the fragment's event handler checks progressIndicator for
        // null.
        target.progressIndicator = null;
        target.currentPace = null;
        target.targetPace = null;
        target.textContainer = null;
    }
}
