/*
 * Turns the rate detail screen into a cadence screen: it fills the inherited max and average
 * fields, zone percentage rows, pie chart and trace graph from cadence data. Session data arrives
 * on the main-thread event and is stored, then turned into per-zone duration and distance arrays,
 * maps and zone labels. onModeChanged then redraws the percentages, pie and graph for the chosen
 * mode, and a zero-delay post selects the zone with the largest distance.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.ui.view.PieChartSegment;
import com.dradatro.android.data.CadenceZoneStatistics;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.ui.charting.PointFilter;
import com.dradatro.android.ui.charting.scale.ChartScale;
import com.dradatro.android.util.MathUtils;
import com.dradatro.android.util.WorkoutResourceMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionDetailCadenceRateFragment extends SessionDetailRateFragment {

	/**
	 * Names and colours are indexed by zone number, with four entries each; the labels, pie
	 * segments, percentage rows and graph filters all share them.
	 */
	public static final int[] names = new int[]{
		R.string.cadence_zone_easy,
		R.string.cadence_zone_low,
		R.string.cadence_zone_normal,
		R.string.cadence_zone_high,
	};
	public static final int[] colors = new int[]{
		R.color.grey,
		R.color.heart_rate_zone_easy,
		R.color.heart_rate_zone_aerobic,
		R.color.heart_rate_zone_redline,
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		iconMax.setBaseResource(R.drawable.ic_values_cadence_overlay);
		iconAvg.setBaseResource(R.drawable.ic_values_cadence_overlay);

		hrZonePercentage0TextView.setBackgroundColor(getResources().getColor(colors[0]));
		hrZonePercentage1TextView.setBackgroundColor(getResources().getColor(colors[1]));
		hrZonePercentage2TextView.setBackgroundColor(getResources().getColor(colors[2]));
		hrZonePercentage3TextView.setBackgroundColor(getResources().getColor(colors[3]));

		return root;
	}

	@Override
	public void onEventMainThread(SessionSummary summary) {
		// The views may not exist yet or may be gone, so each value is written only when its view
		// is present.
		if (maxHeartRateTextView != null) {
			maxHeartRateTextView.setText(WorkoutResourceMapper.formatCadence(summary.getMaxCadence()));
		}
		if (avgHeartRateTextView != null) {
			avgHeartRateTextView.setText(WorkoutResourceMapper.formatCadence(summary.getAvgCadence()));
		}
	}

	@Override
	public void onEventMainThread(SessionData sessionData) {
		// sessionData is stored before onModeChanged runs, because that method reads its zone
		// statistics, trace and summary.
		if (sessionData != null && root != null && sessionData.cadenceZoneStatistics != null && isAdded() && getActivity() != null) {
			this.sessionData = sessionData;
			CadenceZoneStatistics cadenceZoneStatistics = sessionData.cadenceZoneStatistics;

			final int zonesCount = cadenceZoneStatistics.getZoneSize();
			// Rows 0 to 2 always stay visible, and rows from the zone count up are hidden; for
			// example, 4 zones hide rows 4 and 5 but keep row 3.
			if (zonesCount <= 5)
				hrZonePercentage5TextView.setVisibility(View.GONE);
			if (zonesCount <= 4)
				hrZonePercentage4TextView.setVisibility(View.GONE);
			if (zonesCount <= 3)
				hrZonePercentage3TextView.setVisibility(View.GONE);
			baseDurations = new float[zonesCount];
			baseDistances = new float[zonesCount];
			for (int i = 0; i < zonesCount; i++) {
				// intValue drops the fraction before the value is stored as a float, so a zone
				// duration of 12.7 becomes 12.
				baseDurations[i] = cadenceZoneStatistics.getZone(i).getDuration().intValue();
				baseDistances[i] = cadenceZoneStatistics.getZone(i).getDistance().intValue();
			}

			// The strict greater-than keeps the first of equal maxima, and index 0 when every
			// distance is zero; distances {0, 300, 500, 500} select zone 2.
			int startSelectingDistanceKey = 0;
			float distance = 0;
			for (int i = 0; i < baseDistances.length; i++) {
				if (baseDistances[i] > distance) {
					distance = baseDistances[i];
					startSelectingDistanceKey = i;
				}
			}

			final int finalStartSelectingHeartRateKey = startSelectingDistanceKey;
			// A zero delay still defers the selection to a later pass of the handler's queue, so
			// the fragment is checked again for being attached before the call.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded() && getActivity() != null) {
						onHeartrateZoneSelected(finalStartSelectingHeartRateKey);
					}
				}
			}, 0);

			for (int i = 0; i < baseDistances.length; i++) {
				distances.put(i, baseDistances[i]);
				durations.put(i, (long) baseDurations[i]);
			}

			// Zone 0 is always labelled "0+", while each other zone shows its minimum without
			// decimals, so a minimum of 72.4 reads "72+".
			labelsFrom.put(0, "0+");
			for (int i = 1; i < zonesCount; i++) {
				labelsFrom.put(i, String.format("%.0f+", cadenceZoneStatistics.getZone(i).getMin()));
			}
			onModeChanged();
		}
	}

	@Override
	protected void onModeChanged() {
		final float[] values;
		// Mode 1 shows distance shares, and any other mode shows duration shares.
		if (mode == 1) {
			values = baseDistances;
		} else {
			values = baseDurations;
		}

		final int[] percentages = MathUtils.toPercentages(values);
		CadenceZoneStatistics cadenceZoneStatistics = sessionData.cadenceZoneStatistics;

		List<PieChartSegment> segments = new ArrayList<>();
		for (int i = 0; i < values.length; i++) {
			// Whole percentages become fractions for the pie, so 25 becomes 0.25.
			float percentage = (float) percentages[i] / 100f;
			segments.add(
				new PieChartSegment(
					i,
					getResources().getColor(colors[i]),
					getString(names[i]),
					percentage
				)
			);

			percentageViews[i].setValues(
				i,
				String.valueOf(percentages[i]) + "%",
				labelsFrom.get(i),
				null
			);
		}

		// Sorting puts the largest shares first in the pie.
		Collections.sort(segments, new Comparator<PieChartSegment>() {
			@Override
			public int compare(PieChartSegment left, PieChartSegment right) {
				return left.percentage < right.percentage ? 1 : -1;
			}
		});

		pieChartView.setSegments(segments);

		// With no cadence trace, the graph is left as it was.
		if (!sessionData.cadenceTrace.isEmpty()) {
			List<PointFilter> filters = new ArrayList<>();
			for (int i = 0; i < cadenceZoneStatistics.getZoneSize(); i++) {
				filters.add(new PointFilter(
					true,
					i,
					cadenceZoneStatistics.getZone(i).getMin().floatValue(),
					cadenceZoneStatistics.getZone(i).getMax().floatValue(),
					getResources().getColor(colors[i])
				));
			}
			// The lowest band is forced to start at 0 and the top band to end at 160, overriding
			// those two zone bounds.
			filters.get(0).threshold = 0;
			filters.get(filters.size() - 1).limit = 160;

			// The interval spacing is the duration divided by 160.04, but at least 10000; a
			// duration of 3600000 gives about 22494.4, while 1000000 gives 10000.
			final float spaceBetweenIntervals = Math.max(10000, sessionData.summary.getDuration() / 160.04f);
			sessionData.splitTableViewModel.setShownSplitDistance(spaceBetweenIntervals);
			ChartScale chartScale = new ChartScale(sessionData.splitTableViewModel, false, 0, false);
			chartScale.bounds.top = 0;
			// The top is pinned to 0, and the bottom grows to the larger of the max cadence and
			// 1.1 times the second-to-last limit, so a limit of 90 gives 99; reading that index
			// needs at least two zones.
			chartScale.bounds.bottom = Math.max(
				chartScale.bounds.bottom,
				Math.max(cadenceZoneStatistics.getMaxCadence(), filters.get(filters.size() - 2).limit * 1.1f)
			);
			graph.setData(chartScale.getXRange(), chartScale.bounds.top, chartScale.bounds.bottom, filters);
			graph.invalidate();
		}
	}

	@Override
	protected String getZoneName(int i) {
		return getString(names[i]);
	}
}
