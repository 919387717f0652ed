package com.dradatro.android.sensor.altitude;

import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.sensor.Sensor.SourceType;

import java.util.Iterator;
import java.util.Vector;

/**
 * Filter to filter incorrect altitude.
 * It removes single high values which are beyond specified values.
 * 
 * @see #MAX_ALTITUDE_DIFFERENCE_PER_SECOND
 */
public class AltitudeFilter implements Filter<AltitudeData> {
	/**
	 * Value which represents that the set value is valid
	 */
	public static final int FILTER_RESULT_VALID = 1;
	/**
	 * Value which represents that the set value is invalid
	 * and the current Value (mLastValidAltitudeData) should be set.
	 */
	public static final int FILTER_RESULT_INVALID_AND_SET_CURRENT = 2;
	/**
	 * Value which represents that the set value is invalid
	 * and not be set.
	 */
	public static final int FILTER_RESULT_INVALID_AND_DISMISS = 3;
	/**
	 * Maximal altitude difference per second accepted by the filter.
	 */
	public static final int MAX_ALTITUDE_DIFFERENCE_PER_SECOND = 10;
	/**
	 * Maximal number of consecutive values rejected by the altitude check.
	 */
	private static final int MAX_CHECK_COUNT = 5;
	/**
	 * Maximal age difference of buffered altitude values (in milliseconds) used for the average.
	 */
	private static final long MAX_TIME_DIFFERENCE_BETWEEN_VALUES = 1 * 60 * 1000;
	/**
	 * Capacity of mLastAltitudeVector, kept by add().
	 */
	private static final int NUM_AVG_POINTS = 3;
	
	private int mMaxCheckCounter = 0;

	/**
	 * Buffer with latest valid values which are used to calc new "average value"
	 */
	private Vector<AltitudeData> mLastAltitudeVector;
	/**
	 * Latest valid {@link AltitudeData}.
	 * Used to check the difference INTERVAL in {@link #checkMaxAltitudePerSec} of value.
	 */
	private AltitudeData mLastValidAltitudeData;

	public AltitudeFilter() {
		init();
	};

	private void init() {
		mLastAltitudeVector = new Vector<AltitudeData>();
		mLastValidAltitudeData = null;
		mMaxCheckCounter = 0;
	}

	@Override
	public AltitudeData applyFilter(AltitudeData altitudeData) {
		if (altitudeData == null) return null;

		// Online values pass through. Switching from GPS to online drops the GPS state, so the
		// next GPS value starts fresh.
		if (altitudeData.getSourceType().equals(SourceType.ALTITUDE_CANYON20)) {
			// online elevation values are used as they are
			if (mLastValidAltitudeData != null && mLastValidAltitudeData.getSourceType().equals(SourceType.ALTITUDE_GPS)) {
				// if the last point was from gps, clear the buffered gps values
				mLastAltitudeVector.clear();
				mLastValidAltitudeData = null;
			}

			return altitudeData;
		} else { // gps
			float currentValue = altitudeData.getAltitude();
			final long ts = altitudeData.getSensorTimestamp();

			// The first GPS value, or the first after a reset, is accepted unchanged and seeds the
			// buffer.
			if (mLastAltitudeVector.isEmpty() || mLastValidAltitudeData == null) {
				mLastValidAltitudeData = altitudeData;
				add(altitudeData);

			} else {

				long timeDiff = altitudeData.getTimestamp() - mLastValidAltitudeData.getTimestamp();
				// timeDiff / 1000.0 is fractional seconds: 25 m over 2500 ms is 25 / 2.5 = 10 m/s. At
				// 0 ms the divisor is 0, so any change gives an infinite rate and is rejected,
				// while an unchanged altitude gives NaN, which passes the check.
				double altitudeDiff = ((double) (altitudeData.getAltitude() - mLastValidAltitudeData.getAltitude()) / (timeDiff / 1000.0));

				int checkMaxAltitude = checkMaxAltitudePerSec(altitudeDiff);

				switch (checkMaxAltitude) {
				case FILTER_RESULT_VALID:
					currentValue = averageForGpsAltitude(altitudeData, currentValue, ts);
					// Keeps the raw input, not the average, so the next rate is measured against
					// the raw altitude.
					mLastValidAltitudeData = altitudeData;
					add(altitudeData);
					break;

				case FILTER_RESULT_INVALID_AND_SET_CURRENT:
					// A rejected value is replaced by the last accepted altitude, which stays the
					// reference.
					currentValue = mLastValidAltitudeData.getAltitude();
					break;

				case FILTER_RESULT_INVALID_AND_DISMISS:
					currentValue = mLastValidAltitudeData.getAltitude();
				}
			}
			AltitudeData data = (AltitudeData) altitudeData.clone();
			data.setAltitude(currentValue);
			return data;
		}
	}

