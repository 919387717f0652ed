/*
 * Reuses the distance-and-time goal view for a ghost run and replaces only the completion headline
 * and sub text.
 */
package com.dradatro.android.fragments.bolt;

import com.dradatro.android.goals.DistanceTimeGoal;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.common.util.UnitFormatter;

public class SessionWorkoutGhostRunFragment extends SessionWorkoutDistanceDurationFragment {

	public static SessionWorkoutGhostRunFragment newInstance() {
		return new SessionWorkoutGhostRunFragment();
	}

	@Override
	protected CharSequence getOnCompletionSubText() {
		// FINISHED with time to spare shows the distance and the margin, e.g. totalTime 1800000
		// and currentTime 1750000 give 50000. A margin of zero or less gets the plain
		// congratulations. Every other state gets the failed label with the distance and the
		// ghost's total time.
		String subText;
		if (distanceTimeGoalState == DistanceTimeGoal.GoalState.FINISHED) {
			long timeDiff = totalTime - currentTime;
			if (timeDiff > 0) {
				subText = getString(R.string.ghostrun_success_label, UnitFormatter.formatDistance(totalDistance, getActivity()),
						UnitFormatter.formatDuration(timeDiff));
			} else {
				subText = getString(R.string.congratulations_you_did_it);
			}

		} else {
					subText = getString(R.string.ghostrun_failed_label, UnitFormatter.formatDistance(totalDistance, getActivity()), UnitFormatter.formatDuration(totalTime));
		}
		return subText;
	};

	@Override
	protected String getOnCompletionText() {
		// FINISHED picks the success headline; every other state picks the failed one.
		return getString(distanceTimeGoalState == DistanceTimeGoal.GoalState.FINISHED ? R.string.ghostrun_success
				: R.string.ghostrun_failed);
	}

}
