package com.dradatro.android.sensor.location.filter;

import android.location.Location;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.util.DradatroUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * This class is used for the detection of edges using peucker resampling.
 * 
 */
class GpsEdgeDetector {

	static final String TAG = GpsEdgeDetector.class.getSimpleName();

	private static final int PEUCKER_SIZE = 1;
	private static final int PEUCKER_HISTORY_SIZE = 20;
	private static final double MAX_ANGLE = 40;
	private static final int MIN_DISTANCE_LOCATIONS = PEUCKER_HISTORY_SIZE;
	private static final int MAX_HISTORY = 2;
	/**
	 * Static, so it is shared by every instance, and reset() on any instance clears it for all. It
	 * holds the last window point emitted before a detected curve.
	 */
	private static MyLocation lastCurveLocation;

	private MyLocation lastMyLocation;
	private List<LocationData> history;
	private List<LocationData> historyCurrentPoints;
	private long startTimeForNewPoints;
	
	private class UnitConversions {
		public static final double KM_TO_MI = 0.621371192;
		public static final double M_TO_MI = 0.000621371192;
		public static final double M_TO_KM = 1.0 / 1000;
		public static final double MS_TO_KMH = 3.6;
		public static final double DEG_TO_RAD = Math.PI / 180.0;
		public static final double M_TO_FT = 3.28083989376;
		public static final double FT_TO_MI = 1.0 / 5280.0;
		public static final double MI_TO_FT = 5280;
		public static final double MI_TO_KM = 1.6093440006146922;
	}

	/**
	 * Holds a copy of the LocationData with its heading. diffAngle is kept as a magnitude and its
	 * sign in isPositiveDiffAngle; createMyLocations stores a difference of exactly 0 as negative.
	 */
	private static class MyLocation extends LocationData{
		private Double angle;
		private Double diffAngle;
		private boolean isPositiveDiffAngle;

		private MyLocation(LocationData locationData, Double angle, Double diffAngle, boolean isPositive){
			this.angle = angle;
			this.diffAngle = Math.abs(diffAngle);
			this.isPositiveDiffAngle = isPositive;
			this.setDistance(locationData.getDistance());
			this.setDuration(locationData.getDuration());
			// Copies the Location so later changes to the source object do not alter this point.
			this.setLocation(new Location(locationData.getLocation()));
			this.setSensorTimestamp(locationData.getSensorTimestamp());
			this.setSourceType(locationData.getSourceType());
			this.setSpeed(locationData.getSpeed());
			this.setTimestamp(locationData.getTimestamp());
		}

		private MyLocation(LocationData locationData){
			this.setDistance(locationData.getDistance());
			this.setDuration(locationData.getDuration());
			this.setLocation(new Location(locationData.getLocation()));
			this.setSensorTimestamp(locationData.getSensorTimestamp());
			this.setSourceType(locationData.getSourceType());
			this.setSpeed(locationData.getSpeed());
			this.setTimestamp(locationData.getTimestamp());
		}

		@Override
		public String toString() {
			return getLocation().getTime() + ": lat: " + String.format("%.08f", getLocation().getLatitude()) +
			", lon: " + String.format("%.08f", getLocation().getLongitude()) + 
			", angle: " + (angle == null ? "null" : String.format("%.03f", angle)) + 
			", diffAngle: " + (diffAngle == null ? "null" : (isPositiveDiffAngle == true ? "+" : "-") + String.format("%.03f", diffAngle));
		}
	}
	
	public GpsEdgeDetector() {
		this.history = new LinkedList<LocationData>();
		this.historyCurrentPoints = new LinkedList<LocationData>();
	}

	/**
	 * Resets the filter
	 */
	public void reset() { 
		this.lastMyLocation = null;
		this.history.clear();
		this.historyCurrentPoints.clear();
		lastCurveLocation = null;
	}