	/**
	 * Calculates and applies the "average altitude" value.
	 * Calls {@link AltitudeData#setUncorrectedValue(float)} automatically.
	 * 
	 * @return {@link #getAvgAltitude(float, long)}
	 */
	private float averageForGpsAltitude(AltitudeData altitudeData, float currentValue, final long ts) {
		float avgAlt = getAvgAltitude(currentValue, ts);
		// Written onto the input object, which becomes mLastValidAltitudeData.
		altitudeData.setUncorrectedValue(avgAlt);
		return avgAlt;
	}

	/**
	 * Calculates the "average altitude" from the buffered values
	 * (up to {@value AltitudeFilter#NUM_AVG_POINTS} latest ones) and the current one.
	 * 
	 * @param ts - Timestamp of Sensor (not relative to start of location!)
	 */
	private float getAvgAltitude(float currentValue, final long ts) {
		// Sums in a float, so fractional parts are kept: 100.4 buffered plus 102.8 current gives
		// (100.4 + 102.8) / 2 = 101.6.
		float avgAlt = 0;
		// Starts at 1 to count the current value: two buffered values divide by 3.
		int altCounter = 1;
		
		// remove all values which are older than MAX_TIME_DIFFERENCE_BETWEEN_VALUES ms
		Iterator<AltitudeData> iter = mLastAltitudeVector.iterator();
		while(iter.hasNext()) {
			final AltitudeData next = iter.next();
			// Entries more than a minute older than ts, by sensor timestamp, are left out of the
			// average.
			if (ts - MAX_TIME_DIFFERENCE_BETWEEN_VALUES > next.getSensorTimestamp()) {
				iter.remove();
			}
		}
		
		int posStart;
		if (mLastAltitudeVector.size() > NUM_AVG_POINTS) {
			posStart = mLastAltitudeVector.size() - NUM_AVG_POINTS - 1;
		} else {
			posStart = 0;
		}
		for (int i = posStart; i < mLastAltitudeVector.size(); i++) {
			avgAlt += mLastAltitudeVector.get(i).getAltitude();
			altCounter++;
		}
		
		// Add current
		avgAlt += currentValue;

		avgAlt /= altCounter;

		return avgAlt;
	}

	private int checkMaxAltitudePerSec(double altitudeDiff) {
		// Rejects rates above 10 m/s at most 5 times in a row. The 6th value is accepted and
		// resets the counter, so a real sustained change gets through.
		if ((Math.abs(altitudeDiff) > MAX_ALTITUDE_DIFFERENCE_PER_SECOND) && mMaxCheckCounter < MAX_CHECK_COUNT) {
			mMaxCheckCounter++;
			return FILTER_RESULT_INVALID_AND_SET_CURRENT;
		} else {
			mMaxCheckCounter = 0;
			return FILTER_RESULT_VALID;
		}
	}


	private void add(AltitudeData altitudeData) {
		mLastAltitudeVector.add(altitudeData);
		// Drops the oldest entry so that at most NUM_AVG_POINTS remain.
		if (mLastAltitudeVector.size() > NUM_AVG_POINTS) {
			mLastAltitudeVector.remove(0);
		}
	}

	public void reset() {
		// Only the buffer is cleared; an empty buffer makes the next GPS value be accepted
		// unchanged.
		mLastAltitudeVector.removeAllElements();
	}

	public AltitudeData getLastValidPosition() {
		return mLastValidAltitudeData;
	}

	@Override
	public void resetFilter(boolean completely, boolean keepOriginalValue) {
		// Both flags are ignored; the filter is always fully reinitialised.
		init();
	}

	@Override
	public void configureFilter(int configuration) {
		// Do nothing
	}

}
