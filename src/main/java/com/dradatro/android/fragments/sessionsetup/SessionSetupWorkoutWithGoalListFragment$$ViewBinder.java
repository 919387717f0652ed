/*
 * Copies the list view with the layout id into the fragment's listView field when bound, and
 * clears that field again when unbound.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dradatro.android.mountainbike.lite.R;

public class SessionSetupWorkoutWithGoalListFragment$$ViewBinder<T extends SessionSetupWorkoutWithGoalListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_list, "field 'listView'");
    // The view is cast to the type of listView. The description string names the field in the
    // error if the view is missing.
    target.listView = finder.castView(view, R.id.fragment_session_setup_workout_with_goal_list, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