	public List<LocationData> applyFilter(LocationData location) {
		List<LocationData> locations = new LinkedList<LocationData>();

		// A null location adds nothing and only resamples the stored history and pending points.
		if (location != null) {
			this.historyCurrentPoints.add(location);

			// collect points until the history is filled. the history is
			// needed as intersection for a complete resampling
			if (this.historyCurrentPoints.size() <= 0
					|| this.history.size() < PEUCKER_HISTORY_SIZE) {
				// Until 20 points are stored, every point goes straight into history and nothing
				// is returned.
				this.history.add(location);
				this.historyCurrentPoints.clear();
				return locations;
			}
		}
		
		// Once the history is full, each call resamples the 20 history points plus the new ones,
		// e.g. 21 points, so points seen before take part again.
		final List<LocationData> fullList = new LinkedList<LocationData>();
		// append history to current history, so that an edge is detected even better
		fullList.addAll(this.history);
		fullList.addAll(historyCurrentPoints);

		// peucker algorithm
		final List<LocationData> peuckerList = peucker(fullList);
		
		final List<MyLocation> list = createMyLocations(peuckerList);

		// append current points to the history to be prepared for next filtering
		// process
		this.history.addAll(this.historyCurrentPoints);
		// trim list to default size
		DradatroUtils.trimList(history, PEUCKER_HISTORY_SIZE, true);

		// reset list
		this.historyCurrentPoints.clear();

		// refilter and forward points
		if (!list.isEmpty()) {
			locations = filterLocations(list);
			
			// The default of 0 keeps every point with a positive time; a negative value turns this
			// filter off.
			if (startTimeForNewPoints >= 0) {
				// filter the new locations to those which are newer than the last point 
				LinkedList<LocationData> filterList = new LinkedList<LocationData>();
				for (LocationData loc : locations) {
					if (loc.getLocation().getTime() > startTimeForNewPoints) {
						filterList.add(loc);
					}
				}
				locations = filterList;
			}
		}
		return locations;
	}

	/**
	 * Turns resampled points into headings and heading changes. The last point is kept in
	 * lastMyLocation, so the first point of the next call is measured against the previous call's
	 * last point.
	 */
	private List<MyLocation> createMyLocations(final List<LocationData> filteredList) {
		final List<MyLocation> list = new LinkedList<MyLocation>();
		
		// List of filtered locations
		MyLocation lastLocation = this.lastMyLocation; 
		for (final LocationData location : filteredList) {
			if (lastLocation == null) {
				// The very first point has no predecessor and gets no heading and a change of 0.
				lastLocation = new MyLocation(location, null, 0.0, true);
				list.add(lastLocation);
			} else {
				final Double angle = getAngle(lastLocation.getLocation(), location.getLocation());
	
				// A point at the same coordinates as the previous one has no heading and is
				// dropped; the previous point stays the reference.
				if (angle != null) {
					Double diffAngle = 0.0;
					
					if ((angle != null) && (lastLocation.angle != null)) {
						diffAngle = diffAngle(lastLocation.angle, angle);
						if (diffAngle == null) {
							diffAngle = lastLocation.diffAngle;
						}
					}

					lastLocation = new MyLocation(location, angle, diffAngle, diffAngle > 0 ? true : false);
					list.add(lastLocation);
				}
			}
		} // end of the filtering.
		// here location is the last filtered point and should be used as reference
		// for the next calculation in the next loop.
		this.lastMyLocation = lastLocation;
		return list;
	}

	/**
	 * Checks if there is a curve. If the last curve is too close and there is no
	 * curve, the list is cleared.
	 */
	private boolean checkAngle(MyLocation location, List<MyLocation> list) {
		boolean isCurve = false;
		// A curve needs at least two points in the window; with fewer the answer is always false.
		if (list != null && list.size() >= 2) {
			double sum = getAngleSum(location, list);

			// Signed turns add up, so turns that cancel out are no curve. Example: +15, +20, +10
			// sums to 45 > 40, a curve; +15, -20, +10 sums to 5, no curve.
			isCurve = Math.abs(sum) > MAX_ANGLE;

			float distance = lastCurveLocation == null ? 0 : LocationDistanceUtil.distanceBetween(lastCurveLocation.getLocation(), location.getLocation());

			// last curve is for the distance. you need a minimum between the curves.
			if (lastCurveLocation != null && distance < MIN_DISTANCE_LOCATIONS && !isCurve) {
				list.clear();
				isCurve = false;
			}
		}
		return isCurve;
	}
	
	private double getAngleSum(MyLocation location, List<MyLocation> list) {
		double sum = 0;
		if (list != null && !list.isEmpty()) {
			// sum angle
			for (final MyLocation l : list) {
				if (l.diffAngle != null) {
					if (l.isPositiveDiffAngle) {
						sum += l.diffAngle;
					} else {
						sum -= l.diffAngle;
					}
				}
			}
			
			// sum last angle
			if (location.diffAngle != null) {
				if (location.isPositiveDiffAngle) {
					sum += location.diffAngle;
				} else {
					sum -= location.diffAngle;
				}
			}
		}
		return sum;
	}

