/*
 * Shows progress toward a single time, calories or distance goal, driven by sticky
 * GoalStateChangedEvent posts on the EventBus. The fragment is registered between onCreateView and
 * onDestroyView. Each event either switches the views to the completed message or redraws the bar
 * and two labels from the current and target values.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.common.ui.view.ThinProgressView;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.events.bolt.GoalStateChangedEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.common.util.UnitFormatter;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public class SessionWorkoutGoalFragment extends Fragment {

	@Bind(R.id.session_workout_goal_progress)
	protected ThinProgressView progressView;

	@Bind(R.id.session_workout_goal_info)
	protected TextView tInfo;

	@Bind(R.id.session_workout_goal_type)
	protected TextView tType;

	public static Fragment newInstance() {
		return new SessionWorkoutGoalFragment();
	}

	@Override
	public void onDestroyView() {
		// Unregistering before unbind means no event is handled after the view fields are cleared.
		EventBus.getDefault().unregister(this);
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_session_workout_goal, container, false);
		ButterKnife.bind(this, view);

		progressView.setProgressColorRes(R.color.primary);
		progressView.setEmptyColor(0xFF51493F);

		// The sticky event is delivered at once, so binding and the bar colors must come first.
		EventBus.getDefault().registerSticky(this);

		return view;
	}

	public void onEventMainThread(GoalStateChangedEvent event) {
		// Completion takes priority over values; an event that is neither completed nor carries a
		// goal type is ignored.
		if (event.isCompleted()) {
			updateViewsGoalCompleted();
		} else if (event.getGoalType() != null) {
			long currentValue = event.getCurrentValue();
			long targetValue = event.getTargetValue();
			// Fraction of the target reached, e.g. 2500 of 5000 gives 0.5.
			progressView.setProgress(((float)currentValue/(float)targetValue));
			tInfo.setText(getInfoText(event.getGoalType(), currentValue, targetValue));
			tType.setText(getTypeText(event.getGoalType(), targetValue));
		}
	}

	private void updateViewsGoalCompleted() {
		progressView.setProgress(1f);
		// The completed bar is full and switches from the primary color to green.
		progressView.setProgressColorRes(R.color.green);

		CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();

		tInfo.setText(getString(R.string.workout_done));
		tType.setText(getString(R.string.you_reached_workout, currentSessionViewModel.getWorkoutName(getActivity())));
	}

	private String getInfoText(WorkoutType.SubType goalType, long currentValue, long targetValue) {
		String infoText = "";
		switch (goalType) {
		case time:
			// Shows what remains of the goal. For time, the current value is first cut to whole
			// thousands, e.g. target 600000 and current 12345 give 600000 - 12000 = 588000.
			infoText = UnitFormatter.formatDuration(targetValue-(int)(currentValue/1000L)*1000);
			break;
		case calories:
			infoText = UnitFormatter.formatCalories((int) (targetValue - currentValue));
			break;
		case distance:
			infoText = UnitFormatter.formatDistance(targetValue - currentValue, getActivity());
			break;
		// Goal types other than time, calories and distance give an empty string, here and in
		// getTypeText.
		default:
			break;
		}
		return infoText;
	}

	private String getTypeText(WorkoutType.SubType goalType, long targetValue) {
		String typeText = "";
		switch (goalType) {
		case time:
			// The type text is the goal's label followed by the formatted target, which unlike the
			// info text never changes during the workout.
			typeText = getString(R.string.time_goal) + ": " + UnitFormatter.formatDuration(targetValue);
			break;
		case calories:
			typeText = getString(R.string.calories_goal) + ": " + UnitFormatter.formatCalories((int)targetValue);
			break;
		case distance:
			typeText = getString(R.string.distance_goal) + ": " + UnitFormatter.formatDistance(targetValue, getActivity());
			break;
		default:
			break;
		}
		return typeText;
	}

}
