/*
 * Runs a pre-session countdown that animates each number, vibrates a paired remote device during
 * the last five seconds, fires spoken updates at configured seconds and finally tells a listener
 * it expired. The user can add ten seconds, with a circular colour reveal from the button, or skip
 * straight to expiry. The timer is started from onCreateView, restarted at the default length when
 * the fragment is shown again, and cancelled when it is hidden or detached. remainingSeconds is
 * shared between the tick callback, addDelay and the saved instance state.
 */
package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.ui.AnimationInterpolators;
import com.dradatro.android.common.ui.view.RevealColorView;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class CountdownFragment extends Fragment {

    /**
     * Length used for a fresh countdown and when the fragment is shown again after being hidden.
     */
    private static final int COUNTDOWN_SECONDS_DEFAULT = 15;

    /**
     * Seconds added by each tap on the delay button.
     */
    private static final int COUNTDOWN_SECONDS_DELAY = 10;

    private static final String CURRENT_COUNTDOWN = "currentCountdown";
    private static final int ANIMATION_DURATION_REVEAL = 1400;
    private static final int ANIMATION_DURATION_REVEAL_FADE_OUT = 800;

    private TextView value1;
    private TextView value2;
    private RevealColorView revealColorView;

    /**
     * Which of the two number views is currently showing; updateValue swaps between 1 and 2 on
     * every tick.
     */
    private int currentVisibleValue = 1;

    private CountDownTimer timer;
    private CountdownListener listener;

    /**
     * Seconds still to count; startCountdown sets it one above the requested value and each tick
     * lowers it by one.
     */
    private int remainingSeconds;
    /**
     * Given in dp and turned into pixels in onCreateView; it is how far the numbers slide while
     * swapping.
     */
    private int animationOffset = 32;

    /**
     * Vibration sent once per tick during the last five seconds.
     */
    private static final VibrationPattern pattern = new VibrationPattern(65, 935);

    public static CountdownFragment newInstance() {
        return new CountdownFragment();
    }

    /**
     * Sets the listener directly; onAttach replaces it with the activity or parent fragment when
     * either implements CountdownListener.
     */
    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A page view is tracked each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        TrackingReporterProvider.getTrackingReporter2().trackPage(getActivity(), "session_countdown");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countdown, container, false);
        value1 = (TextView) view.findViewById(R.id.fragment_countdown_value_1);
        value2 = (TextView) view.findViewById(R.id.fragment_countdown_value_2);
        revealColorView = (RevealColorView) view.findViewById(R.id.reveal);

        // Each tap both extends the countdown and plays the reveal animation from this button.
        final View fabView = view.findViewById(R.id.fragment_countdown_delay);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDelay(COUNTDOWN_SECONDS_DELAY);
                revealAction(fabView);
            }
        });

        // Skipping reports expiry at once.
        view.findViewById(R.id.fragment_countdown_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountdownExpired();
            }
        });

        // Converts the 32 dp slide distance into pixels for this screen's density.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        animationOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, animationOffset, metrics);

        resetValueVisibilities();

        // The default length is used unless saved state restores a different value.
        remainingSeconds = COUNTDOWN_SECONDS_DEFAULT;
        // After a recreation the countdown continues from the saved remainingSeconds instead of
        // starting over.
        onRestoreInstanceState(savedInstanceState);
        startCountdown(remainingSeconds);

        return view;
    }

    /**
     * Plays the reveal only on Lollipop and later; on older versions the delay is still added but
     * nothing is animated.
     */
    private void revealAction(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] coordinates = new int[2];
            int[] coordinatesOfRootView = new int[2];
            view.getLocationOnScreen(coordinates);
            revealColorView.getLocationOnScreen(coordinatesOfRootView);
            // The centre is converted from screen coordinates into the reveal view's own
            // coordinates; for a button at screen position (900, 1500) with size 112, and a reveal
            // view at (0, 100), the centre is (956, 1456).
            int cx = coordinates[0] - coordinatesOfRootView[0] + view.getWidth() / 2;
            int cy = coordinates[1] - coordinatesOfRootView[1] + view.getHeight() / 2;

            // The reveal view is reset before starting, so repeated taps each start a fresh
            // circle.
            revealColorView.reset(View.VISIBLE);
            revealColorView.reveal(cx, cy, getResources().getColor(R.color.primary), view.getWidth() / 2, ANIMATION_DURATION_REVEAL, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    revealColorView.reset(View.VISIBLE);
                }
            });
            // The colour fades out over 800 ms while the 1400 ms reveal is still growing.
            revealColorView.setAlpha(1.0f);
            revealColorView.animate().alpha(0.0f).setInterpolator(AnimationInterpolators.getInterpolator()).setDuration(ANIMATION_DURATION_REVEAL_FADE_OUT);
        }
    }

    /**
     * The listener is taken from the activity first and from the parent fragment only if the
     * activity does not implement the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof CountdownListener) {
            listener = (CountdownListener)getActivity();

        } else if (getParentFragment() instanceof CountdownListener) {
            listener = (CountdownListener)getParentFragment();
        }
    }

    /**
     * Cancelling here stops ticks from vibrating or firing voice events after the fragment is
     * gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        cancelCountdown();
    }

    /**
     * Puts the first number view back in front at full opacity and hides the second one, matching
     * currentVisibleValue 1.
     */
    private void resetValueVisibilities() {
        currentVisibleValue = 1;
        value1.setAlpha(1f);
        value2.setAlpha(0f);
        value1.setVisibility(View.VISIBLE);
        value2.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding pauses the countdown; showing again starts over from the default length rather than
     * from the remaining seconds.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            cancelCountdown();

        } else {
            resetValueVisibilities();
            startCountdown(COUNTDOWN_SECONDS_DEFAULT);
        }
    }

    /**
     * Cancels any running timer first, so at most one timer ticks at a time.
     */
    public void startCountdown(int totalSeconds) {
        cancelCountdown();
        // Example with 15: remainingSeconds becomes 16 and the timer runs 16900 ms at 1 s
        // intervals; each tick lowers the count first, so the first tick animates 16 to 15 and the
        // tick that reaches 0 animates 1 to 0 and reports expiry.
        remainingSeconds = totalSeconds + 1;
        //animate 1 at the end as well
        timer = new CountDownTimer(remainingSeconds * 1000 + 900, 1000) {
            @Override
            public void onTick(long l) {
                // updateValue gets the value before the decrement and animates from it down to the
                // new remaining count.
                remainingSeconds--;
                updateValue(remainingSeconds + 1);
                // Expiry is reported from the tick that reaches zero; onFinish does nothing.
                if (remainingSeconds == 0) {
                    onCountdownExpired();
                } else {
                    // Vibration happens only for remaining counts 5 down to 1; zero goes to the
                    // expiry branch instead.
                    if (remainingSeconds <= 5) {
                        DradatroViewModel.getInstance().getRemoteControlViewModel().sendData(pattern);
                    }
                    // Voice events are only sent for counts above zero.
                    updateVoiceFeedback(remainingSeconds);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * Writes the old number into the view in front and the new one into the hidden view, then
     * slides the front view down while fading it out and moves the hidden view from above into
     * place while fading it in.
     */
    private void updateValue(int value) {
        if (currentVisibleValue == 1) {
            value1.setText(String.valueOf(value));
            value2.setText(String.valueOf(value - 1));
            value2.setTranslationY(-animationOffset);

            value1.animate().translationY(animationOffset).alpha(0f);
            value2.animate().translationY(0f).alpha(1f);

            currentVisibleValue = 2;

        } else {
            value2.setText(String.valueOf(value));
            value1.setText(String.valueOf(value - 1));
            value1.setTranslationY(-animationOffset);

            value2.animate().translationY(animationOffset).alpha(0f);
            value1.animate().translationY(0f).alpha(1f);

            currentVisibleValue = 1;
        }
    }

    /**
     * Safe to call before any timer exists; a cancelled timer stays referenced until the next
     * start replaces it.
     */
    public void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Adds to what is left and restarts from there.
     */
    private void addDelay(final int extraSeconds) {
        cancelCountdown();
        remainingSeconds += extraSeconds;
        // Capped at 99, so with 95 left a tap gives 99, not 105.
        remainingSeconds = Math.min(remainingSeconds, 99);

        startCountdown(remainingSeconds);
    }

    /**
     * Reports expiry only when a listener is set.
     */
    private void onCountdownExpired() {
        if (listener!= null) {
            listener.onCountdownExpired();
        }
    }

    /**
     * A spoken update is sent only for counts listed in AppConstants.updateIntervals.
     */
    private void updateVoiceFeedback(int remainingSeconds) {
        // The event is fired asynchronously, so the tick does not wait for the voice output.
        if (DradatroUtils.containsInterval(AppConstants.updateIntervals, remainingSeconds)) {
            EventManager.getInstance().fireAsync(new SessionDataEvent(String.valueOf(remainingSeconds), false));
        }
    }

    /**
     * Saves the live count so a recreated fragment can continue from it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_COUNTDOWN, remainingSeconds);
    }

    /**
     * Keeps the default already in remainingSeconds when there is no saved state.
     */
    private void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            remainingSeconds = savedInstanceState.getInt(CURRENT_COUNTDOWN, COUNTDOWN_SECONDS_DEFAULT);
        }
    }

    /**
     * Implemented by the activity or parent fragment that starts the session when the countdown
     * ends or is skipped.
     */
    public interface CountdownListener {
        void onCountdownExpired();
    }
}