	/**
	 * Filters locations using the angle between them. if the angle is more than
	 * MaxAngle, it is a curve.
	 */
	private List<LocationData> filterLocations(List<MyLocation> list) {
		final List<LocationData> newList = new LinkedList<LocationData>();

		final List<MyLocation> tempList = new LinkedList<MyLocation>();

		// Only the at most two window points before a curve are forwarded; the point that
		// completes the curve is neither added to the window nor emitted.
		for (final MyLocation location : list) {
			if (checkAngle(location, tempList)) {
				newList.addAll(tempList);
						
				lastCurveLocation = DradatroUtils.getLastElement(tempList);
				tempList.clear();
			} else {
				tempList.add(location);
				
				// Keeps the window at MAX_HISTORY points.
				DradatroUtils.trimList(tempList, MAX_HISTORY, true);
			}
		} // end of filter

		return newList;
	}

	/**
	 * Drops points from the front (trim true) or the back (trim false) until the first and last
	 * are within maxDistance; at least one point always remains. An empty list or a non-positive
	 * maxDistance leaves the list unchanged.
	 */
	private final void trimHistorySizeToMaxDistance(List<MyLocation> list, int maxDistance, boolean trim) {
		if (list == null || list.isEmpty()) {
			return;
		}

		if (maxDistance <= 0) {
			return;
		}

		if (trim) {
			// trim list
			while (list.size() > 1 && LocationDistanceUtil.distanceBetween(list.get(0).getLocation(), list.get(list.size() - 1).getLocation()) > maxDistance) {
				list.remove(0);
			}
		} else {
			while (list.size() > 1 && LocationDistanceUtil.distanceBetween(list.get(0).getLocation(), list.get(list.size() - 1).getLocation()) > maxDistance) {
				list.remove(list.size() - 1);
			}
		}
	}

	/**
	 * Heading from l1 to l2 in degrees on a flat longitude/latitude plane: 0 is north, 90 east,
	 * 180 south, 270 west. Example: equal steps east and north give 90 - 45 = 45. Returns null
	 * when both points have the same coordinates.
	 */
	private Double getAngle(Location l1, Location l2) {
		Double angle = null;
		Double lon2 = l2.getLongitude();
		Double lat2 = l2.getLatitude();
		Double lon1 = l1.getLongitude();
		Double lat1 = l1.getLatitude();

		Double c = 0.0d;
		Double a = null;

		final double x = (lon2 - lon1);
		final double y = (lat2 - lat1);

		if (x > 0) {
			c = y / x;
			a = Math.PI / 2 - Math.atan(c);
		} else if (x < 0) {
			c = y / x;
			a = 3 * Math.PI / 2 - Math.atan(c);
		} else if (y > 0) {
			a = 0.0;
		} else if (y < 0) {
			a = Math.PI;
		}

		angle = a;

		if (angle != null) {
			angle = Math.toDegrees(angle);

			while (angle < 0) {
				angle += 360;
			}

			angle = angle % 360;
		}

		return angle;
	}

	/**
	 * Shortest signed turn from angle1 to angle2, in [-180, 180]. Example: 350 to 10 gives -340,
	 * wrapped to +20.
	 */
	private double diffAngle(final double angle1, final double angle2) {
		double difference = angle2 - angle1;
		while (difference < -180) {
			difference += 360;
		}
		while (difference > 180) {
			difference -= 360;
		}

		return difference;
	}

