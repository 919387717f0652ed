/*
 * Wires the workout-type selection fragment to its inflated layout. bind looks up each required
 * view by resource id, casts it where the target field is narrower than View, stores it on the
 * fragment and attaches debounced click listeners that forward taps to the fragment's handler
 * methods. unbind clears every view field that bind assigned, so the fragment keeps no references
 * into a discarded view hierarchy. The fragment reaches these two methods through ButterKnife.bind
 * in onCreateView and ButterKnife.unbind in onDestroyView, so that pairing must be kept.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.UpsellingImageView;

public class SessionSetupWorkoutFragment$$ViewBinder<T extends SessionSetupWorkoutFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed to ButterKnife.bind. findRequiredView throws if an id is
   * missing, so every id used here must exist in the inflated layout. The quoted text names the
   * field or method that the error message refers to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The first seven lookups are the TextView labels, one per workout type. castView fails if the
    // layout element is not assignable to the field's declared type.
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_basic_workout, "field 'basicWorkoutView'");
    target.basicWorkoutView = finder.castView(view, R.id.fragment_session_setup_workout_basic_workout, "field 'basicWorkoutView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_goal_workout, "field 'workoutWithGoalView'");
    target.workoutWithGoalView = finder.castView(view, R.id.fragment_session_setup_workout_goal_workout, "field 'workoutWithGoalView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_interval_workout, "field 'intervalWorkoutView'");
    target.intervalWorkoutView = finder.castView(view, R.id.fragment_session_setup_workout_interval_workout, "field 'intervalWorkoutView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_target_pace_workout, "field 'targetPaceWorkoutView'");
    target.targetPaceWorkoutView = finder.castView(view, R.id.fragment_session_setup_workout_target_pace_workout, "field 'targetPaceWorkoutView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_training_plan_workout, "field 'trainingPlanWorkoutView'");
    target.trainingPlanWorkoutView = finder.castView(view, R.id.fragment_session_setup_workout_training_plan_workout, "field 'trainingPlanWorkoutView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ghost_run, "field 'ghostRunWorkoutView'");
    target.ghostRunWorkoutView = finder.castView(view, R.id.fragment_session_setup_workout_ghost_run, "field 'ghostRunWorkoutView'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_target_speed_workout, "field 'targetSpeedWorkoutView'");
    target.targetSpeedWorkoutView = finder.castView(view, R.id.fragment_session_setup_workout_target_speed_workout, "field 'targetSpeedWorkoutView'");
    // The four pro badges are cast to UpsellingImageView to match their fields.
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_interval_workout_pro_badge, "field 'intervalWorkoutProBadgeLayout'");
    target.intervalWorkoutProBadgeLayout = finder.castView(view, R.id.fragment_session_setup_workout_interval_workout_pro_badge, "field 'intervalWorkoutProBadgeLayout'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_target_pace_workout_pro_badge, "field 'targetPaceProBadgeLayout'");
    target.targetPaceProBadgeLayout = finder.castView(view, R.id.fragment_session_setup_workout_target_pace_workout_pro_badge, "field 'targetPaceProBadgeLayout'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_ghost_run_pro_badge, "field 'ghostRunProBadgeLayout'");
    target.ghostRunProBadgeLayout = finder.castView(view, R.id.fragment_session_setup_ghost_run_pro_badge, "field 'ghostRunProBadgeLayout'");
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_target_speed_workout_pro_badge, "field 'targetSpeedProBadgeLayout'");
    target.targetSpeedProBadgeLayout = finder.castView(view, R.id.fragment_session_setup_workout_target_speed_workout_pro_badge, "field 'targetSpeedProBadgeLayout'");
    // Each container row is stored as a plain View, so it needs no cast. The same lookup also
    // receives the click listener, which is why the description string names both a field and a
    // method.
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_training_plan, "field 'trainingPlanContainer' and method 'trainingPlan'");
    target.trainingPlanContainer = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous one
    // has been released on the main thread, so a quick double tap runs the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.trainingPlan();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_interval, "field 'intervalContainer' and method 'intervalTraining'");
    target.intervalContainer = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.intervalTraining();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_target_pace, "field 'targetPaceContainer' and method 'targetPace'");
    target.targetPaceContainer = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.targetPace();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_target_speed, "field 'targetSpeedContainer' and method 'targetSpeed'");
    target.targetSpeedContainer = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.targetSpeed();
        }
      });
    // The last three rows are bound only for clicks and get no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_basic_workout, "method 'basicWorkout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.basicWorkout();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_workout_with_goal, "method 'workoutWithGoal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.workoutWithGoal();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_session_setup_workout_ll_ghost_run, "method 'ghostRun'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.ghostRun();
        }
      });
  }

  /**
   * The fifteen fields nulled here are the seven labels, four badges and four containers that bind
   * assigned. If a field is added to bind, it has to be cleared here as well.
   */
  @Override public void unbind(T target) {
    target.basicWorkoutView = null;
    target.workoutWithGoalView = null;
    target.intervalWorkoutView = null;
    target.targetPaceWorkoutView = null;
    target.trainingPlanWorkoutView = null;
    target.ghostRunWorkoutView = null;
    target.targetSpeedWorkoutView = null;
    target.intervalWorkoutProBadgeLayout = null;
    target.targetPaceProBadgeLayout = null;
    target.ghostRunProBadgeLayout = null;
    target.targetSpeedProBadgeLayout = null;
    target.trainingPlanContainer = null;
    target.intervalContainer = null;
    target.targetPaceContainer = null;
    target.targetSpeedContainer = null;
  }
}
