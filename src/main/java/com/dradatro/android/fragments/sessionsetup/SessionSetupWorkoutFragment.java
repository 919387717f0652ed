/*
 * Shows the workout-type selection screen. onCreateView inflates and binds the layout, highlights
 * the type held by the shared CurrentSessionViewModel, and shows or hides feature rows and pro
 * badges according to the project configuration. Each row tap goes through a bound handler to the
 * matching WorkoutTypeCallbacks method on the host returned by getCallbacks, so this fragment only
 * reports the choice and does not change the session itself. onStart reports a screen view,
 * onResume and onPause switch elevation on and off, and onDestroyView unbinds the views before the
 * base teardown runs.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.UpsellingImageView;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * The host supplied through CallbackFragment must implement WorkoutTypeCallbacks, because every
 * click handler calls into it.
 */
public class SessionSetupWorkoutFragment extends CallbackFragment<SessionSetupWorkoutFragment.WorkoutTypeCallbacks> {
    private View rootView;

    /**
     * The seven labels are used only to colour the currently selected type.
     */
    @Bind(R.id.fragment_session_setup_workout_basic_workout)
    public TextView basicWorkoutView;

    @Bind(R.id.fragment_session_setup_workout_goal_workout)
    public TextView workoutWithGoalView;

    @Bind(R.id.fragment_session_setup_workout_interval_workout)
    public TextView intervalWorkoutView;

    @Bind(R.id.fragment_session_setup_workout_target_pace_workout)
    public TextView targetPaceWorkoutView;

    @Bind(R.id.fragment_session_setup_workout_training_plan_workout)
    public TextView trainingPlanWorkoutView;

    @Bind(R.id.fragment_session_setup_workout_ghost_run)
    public TextView ghostRunWorkoutView;

    @Bind(R.id.fragment_session_setup_workout_target_speed_workout)
    public TextView targetSpeedWorkoutView;

    /**
     * Each badge is visible while its feature is locked and hidden once it is unlocked.
     */
    @Bind(R.id.fragment_session_setup_workout_interval_workout_pro_badge)
    public UpsellingImageView intervalWorkoutProBadgeLayout;

    @Bind(R.id.fragment_session_setup_workout_target_pace_workout_pro_badge)
    public UpsellingImageView targetPaceProBadgeLayout;

    @Bind(R.id.fragment_session_setup_ghost_run_pro_badge)
    public UpsellingImageView ghostRunProBadgeLayout;

    @Bind(R.id.fragment_session_setup_workout_target_speed_workout_pro_badge)
    public UpsellingImageView targetSpeedProBadgeLayout;

    /**
     * Containers are whole clickable rows whose visibility follows feature availability.
     */
    @Bind(R.id.fragment_session_setup_workout_ll_training_plan)
    protected View trainingPlanContainer;

    @Bind(R.id.fragment_session_setup_workout_ll_interval)
    protected View intervalContainer;

    @Bind(R.id.fragment_session_setup_workout_ll_target_pace)
    protected View targetPaceContainer;

    @Bind(R.id.fragment_session_setup_workout_ll_target_speed)
    protected View targetSpeedContainer;

