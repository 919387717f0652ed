/*
 * Shows progress toward a distance-in-time goal: a bar for distance, a second bar for expected
 * progress, and time and distance labels. Figures arrive as sticky
 * DistanceTimeGoalStateChangedEvent posts on the EventBus. They are copied into fields and then
 * drawn by updateViews. While the goal state is RUNNING the bars and labels track the numbers. Any
 * other state switches to a completion message whose text, sub text and color come from protected
 * hooks that subclasses override.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ThinProgressView;
import com.dradatro.android.events.bolt.DistanceTimeGoalStateChangedEvent;
import com.dradatro.android.goals.DistanceTimeGoal;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public class SessionWorkoutDistanceDurationFragment extends Fragment {

	/**
	 * Copied from the latest event; protected so subclasses can build their completion messages
	 * from them.
	 */
	protected long currentTime;
	protected long totalTime;
	protected float totalDistance;

	/**
	 * Starts as RUNNING, so nothing is treated as completed before the first event arrives.
	 */
	protected DistanceTimeGoal.GoalState	distanceTimeGoalState	= DistanceTimeGoal.GoalState.RUNNING;
	private float							currentDistance;
	private float							optimalProgress;

	private TextView						tTime;
	private TextView						tDistance;
	private TextView						tGoal;

	private ThinProgressView				progressView;
	private ThinProgressView				progressGoalView;
	private boolean							isCompleted				= false;
	/**
	 * Scales the expected progress before isInTime compares against it; at 1.0 the value is used
	 * unchanged.
	 */
	private static final float				OPTIMAL_PROGRESS_THRESHOLD	= 1.0f;
	private View							infoContainer;
	private View							goalContainer;

	/**
	 * COLOR_OK marks being on pace or a finished goal, COLOR_NOT_OK being behind or a failed goal,
	 * and COLOR_EMPTY the unfilled track.
	 */
	private static final int				COLOR_OK					= 0xFF43AE22;
	private static final int				COLOR_NOT_OK				= 0xFFDB1532;
	private static final int				COLOR_EMPTY					= 0xFF51493F;

	public static Fragment newInstance() {
		return new SessionWorkoutDistanceDurationFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		// Unregistering here stops events from reaching a fragment whose views are gone; the next
		// onCreateView registers again.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called on the main thread. All six fields are updated before drawing, so one redraw never
	 * mixes old and new figures.
	 */
	public void onEventMainThread(DistanceTimeGoalStateChangedEvent event) {
		currentDistance = event.getCurrentDistance();
		totalDistance = event.getTotalDistance();
		totalTime = event.getTotalTime();
		optimalProgress = event.getOptimalProgress();
		currentTime = event.getCurrentTime();
		distanceTimeGoalState = event.getDistanceTimeGoalState();

		updateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_session_workout_distance_duration, container, false);

		progressView = (ThinProgressView) view.findViewById(R.id.session_workout_dd_progress);
		progressGoalView = (ThinProgressView) view.findViewById(R.id.session_workout_dd_progress_goal);
		tTime = (TextView) view.findViewById(R.id.session_workout_dd_time);
		tDistance = (TextView) view.findViewById(R.id.session_workout_dd_distance);
		tGoal = (TextView) view.findViewById(R.id.session_workout_dd_goal);
		infoContainer = view.findViewById(R.id.session_workout_dd_container);
		goalContainer = view.findViewById(R.id.session_workout_dd_progress_goal_container);
		ButterKnife.bind(this, view);
		progressView.setProgressColor(COLOR_OK);
		progressView.setEmptyColor(COLOR_EMPTY);
		progressGoalView.setProgressColorRes(R.color.primary);
		progressGoalView.setEmptyColor(COLOR_EMPTY);

		// registerSticky delivers the most recent event right away, so the views and bar colors
		// must be set up before this line.
		EventBus.getDefault().registerSticky(this);

		return view;
	}

	private void updateViews() {
		// Skips drawing until onCreateView has found the views.
		if (progressView != null) {

			// Any state other than RUNNING counts as completed.
			if (!isCompleted()) {
				isCompleted = false;
				updateProgress();
				tTime.setText(getTimeText());
				tDistance.setText(getDistanceText());
			} else {
				isCompleted = true;

				// The completion layout fills the bar and uses larger time text and smaller
				// distance text. It also hides the goal label and the expected-progress bar.
				progressView.setProgress(1f);
				progressView.setProgressColor(getOnCompletionColor());

				tTime.setText(getOnCompletionText());
				tTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				tDistance.setText(getOnCompletionSubText());
				tDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tGoal.setVisibility(View.GONE);
				goalContainer.setVisibility(View.GONE);
			}
		}
	}

	private void updateProgress() {
		progressView.setProgressColor(isInTime() ? COLOR_OK : COLOR_NOT_OK);
		// Expected progress is clamped to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0; the main
		// bar's value is passed unclamped.
		float optimalProgress = Math.max(0, Math.min(getGoalProgress(), 1f));
		progressView.setProgress(getProgress());
		progressGoalView.setProgress(optimalProgress);
	}

	protected String getOnCompletionText() {
		CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		String text = "";

		// States other than FAILED and FINISHED leave the text empty.
		switch (distanceTimeGoalState) {
			case FAILED:
				text = getString(R.string.better_luck_next_time);
				break;

			case FINISHED:
				text = getString(R.string.workout_goal_reached);
				break;
		}

		return text;
	}

	protected CharSequence getOnCompletionSubText() {
		CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		String text = "";

		switch (distanceTimeGoalState) {
			case FAILED:
				text = getString(R.string.you_did_not_finish_workout, currentSessionViewModel.getWorkoutName(getActivity()));
				break;

			case FINISHED:
				// Shows the goal's total distance with the time taken to reach it.
				text = getString(R.string.you_finished_workout_in, UnitFormatter.formatDistance(totalDistance, getActivity()), UnitFormatter.formatDuration(currentTime));
				break;
		}
		return text;
	}

	protected int getOnCompletionColor() {
		// Stays 0 for states other than FAILED and FINISHED.
		int color = 0;

		switch (distanceTimeGoalState) {

			case FAILED:
				color = COLOR_NOT_OK;
				break;

			case FINISHED:
				color = COLOR_OK;
				break;
		}

		return color;
	}

	private String getTimeText() {
				return UnitFormatter.formatDuration(currentTime);
	}

	private String getDistanceText() {
		return UnitFormatter.formatDistance(currentDistance, getActivity());
	}

	/**
	 * Computed as (total - current) / total, e.g. total 5000 and current 1000 give 4000 / 5000 =
	 * 0.8.
	 */
	private float getProgress() {
		return (totalDistance - currentDistance) / totalDistance;
	}

	private float getGoalProgress() {
		return optimalProgress;
	}

	private boolean isInTime() {
		// E.g. progress 0.8 against an expected 0.75 gives true and a COLOR_OK bar; equal values
		// count as not in time.
		return getProgress() > optimalProgress * OPTIMAL_PROGRESS_THRESHOLD;
	}

	private boolean isCompleted() {
		return distanceTimeGoalState != DistanceTimeGoal.GoalState.RUNNING;
	}

}
