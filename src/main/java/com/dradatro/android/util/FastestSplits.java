/*
 * Computes, for each distance a sport supports, the fastest time covered over that distance in one
 * session. GPS sessions use recorded cumulative splits; manual sessions scale their average pace.
 * A sport type selects a group of indices into three parallel tables of keys, unit flags and
 * distances, and the result arrays line up with that index group. For GPS sessions, 100 m and 161
 * m split tables are built, a sliding window finds the quickest stretch that exactly matches each
 * target, and the window's start is mapped back to a GPS timestamp. A per-sport speed ceiling
 * rejects times that are too fast.
 */
package com.dradatro.android.util;

import android.content.Context;

import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.bolt.ManualSessionData;
import com.dradatro.android.util.binding.FocusArrayListObservable;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public final class FastestSplits {

	/**
	 * Entry i of bestTimes and bestTimestamps belongs to splitIds[i], which is an index into
	 * SPLIT_KEYS and not a distance; -1 in either array means no result for that entry.
	 */
	public static final class SplitTimes {
		public int[] splitIds;
		public int[] bestTimes;
		public long[] bestTimestamps;

		public SplitTimes(int[] splitIds) {
			this.splitIds = splitIds;
			bestTimes = new int[splitIds.length];
			bestTimestamps = new long[splitIds.length];
			for (int i = 0; i < splitIds.length; i++) {
				bestTimes[i] = -1;
				bestTimestamps[i] = -1;
			}
		}
	}

	/**
	 * startIndex carries the elapsed duration at which the best window begins, or -1 for no result
	 * and -2 when the whole session counts as the split.
	 */
	private static final class BestSplit {
		public int time;
		public int startIndex;

		public BestSplit(int time, int startIndex) {
			this.time = time;
			this.startIndex = startIndex;
		}
	}

	/**
	 * SPLIT_KEYS, SPLIT_USES_KM and SPLIT_DISTANCES_METERS are read with the same index, so they
	 * must keep equal length and order.
	 */
	public static final String[] SPLIT_KEYS = {"fastest_km", "fastest_mi", //1km and 1mi
			"fastest_3_mi", "fastest_5_km", "fastest_10_km", "fastest_20_km", "fastest_50_km", "fastest_100_km",
			"fastest_half_marathon", "fastest_marathon"};

	/**
	 * The flag picks which split table is scanned, and the window test needs an exact match, so
	 * each target is a multiple of its step: 1610 = 10 × 161 and 5000 = 50 × 100.
	 */
	private static final boolean[] SPLIT_USES_KM = {true, false, false, true, true, true, true, true, true, true};
	private static final int[] SPLIT_DISTANCES_METERS = {1000, 1610, 4830, 5000, 10000, 20000, 50000, 100000, 21100, 42200};

	private static final int[] SPORT_GROUP_ONE = {0, 1, 2, 3, 4, 8, 9};
	private static final int[] SPORT_GROUP_TWO = {0, 1, 2, 3, 4, 5, 6, 7};
	private static final int[] SPORT_GROUP_THREE = {0, 1, 2, 3, 4};

	/**
	 * Returns the shared static arrays, so callers must not modify them; an unknown sport gets an
	 * empty array, and every result array is then empty too.
	 */
	public static int[] getSplitIndicesForSport(int sportType) {
		switch (sportType) {
		case 4:
		case 22:
		case 3:
		case 36:
			return SPORT_GROUP_TWO;
		case 1:
			return SPORT_GROUP_ONE;
		case 19:
		case 7:
			return SPORT_GROUP_THREE;
		default:
			return new int[0];
		}
	}

	public static SplitTimes computeFastestSplits(Context context, CurrentSessionViewModel session) {
		List<SessionGpsData> gpsData = SessionDatabase.getInstance(context).getSessionGpsData();

		final int distance = session.distance.get().intValue();
		final int duration = session.duration.get().intValue();
		final int sportType = session.sportType.get();

		SplitTableViewModel splitsKm = new SplitTableViewModel(false);
		SplitTableViewModel splitsMi = new SplitTableViewModel(false);
		// The same GPS points are split twice, into steps of 100 and 161, so that both metric and
		// mile targets can be matched exactly.
		BaseSplitCalculator.calculateDefaultSplits(splitsKm, gpsData, 100.0f, 0, sportType);
		BaseSplitCalculator.calculateDefaultSplits(splitsMi, gpsData, 161.0f, 0, sportType);

		// For an unlisted sport this is -1, which switches off the pace check.
		float minSpeed = getMinSpeedForSport(sportType);

		int[] splitIndices = getSplitIndicesForSport(sportType);

		SplitTimes result = new SplitTimes(splitIndices);

		for (int i = 0; i < splitIndices.length; i++) {
			BestSplit bestSplit;
			FocusArrayListObservable<SplitItem> splits = SPLIT_USES_KM[splitIndices[i]] ? splitsKm.itemsDistance
					: splitsMi.itemsDistance;
			int targetDistance = SPLIT_DISTANCES_METERS[splitIndices[i]];

			// A session shorter than the target still counts if it is within 1%. For example,
			// 9,950 m against 10,000 m differs by 50, which is at most 100, so the whole duration
			// is used and marked -2.
			if (distance < targetDistance) {
				if (isWithinOnePercent(distance, targetDistance) && isPaceBelowLimit(distance, duration, minSpeed)) {
					bestSplit = new BestSplit(duration, -2); //-2 means rounded distance
				} else {
					bestSplit = new BestSplit(-1, -1);
				}
			} else {
				int time = -1;
				int startTime = -1;
				int startIndex = -1;

				// j is the window end and startIndex the split just before the window, where -1
				// stands for the session start at distance 0. With splits at 100, 200, … m and a
				// 1,000 m target, j at 1,100 m makes the window too long, so startIndex moves one
				// split forward and the window becomes 200 to 1,100 m.
				for (int j = 0, l = splits.size(); j < l; j++) {
					final int tempStartDistance = startIndex >= 0 ? splits.get(startIndex).overallDistance : 0;
					if (splits.get(j).overallDistance - tempStartDistance > targetDistance) {
						startIndex++;
					}
					final int startDistance = startIndex >= 0 ? splits.get(startIndex).overallDistance : 0;
					// Only windows that exactly equal the target are timed; a shorter time
					// replaces the best one only if it also passes the speed ceiling.
					if (splits.get(j).overallDistance - startDistance == targetDistance) {
						final int startDuration = startIndex >= 0 ? splits.get(startIndex).overallDuration : 0;
						int timeTmp = splits.get(j).overallDuration - startDuration;
						if (timeTmp < time || time == -1) {
							if (isPaceBelowLimit(targetDistance, timeTmp, minSpeed)) {
								time = timeTmp;
								startTime = startDuration;

							}
						}
					}

				}
				bestSplit = new BestSplit(time, startTime);
			}

			result.bestTimes[i] = bestSplit.time;
			// -1 and an absent or empty GPS list give -1, a rounded whole session gives 0, and a
			// start at 0 ms gives the first point's timestamp. Positive starts stay -1 until the
			// search below resolves them.
			result.bestTimestamps[i] = (bestSplit.startIndex == -1 || gpsData == null || gpsData.isEmpty()) ? -1
					: (bestSplit.startIndex == -2 ? 0 : (bestSplit.startIndex == 0 ? gpsData.get(0).getSystemTimestamp() : -1L));
			if (bestSplit.startIndex > 0 && gpsData != null) {
				//find the index of the gps-point where the startTime lays in between gpsData[i].runtime and gpsData[i+1].runtime
				final int pointCount = gpsData.size();
				// Takes the point whose successor is the first to pass the start time; if no point
				// passes it, the timestamp stays -1.
				for (int j = 0; j < pointCount - 1; j++) {
					if (gpsData.get(j + 1).getRunTime() > bestSplit.startIndex) {
						result.bestTimestamps[i] = gpsData.get(j).getSystemTimestamp();
						break;
					}
				}
			}
		}

		return result;

	}

	/**
	 * Manual sessions have no track, so every split that fits is assumed to run at the session's
	 * average pace, in time per meter.
	 */
	public static SplitTimes computeManualSplits(ManualSessionData session) {
		int[] splitIndices = getSplitIndicesForSport(session.getSportType());

		SplitTimes result = new SplitTimes(splitIndices);

		int distance = (int) session.getDistance();
		int duration = (int) session.getDuration();
		BigDecimal minPace;

		// A zero distance makes the division throw, and the result is then returned with every
		// entry still -1.
		try {
			BigDecimal sessionDuration = new BigDecimal(session.getDuration());
			BigDecimal sessionDistance = new BigDecimal(session.getDistance());
			minPace = sessionDuration.divide(sessionDistance, 12, RoundingMode.HALF_UP);
		} catch (ArithmeticException e) {
			return result;
		}

		float minSpeed = getMinSpeedForSport(session.getSportType());
		// The whole session must be under the speed ceiling; otherwise no split is filled.
		if (isPaceBelowLimit((int) session.getDistance(), (int) session.getDuration(), minSpeed)) {
			for (int i = 0; i < splitIndices.length; i++) {

				// The time is pace × target, truncated. For example, 10,000 m in 3,000,000 gives
				// 300 per meter, so a 5,000 m split is 1,500,000; timestamp 0 means no track
				// position.
				if (distance >= SPLIT_DISTANCES_METERS[splitIndices[i]]) {
					//calculate the fastest time using the min pace for this session
					int tempTime = minPace
							.multiply(new BigDecimal(SPLIT_DISTANCES_METERS[splitIndices[i]]))
							.setScale(0, RoundingMode.DOWN).intValue();
					result.bestTimes[i] = tempTime;
					result.bestTimestamps[i] = 0;
				} else if (isWithinOnePercent(distance, SPLIT_DISTANCES_METERS[splitIndices[i]])) {
					result.bestTimes[i] = duration;
					result.bestTimestamps[i] = 0;
				}

			}
		}

		return result;
	}

	/**
	 * The ceilings are compared with the speed from isPaceBelowLimit in km/h; -1 marks a sport
	 * without a ceiling.
	 */
	private static float getMinSpeedForSport(int sportType) {
		switch (sportType) {
		case 1:
			return 24.648401f;
		case 36:
			return 41.916f;
		case 4:
			return 56.492f;
		case 22:
			return 89.332f;
		case 7:
			return 7.2784f;
		case 19:
			return 8.0976f;
		case 3:
			return 66.156f;
		default:
			return -1;
		}
	}

	private static boolean isPaceBelowLimit(int distanceInMeters, float durationMillis, float minSpeed) {
		// Speed in km/h from meters and milliseconds: 10,000 m in 3,600,000 ms gives 10 / 1 = 10.
		// A zero duration yields infinity, which fails the ceiling unless minSpeed is negative.
		final float speed = (distanceInMeters / 1000.0f) / (durationMillis / (60 * 60 * 1000.0f));
		return (speed < minSpeed) || (minSpeed < 0);
	}

	private static boolean isWithinOnePercent(int distanceInMeters, int targetDistanceInMeters) {
		// The tolerance applies on both sides of the target: for 10,000 m, any distance from 9,900
		// to 10,100 passes.
		return (Math.abs(distanceInMeters - targetDistanceInMeters) <= (targetDistanceInMeters * 0.01f));
	}
}