    /**
     * Creates the fragment with an empty arguments Bundle, so no options are passed in.
     */
    public static SessionSetupWorkoutFragment newInstance() {
        SessionSetupWorkoutFragment sessionSetupWorkoutFragment = new SessionSetupWorkoutFragment();
        Bundle arguments = new Bundle();
        sessionSetupWorkoutFragment.setArguments(arguments);
        return sessionSetupWorkoutFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. container is used only for its layout params.
        rootView = inflater.inflate(R.layout.fragment_session_setup_workout, container, false);
        // This has to run before any of the bound fields below are read, or they are still null.
        ButterKnife.bind(this, rootView);

        final CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        TextView selected;
        // For example, if the type is WorkoutWithGoal and the subtype is pace,
        // targetPaceWorkoutView is highlighted instead of the generic goal row. distance, time,
        // distanceTime, calories and any unlisted subtype all map to workoutWithGoalView.
        switch (currentSessionViewModel.workoutType.get()) {
            case BasicWorkout:
                selected = basicWorkoutView;
                break;
            case WorkoutWithGoal:
                switch (currentSessionViewModel.workoutSubType.get()) {
                    case distance:
                    case time:
                    case distanceTime:
                    case calories:
                        selected = workoutWithGoalView;
                        break;
                    case pace:
                        selected = targetPaceWorkoutView;
                        break;
                    case Speed:
                        selected = targetSpeedWorkoutView;
                        break;
                    case GhostRun:
                        selected = ghostRunWorkoutView;
                        break;
                    default:
                        selected = workoutWithGoalView;
                }
                break;
            case Interval:
                selected = intervalWorkoutView;
                break;
            case TrainingPlan:
                selected = trainingPlanWorkoutView;
                break;
            // Any other workout type leaves selected null, so no label is coloured.
            default:
                selected = null;
        }

        if (selected != null) {
            // color selected type text view
            selected.setTextColor(getResources().getColor(R.color.primary));
        }

        // The cast requires the project configuration to be a DradatroConfiguration.
        DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

        // The training plan row has no badge. Only its availability is checked.
        if (projectConfiguration.isTrainingplanFeatureAvailable()) {
            trainingPlanContainer.setVisibility(View.VISIBLE);
        } else {
            trainingPlanContainer.setVisibility(View.GONE);
        }

        // The ghost run row is never hidden here. Only its badge depends on configuration, and it
        // is shown while the feature is locked.
        ghostRunProBadgeLayout.setVisibility(projectConfiguration.isGhostRunFeatureUnlocked() ? View.GONE : View.VISIBLE);


        if (projectConfiguration.isIntervalFeatureAvailable()) {
            intervalContainer.setVisibility(View.VISIBLE);
            // The badge is set only while its row is visible. A hidden row's badge keeps whatever
            // visibility the layout gives it.
            intervalWorkoutProBadgeLayout.setVisibility(projectConfiguration.isIntervalFeatureUnlocked() ? View.GONE : View.VISIBLE);
        } else {
            intervalContainer.setVisibility(View.GONE);
        }

        if (projectConfiguration.isTargetPaceFeatureAvailable()) {
            targetPaceContainer.setVisibility(View.VISIBLE);
            // Target pace and target speed both take their badge state from
            // isWorkoutFeatureUnlocked, not from a flag of their own.
            targetPaceProBadgeLayout.setVisibility(projectConfiguration.isWorkoutFeatureUnlocked() ? View.GONE : View.VISIBLE);
        } else {
            targetPaceContainer.setVisibility(View.GONE);
        }

        if (projectConfiguration.isTargetSpeedFeatureAvailable()) {
            targetSpeedContainer.setVisibility(View.VISIBLE);
            targetSpeedProBadgeLayout.setVisibility(projectConfiguration.isWorkoutFeatureUnlocked() ? View.GONE : View.VISIBLE);
        } else {
            targetSpeedContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding clears the view fields, so a fragment that outlives its view, for example on
        // the back stack, holds no stale views.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // workout_type_selection is the screen name sent with the screen view each time the
        // fragment starts.
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "workout_type_selection");
    }

    /**
     * Every handler only forwards to the host. A locked feature still reaches its callback, so the
     * host has to handle the upselling case.
     */
    @OnClick(R.id.fragment_session_setup_workout_ll_basic_workout)
    public void basicWorkout() {
        getCallbacks().onBasicWorkoutClicked();
    }

    @OnClick(R.id.fragment_session_setup_workout_ll_workout_with_goal)
    public void workoutWithGoal() {
        getCallbacks().onWorkoutWithGoalClicked();
    }

    @OnClick(R.id.fragment_session_setup_workout_ll_interval)
    public void intervalTraining() {
        getCallbacks().onIntervalTrainingClicked();
    }

    @OnClick(R.id.fragment_session_setup_workout_ll_target_pace)
    public void targetPace() {
        getCallbacks().onTargetPaceClicked();
    }

    @OnClick(R.id.fragment_session_setup_workout_ll_target_speed)
    public void targetSpeed() {
        getCallbacks().onTargetSpeedClicked();
    }

    @OnClick(R.id.fragment_session_setup_workout_ll_training_plan)
    public void trainingPlan() {
        getCallbacks().onTrainingPlanClicked();
    }

    @OnClick(R.id.fragment_session_setup_workout_ll_ghost_run)
    public void ghostRun() {
        getCallbacks().onGhostRunClicked();
    }

    @Override
    public int getTitleResId() {
        // Resource id of the title shown for this screen.
        return R.string.workout_type;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Elevation is switched on while the fragment is resumed and off again in onPause, so the
        // two calls stay paired.
        enableElevation();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableElevation();
    }

    /**
     * One method per selectable row. The host decides what to show next for each choice.
     */
    public interface WorkoutTypeCallbacks extends BaseFragmentCallbacks {
        void onBasicWorkoutClicked();

        void onWorkoutWithGoalClicked();

        void onIntervalTrainingClicked();

        void onTargetPaceClicked();

        void onTargetSpeedClicked();

        void onTrainingPlanClicked();

        void onGhostRunClicked();
    }
}
