/*
 * Binds the workout goal fragment's progress bar and two labels by id, and unbind clears those
 * fields. Each lookup fails with the quoted description if the layout lacks the id. No click
 * listeners are set.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class SessionWorkoutGoalFragment$$ViewBinder<T extends SessionWorkoutGoalFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.session_workout_goal_progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.session_workout_goal_progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.session_workout_goal_info, "field 'tInfo'");
    target.tInfo = finder.castView(view, R.id.session_workout_goal_info, "field 'tInfo'");
    view = finder.findRequiredView(source, R.id.session_workout_goal_type, "field 'tType'");
    target.tType = finder.castView(view, R.id.session_workout_goal_type, "field 'tType'");
  }

  @Override public void unbind(T target) {
    target.progressView = null;
    target.tInfo = null;
    target.tType = null;
  }
}
