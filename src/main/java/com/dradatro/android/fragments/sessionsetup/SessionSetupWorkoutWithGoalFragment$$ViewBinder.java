/*
 * Wires the workout-goal selection fragment to its layout. The four goal labels are looked up and
 * cast to TextView, the two go-pro markers are stored as plain Views, and the four clickable goal
 * rows get debounced listeners that call the fragment's goal handlers. unbind clears the six
 * fields that bind assigned. Every id must exist in the inflated layout, because findRequiredView
 * throws on a missing one.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class SessionSetupWorkoutWithGoalFragment$$ViewBinder<T extends SessionSetupWorkoutWithGoalFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_distance_text, "field 'distanceGoalView'");
    target.distanceGoalView = finder.castView(view, R.id.fragment_session_setup_workout_with_goal_distance_text, "field 'distanceGoalView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_time_text, "field 'timeGoalView'");
    target.timeGoalView = finder.castView(view, R.id.fragment_session_setup_workout_with_goal_time_text, "field 'timeGoalView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_distance_time_text, "field 'distanceTimeGoalView'");
    target.distanceTimeGoalView = finder.castView(view, R.id.fragment_session_setup_workout_with_goal_distance_time_text, "field 'distanceTimeGoalView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_calories_text, "field 'caloriesGoalView'");
    target.caloriesGoalView = finder.castView(view, R.id.fragment_session_setup_workout_with_goal_calories_text, "field 'caloriesGoalView'");
    // The go-pro markers are typed as View, so they are assigned without castView.
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_distance_time_go_pro, "field 'distanceTimeGoProView'");
    target.distanceTimeGoProView = view;
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_calories_go_pro, "field 'caloriesGoProView'");
    target.caloriesGoProView = view;
    // Clicks are attached to the row ids rather than the label ids, so a tap anywhere on a row
    // counts.
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_distance, "method 'distanceGoal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.distanceGoal();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_time, "method 'timeGoal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.timeGoal();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_distance_time, "method 'distanceTimeGoal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.distanceTimeGoal();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_with_goal_calories, "method 'caloriesGoal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.caloriesGoal();
        }
      });
  }

  /**
   * The four row views are not fields, which leaves six fields to clear.
   */
  @Override public void unbind(T target) {
    target.distanceGoalView = null;
    target.timeGoalView = null;
    target.distanceTimeGoalView = null;
    target.caloriesGoalView = null;
    target.distanceTimeGoProView = null;
    target.caloriesGoProView = null;
  }
}
