/*
 * Shows the live state of an interval workout from sticky IntervalProgressChangedEvent posts:
 * graph, intensity colour, remaining amount and pace range. The last event's interval, progress
 * and list are kept so a recreated view can be restored in onCreateView. A finished event flips
 * the container edge-on; onAnimationEnd then writes the done texts and flips it back, and later
 * events only reapply that done state.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.data.WorkoutInterval;
import com.dradatro.android.events.bolt.IntervalProgressChangedEvent;
import com.dradatro.android.layout.IntervalGraphView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SessionWorkoutIntervalFragment extends Fragment implements Animator.AnimatorListener {

    @Bind(R.id.fragment_session_workout_interval_description)
    protected TextView descriptionText;

    @Bind(R.id.fragment_session_workout_interval_remaining)
    protected TextView remainingText;

    @Bind(R.id.fragment_session_workout_interval_graph)
    IntervalGraphView progressIndicatorView;

    @Bind(R.id.fragment_session_workout_interval_container)
    LinearLayout container;

    private static final int ANIMATION_DURATION = 1000;

    /**
     * Values from the latest event, reused by onCreateView to restore the graph; intervals also
     * lets the handler skip setIntervals for an equal list.
     */
    private int currentInterval;
    private float progress;
    private List<WorkoutInterval> intervals;
    private boolean isCompleted = false;
    /**
     * True from the start of the flip-out until the flip-in ends or either animation is cancelled;
     * onAnimationEnd uses it to choose between flipping in and simply resetting the rotation.
     */
    private boolean animating = false;

    public SessionWorkoutIntervalFragment() {
    }

    public static SessionWorkoutIntervalFragment newInstance() {
        return new SessionWorkoutIntervalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_workout_interval, container, false);

        ButterKnife.bind(this, view);

        if (!DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().sayIntervalPaceZones.get()) {
            descriptionText.setVisibility(View.GONE);
        }

        // intervals is null on first creation, so the graph waits for an event; it is set only
        // when this instance handled an event before its view was recreated.
        if (intervals != null) {
            progressIndicatorView.setCurrentInterval(currentInterval);
            progressIndicatorView.setProgress(progress);

            progressIndicatorView.setIntervals(intervals);
        }

        // Registering after binding and restoring matters because a stored sticky event can be
        // delivered at once and writes to the bound views.
        EventBus.getDefault().registerSticky(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(IntervalProgressChangedEvent intervalProgressChangedEvent) {
        currentInterval = intervalProgressChangedEvent.getCurrentIntervalId();
        progress = intervalProgressChangedEvent.getProgress();

        if (intervals == null || !intervals.equals(intervalProgressChangedEvent.getIntervals())) {
            intervals = intervalProgressChangedEvent.getIntervals();
            progressIndicatorView.setIntervals(intervals);
        }

        // Once completed, the event only updates the saved fields; onAnimationEnd(null) reapplies
        // the done texts and colour, then flips in if animating is still true or resets rotation
        // to 0.
        if (isCompleted) {
            onAnimationEnd(null);
        } else {
            container.setBackgroundResource(WorkoutInterval.getIntensityColor(intervalProgressChangedEvent
                    .getIntensity()));

            progressIndicatorView.setCurrentInterval(currentInterval);
            progressIndicatorView.setProgress(progress);

            String intensityName = getString(WorkoutResourceMapper.getIntensityName(intervalProgressChangedEvent
                    .getIntensity()));

            // Type 1 formats remaining as a distance, type 2 as a duration in a long; any other
            // type leaves the previous text.
            switch (intervalProgressChangedEvent.getCurrentIntervalType()) {
                case 1:
                    remainingText.setText(WorkoutResourceMapper.formatDistanceWithUnit((float) intervalProgressChangedEvent
                            .getRemaining(), getActivity()));
                    break;
                case 2:
                    remainingText.setText(WorkoutResourceMapper.formatDuration((long) intervalProgressChangedEvent
                            .getRemaining()));
                    break;
            }

            // Both bounds must be nonzero: start 300 and end 330 give the intensity name, then
            // both formatted paces in parentheses with the unit after the end one; a 0 on either
            // side leaves just the name.
            if (intervalProgressChangedEvent.getCurrentStartValue() != 0 && intervalProgressChangedEvent
                    .getCurrentEndValue() != 0) {
                descriptionText.setText(intensityName + " (" + WorkoutResourceMapper.formatPace(
                        (long) intervalProgressChangedEvent.getCurrentStartValue()) + " - " + WorkoutResourceMapper
                        .formatPaceWithUnit(
                                (long) intervalProgressChangedEvent.getCurrentEndValue
                                        (), getActivity()) + ")");
            } else {
                descriptionText.setText(intensityName);
            }

            // training finished: flip the container out, the listener flips it back in
            if (intervalProgressChangedEvent.isFinished()) {
                // isCompleted is set before the flip so events arriving during it take the
                // completed branch; rotation is reset to 0 so the turn to 90 always starts
                // face-on.
                isCompleted = true;
                animating = true;
                container.setRotationY(0);
                container.animate().rotationY(90).setDuration(500).setInterpolator(new AccelerateInterpolator()).setListener(this);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Reached from the flip-out animation and directly with null from the event handler, so the
     * argument is never read; the null check stops work once the views are cleared.
     */
    @Override
    public void onAnimationEnd(Animator animation) {

        if (remainingText == null || container == null) {
            return;
        }

        // The done texts are posted and checked again when run, because the fragment may be
        // detached or its views cleared by then.
        remainingText.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && remainingText != null) {
                    remainingText.setText(R.string.interval_training_done);
                    remainingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    setFinishedText();
                }
            }
        });

        container.setBackgroundResource(R.color.intensity_slow);

        if (animating) {
            // Starting at -90 makes the card keep turning the same way back to face-on; the inner
            // listener clears animating on end or cancel.
            container.setRotationY(-90);
            container.animate().rotationY(0).setDuration(500).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            container.setRotationY(0);
        }
    }

    protected void setFinishedText() {
        descriptionText.setText(getString(R.string.you_have_completed) + " " + DradatroViewModel.getInstance()
                .getCurrentSessionViewModel().workoutName.get());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd right after a cancel, so clearing animating here makes a
        // cancelled flip-out end in a rotation reset instead of a flip-in.
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
