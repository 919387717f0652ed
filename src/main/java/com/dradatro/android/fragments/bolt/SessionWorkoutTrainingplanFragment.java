package com.dradatro.android.fragments.bolt;

/**
 * The workout page of a training plan session. A training plan day is run as an interval workout,
 * so its progress shows as the intervals do.
 */
public class SessionWorkoutTrainingplanFragment extends SessionWorkoutIntervalFragment {

    public static SessionWorkoutTrainingplanFragment newInstance() {
        return new SessionWorkoutTrainingplanFragment();
    }
}
