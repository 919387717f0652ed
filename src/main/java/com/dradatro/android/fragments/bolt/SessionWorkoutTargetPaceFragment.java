/*
 * Shows how close the current pace is to a target pace: sticky GoalStateChangedEvent posts drive
 * the progress indicator, the background band and the target text, and the current pace is read
 * from the session view model on each event and on resume. setCurrentValue and setTargetValue are
 * protected so a subclass can show speed instead.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ProgressIndicatorView;
import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public class SessionWorkoutTargetPaceFragment extends Fragment {

    @Bind(R.id.session_workout_dd_progress_goal)
    protected ProgressIndicatorView progressIndicator;

    @Bind(R.id.session_workout_dd_time)
    TextView currentPace;

    @Bind(R.id.session_workout_dd_distance)
    TextView targetPace;

    @Bind(R.id.session_workout_dd_container)
    LinearLayout textContainer;

    /**
     * Opaque ARGB colours for the three progress bands.
     */
    private final int colorRed = 0xFFD51C31;
    private final int colorYellow = 0xFFD59409;
    private final int colorGreen = 0xFF71AB2D;

    public SessionWorkoutTargetPaceFragment() {
    }

    public static SessionWorkoutTargetPaceFragment newInstance() {
        return new SessionWorkoutTargetPaceFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_workout_target_pace, container, false);
        ButterKnife.bind(this, view);

        // A stored sticky event can be delivered at once, so the views must already be bound.
        EventBus.getDefault().registerSticky(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setCurrentValue();
    }

    public void onEventMainThread(GoalStateChangedEvent goalStateChangedEvent) {
        // Skips events while the views are unbound.
        if(progressIndicator != null) {
            int intProgress = goalStateChangedEvent.getProgress();
            // The integer progress is divided by 100 in float, e.g. 50 becomes 0.5.
            progressIndicator.animateProgress((float) goalStateChangedEvent.getProgress() / 100);

            setTargetValue(goalStateChangedEvent.getTargetValue());

            // Bands are symmetric around 50: below 17 or above 83 is red, 17 to 33 and 67 to 83
            // yellow, 34 to 66 green; e.g. 25 and 75 both give yellow.
            if(intProgress < 17 || intProgress > 83) {
                textContainer.setBackgroundColor(colorRed);
            } else if(intProgress < 34 || intProgress > 66) {
                textContainer.setBackgroundColor(colorYellow);
            } else {
                textContainer.setBackgroundColor(colorGreen);
            }

            setCurrentValue();
        }
    }

    protected void setCurrentValue() {
        currentPace.setText(WorkoutResourceMapper
                .formatPace(DradatroViewModel.getInstance().getCurrentSessionViewModel().pace.get().floatValue()));
    }

    /**
     * Prefixes the target_pace string and a space to the value formatted with its unit.
     */
    protected void setTargetValue(long value) {
        targetPace.setText(getString(R.string.target_pace) + " " + WorkoutResourceMapper.formatPaceWithUnit(value, getActivity()));
    }

}