	/**
	 * Distance of lP from the segment lS to lE. The projection of lP onto the segment, in radian
	 * coordinates, decides whether the start, the end or a point in between is nearest.
	 */
	private static double distance(final Location lP, final Location lS, final Location lE) {
		double distance = 0.0d;

		// Equal ends give a zero-length segment whose projection would divide by zero.
		if (lS.getLatitude() == lE.getLatitude() && lS.getLongitude() == lE.getLongitude()) {
			distance = LocationDistanceUtil.distanceBetween(lE, lP);
		} else {
			double aP = lP.getLatitude() * UnitConversions.DEG_TO_RAD;
			final double oP = lP.getLongitude() * UnitConversions.DEG_TO_RAD;
			double aS = lS.getLatitude() * UnitConversions.DEG_TO_RAD;
			double oS = lS.getLongitude() * UnitConversions.DEG_TO_RAD;
			double aE = lE.getLatitude() * UnitConversions.DEG_TO_RAD;
			double oE = lE.getLongitude() * UnitConversions.DEG_TO_RAD;

			// vectors from the start point to the end point and to lP
			aE = aE - aS;
			oE = oE - oS;
			aP = aP - aS;
			final double oP2 = oP - oS;

			// dot product (aP, oP2) * (aE, oE)
			final double nominator = aP * aE + oP2 * oE;
			// dot product (aE, oE) * (aE, oE)
			final double denominator = aE * aE + oE * oE;
			// 0 is at lS and 1 at lE; e.g. 0.5 means the nearest point lies halfway.
			final double normCoordinate = nominator / denominator;

			// calculate intersection point on the line
			if (normCoordinate <= 0) {
				// start point
				distance = LocationDistanceUtil.distanceBetween(lP, lS);
			} else if (normCoordinate >= 1) {
				// end point
				distance = LocationDistanceUtil.distanceBetween(lP, lE);
			} else {
				// Both Locations hold offsets from lS, so their distance is the gap between lP and
				// its projection on the segment.
				final Location s = new Location("");
				s.setLatitude(lP.getLatitude() - lS.getLatitude());
				s.setLongitude(lP.getLongitude() - lS.getLongitude());
				final Location intError = new Location("");
				intError.setLatitude((lE.getLatitude() - lS.getLatitude()) * normCoordinate);
				intError.setLongitude((lE.getLongitude() - lS.getLongitude()) * normCoordinate);
				distance = s.distanceTo(intError);
			}
		}

		return distance;
	}

	/**
	 * Copies into an ArrayList for indexed access in decimate. With at least two input points both
	 * ends are kept, so at least one point remains after the first is dropped; with fewer the
	 * result is empty.
	 */
	private static List<LocationData> peucker(final List<LocationData> list) {
		final ArrayList<LocationData> pointList = new ArrayList<LocationData>();
		final ArrayList<LocationData> newPointList = new ArrayList<LocationData>();
		
		final List<LocationData> resultList = new ArrayList<LocationData>();

		pointList.addAll(list);
		// make resampling to retrieve a list with edges
		decimate(3.0, pointList, newPointList);
		if (newPointList.size() < 2) {
			return resultList;
		}
		// remove first element from list
		resultList.addAll(newPointList.subList(1, newPointList.size()));

		pointList.clear();
		newPointList.clear();

		return resultList;
	}

	// Douglas-Peucker decimation: keeps the points whose distance to the
	// simplified line is greater than epsilon
	private static void decimate(final double epsilon, ArrayList<LocationData> pointList, ArrayList<LocationData> newPointList) {
		final int inputSize = pointList.size();

		if (inputSize > 0) {
			int index = 0;
			int maxIndex = 0;
			double dmax = 0.0;
			double dist = 0.0;

			// Iterative splitting with an explicit stack instead of recursion; each entry is a
			// start and end index.
			final Stack<int[]> stack = new Stack<int[]>();
			// A non-zero entry marks a kept point. Kept inner points store their distance, which
			// is above epsilon and so never zero. Both ends are always kept.
			final double[] keep = new double[inputSize];

			keep[0] = 1.0;
			keep[inputSize - 1] = 1.0;

			if (inputSize > 2) {
				int start = 0;
				int end = inputSize - 1;

				stack.push(new int[] { start, end });

				while (stack.size() > 0) {
					int[] values = stack.pop();
					start = values[0];
					end = values[1];
					dmax = 0.0;

					index = start + 1;

					while (index < end) {
						dist = distance(pointList.get(index).getLocation(), pointList.get(start).getLocation(),
								pointList.get(end).getLocation());
						if (dist > dmax) {
							maxIndex = index;
							dmax = dist;
						}
						index++;
					}

					// If every point lies within 3.0 of the line from start to end, they are all
					// dropped; otherwise the segment is split at the farthest point and both
					// halves are checked.
					if (dmax > epsilon) {
						keep[maxIndex] = dmax;
						stack.push(new int[] { start, maxIndex });
						stack.push(new int[] { maxIndex, end });
					}
				}

			}

			newPointList.clear();

			index = 0;
			// Kept points come out in input order.
			for (final LocationData g : pointList) {
				if (keep[index] != 0.0) {
					newPointList.add(g);
				}
				index++;
			}

		}
	}


	/**
	 * set this property if you want to receive only locations that are newer
	 * than this time, the position is milli seconds not seconds!!!
	 * 
	 * @param startTimeForNewPoints
	 *            the timestamp to start from
	 */
	public void setStartTimeForNewPoints(long startTimeForNewPoints) {
		this.startTimeForNewPoints = startTimeForNewPoints;
	}

}
