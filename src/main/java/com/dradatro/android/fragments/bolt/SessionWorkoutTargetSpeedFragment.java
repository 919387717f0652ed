package com.dradatro.android.fragments.bolt;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Reuses the target pace layout, banding and event handling, but shows speed wherever pace would
 * appear.
 */
public class SessionWorkoutTargetSpeedFragment extends SessionWorkoutTargetPaceFragment {

    public static SessionWorkoutTargetSpeedFragment newInstance() {
        SessionWorkoutTargetSpeedFragment fragment = new SessionWorkoutTargetSpeedFragment();

        return fragment;
    }

    @Override
    protected void setCurrentValue() {
        // the pace text view shows the current speed here
        currentPace.setText(WorkoutResourceMapper.formatSpeed(DradatroViewModel.getInstance().getCurrentSessionViewModel().speed.get().floatValue()));
    }

    /**
     * The target (km/h) is shown as a speed followed by the speed unit.
     */
    @Override
    protected void setTargetValue(long value) {
        targetPace.setText(getString(R.string.target_speed) + " " + WorkoutResourceMapper.formatSpeedWithUnit(value, getActivity()));
    }
}
