/*
 * Shows the goal choices for a goal workout (distance, time, distance plus time, and calories) and
 * highlights the subtype currently held in the shared session view model. It also shows go-pro
 * markers on the distance-time and calories rows while the workout feature is locked. A tap passes
 * the matching WorkoutType.SubType to the host through WorkoutGoalCallbacks, and the host decides
 * what follows. The lifecycle follows the type-selection screen: bind in onCreateView, unbind in
 * onDestroyView, tracking in onStart, and elevation switched on and off in onResume and onPause.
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
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class SessionSetupWorkoutWithGoalFragment extends CallbackFragment<SessionSetupWorkoutWithGoalFragment.WorkoutGoalCallbacks> {
    private View rootView;

    @Bind(R.id.fragment_session_setup_workout_with_goal_distance_text)
    public TextView distanceGoalView;

    @Bind(R.id.fragment_session_setup_workout_with_goal_time_text)
    public TextView timeGoalView;

    @Bind(R.id.fragment_session_setup_workout_with_goal_distance_time_text)
    public TextView distanceTimeGoalView;

    @Bind(R.id.fragment_session_setup_workout_with_goal_calories_text)
    public TextView caloriesGoalView;

    @Bind(R.id.fragment_session_setup_workout_with_goal_distance_time_go_pro)
    public View distanceTimeGoProView;

    @Bind(R.id.fragment_session_setup_workout_with_goal_calories_go_pro)
    public View caloriesGoProView;

    public static SessionSetupWorkoutWithGoalFragment newInstance() {
        SessionSetupWorkoutWithGoalFragment sessionSetupWorkoutWithGoalFragment = new SessionSetupWorkoutWithGoalFragment();
        Bundle arguments = new Bundle();
        sessionSetupWorkoutWithGoalFragment.setArguments(arguments);
        return sessionSetupWorkoutWithGoalFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment so that the host includes it in options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DradatroConfiguration projectConfiguration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();

        // Because the parent is null, no container layout params apply, and the layout root's own
        // layout_ attributes are not honoured.
        rootView = inflater.inflate(R.layout.fragment_workout_with_goal_list, null);
        ButterKnife.bind(this, rootView);

        // Both markers use the same unlocked flag. The distance and time rows have no marker and
        // are always offered.
        distanceTimeGoProView.setVisibility(projectConfiguration.isWorkoutFeatureUnlocked() ? View.GONE : View.VISIBLE);
        caloriesGoProView.setVisibility(projectConfiguration.isWorkoutFeatureUnlocked() ? View.GONE : View.VISIBLE);

        // color selected type text view
        final int colorPrimary = getResources().getColor(R.color.primary);
        final CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // With no subtype set, nothing is highlighted. Subtypes without a row here, such as pace,
        // Speed or GhostRun, match no case and also leave every label uncoloured.
        if (currentSessionViewModel.workoutSubType.get() != null) {
            switch (currentSessionViewModel.workoutSubType.get()) {
                case distance:
                    distanceGoalView.setTextColor(colorPrimary);
                    break;
                case time:
                    timeGoalView.setTextColor(colorPrimary);
                    break;
                case distanceTime:
                    distanceTimeGoalView.setTextColor(colorPrimary);
                    break;
                case calories:
                    caloriesGoalView.setTextColor(colorPrimary);
                    break;
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "workout_goal_selection");
    }

    @OnClick(R.id.fragment_session_setup_workout_with_goal_distance)
    public void distanceGoal() {
        // Each handler reports a fixed subtype. For example, tapping the time row sends
        // SubType.time.
        getCallbacks().onWorkoutGoalSubTypeClicked(WorkoutType.SubType.distance);
    }

    @OnClick(R.id.fragment_session_setup_workout_with_goal_time)
    public void timeGoal() {
        getCallbacks().onWorkoutGoalSubTypeClicked(WorkoutType.SubType.time);
    }

    @OnClick(R.id.fragment_session_setup_workout_with_goal_distance_time)
    public void distanceTimeGoal() {
        getCallbacks().onWorkoutGoalSubTypeClicked(WorkoutType.SubType.distanceTime);
    }

    @OnClick(R.id.fragment_session_setup_workout_with_goal_calories)
    public void caloriesGoal() {
        getCallbacks().onWorkoutGoalSubTypeClicked(WorkoutType.SubType.calories);
    }

    @Override
    public int getTitleResId() {
        // Resource id of the title shown for this screen.
        return R.string.goal_workout;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableElevation();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableElevation();
    }

    /**
     * A single callback carries the chosen goal as a SubType, instead of one method per row.
     */
    public interface WorkoutGoalCallbacks extends BaseFragmentCallbacks {
        void onWorkoutGoalSubTypeClicked(WorkoutType.SubType goal);
    }
}
