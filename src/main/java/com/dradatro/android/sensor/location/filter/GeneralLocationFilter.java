package com.dradatro.android.sensor.location.filter;

import android.location.Location;
import android.util.Log;

import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.system.InvalidSessionEvent;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Location filter that performs some general filter operations on raw device locations.
 * 1. Throw away locations that are to old, too bad accuracy.
 * 2. Trow away locations that would produce to much/high acceleration.
 */
public class GeneralLocationFilter implements Filter<LocationData> {

    private static final int LOCATION_UPDATE_TIME = 1000;

    private static final String TAG = "GeneralLocationFilter";

    private boolean isSessionRunning;

    private boolean isSessionPaused;

    private LocationData lastLocation;

    private float maxSpeedKmh;

    private float maxAcceleration;

    private float lastSpeed = Float.NaN;

    private long speedGuardTimeStamp = -1L;

    private boolean logEnabled;

    private static final int HIGHEST_ALTITUDE = 8900;

    public GeneralLocationFilter() {
        this.logEnabled = DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isEnabled();
    }

    @Override
    public LocationData applyFilter(LocationData locationData) {
        LocationData result = null;

        if (locationData != null && locationData.getLocation() != null) {
            Location currentLocation = locationData.getLocation();
            // Fixes whose accuracy is at or above the configured maximum are dropped before any
            // other check.
            if (!(currentLocation.getAccuracy() >= DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().maxValidGpsAccuracy.get())) {
                result = locationData;

                if (lastLocation != null) {
                    // Duplicates and fixes not newer than the last accepted one are rejected.
                    if (lastLocation.equals(result) || lastLocation.getLocation().getTime() >= currentLocation.getTime()) {
                        //don't add old or previous adding locations
                        result = null;
                        return result;
                    }

                    // A gap of exactly 1000 ms is also dropped. Example: after 5000, a fix at 6000
                    // is rejected and one at 6001 is accepted.
                    if (lastLocation.getLocation().getTime() + LOCATION_UPDATE_TIME >= currentLocation.getTime()) {
                        // ignore locations with a gap < LOCATION_UPDATE_TIME
                        result = null;
                        return result;
                    }

                    // plausibility checks only while the session is running and not paused
                    if (isSessionRunning && !isSessionPaused) {
                        // Only an exact 0/0 pair is rejected.
                        if (currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0) {
                            if (logEnabled) {
                                Log.w(TAG, "Skipping location because lat/lng is 0");
                            }
                            result = null;
                            return result;
                        }

                        if (!currentLocation.hasAltitude()) {
                            if (logEnabled) {
                                Log.w(TAG, "Skipping location because it has no altitude");
                            }
                            result = null;
                            return result;
                        }

                        if (currentLocation.getAltitude() > HIGHEST_ALTITUDE) {
                            if (logEnabled) {
                                Log.w(TAG, "Skipping location because altitude is invalid");
                            }
                            result = null;
                            return result;
                        }

                        // getSpeed is in m/s, and 3.6 converts to km/h (10 m/s = 36 km/h). A
                        // too-fast fix is not itself dropped here.
                        if (currentLocation.getSpeed() * 3.6f > maxSpeedKmh) {
                            if (logEnabled) {
                                Log.e(TAG, "speed is to high for selected sport type.");
                            }

                            // InvalidSessionEvent fires only when too-fast fixes persist more than
                            // 30000 sensor-time units after the first one. Any fix within the
                            // limit restarts the window.
                            if (speedGuardTimeStamp <= 0L) {
                                // timestamp not yet set
                                speedGuardTimeStamp = locationData.getSensorTimestamp();
                            } else if ((locationData.getSensorTimestamp() - speedGuardTimeStamp) > 30000L) {

                                EventManager.getInstance().fire(new InvalidSessionEvent(1));
                                if (logEnabled) {
                                    Log.e(TAG, "speed is to high for selected sport type. -> send invalid speed event");
                                }
                                speedGuardTimeStamp = -1L;
                            }
                        } else {
                            speedGuardTimeStamp = -1L;
                        }
                    }

                    // distance is truncated to whole meters before the speed calculation.
                    float distance = LocationDistanceUtil.calculateDistance(locationData.getLocation(), lastLocation.getLocation());
                    long duration = currentLocation.getTime() - lastLocation.getLocation().getTime();

                    float currentSpeed = LocationDistanceUtil.calculateSpeed((long) distance, duration);

                    if (logEnabled) {
                        Log.w(TAG, "GeneralLocationFilter::calculated speed = " + currentSpeed + ", valid speed = " + maxSpeedKmh + " distance = " + distance + " duration =" + duration);
                    }

                    // NaN until the first speed is computed, so the second accepted fix is never
                    // checked for acceleration. Rejected fixes never update lastSpeed.
                    if (!Float.isNaN(lastSpeed)) {
                        // duration is always above 1000 ms here, so the division cannot be by
                        // zero. Example: 10 to 28.8 over 2000 ms gives 18.8 / 3.6 / 2 ≈ 2.61.
                        if (!filterInvalidAcceleration(currentSpeed, lastSpeed, duration)) {
                            //certainly not a valid location skip this one
                            if (logEnabled) {
                                Log.w(TAG, "Position dismissed - to much acceleration");
                            }
                            result = null;
                            return result;
                        }
                    }

                    lastSpeed = currentSpeed;

                    if (logEnabled) {
                        Log.w(TAG, "Position valid - works for current sport type");
                    }
                }

                // The first accepted fix skips all checks except accuracy. It becomes the
                // reference for ordering, gap and distance.
                lastLocation = result.getClone();

            }
        }

        return result;
    }

    @Override
    public void resetFilter(boolean isSessionRunning, boolean isSessionPaused) {
        // Keeping lastLocation across a pause keeps the ordering and gap checks continuous. It is
        // dropped only when the session stops.
        if (!isSessionRunning) {
            lastLocation = null;
            lastSpeed = Float.NaN;
        }

        this.isSessionRunning = isSessionRunning;
        this.isSessionPaused = isSessionPaused;

        speedGuardTimeStamp = -1L;
    }

    @Override
    public void configureFilter(int sportTypeId) {
        // Until this is called, both limits are 0: any positive speed arms the speed guard, and
        // any speed change fails the acceleration check.
        maxSpeedKmh = SportTypes.getMaxSpeed(sportTypeId);
        maxAcceleration = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().speedFilterForInvalidAcceleration.get();
    }

    /**
     * Filters out invalid locations by calculating the current acceleration
     * Since a location is a bit more than perfectly precise, we set a max threshold for an acceleration speed to
     * overcome small overshoots.
     *
     * @param currentSpeedKmH current speed in kilometers per hours
     * @param lastSpeedKmH last speed im kilometers per hours
     * @param interval interval between last and actual speed in milliseconds
     *
     * @return true if location is OK, false otherwise
     *
     */
    private boolean filterInvalidAcceleration(float currentSpeedKmH, float lastSpeedKmH, long interval) {
        // Calculate an acceleration speed from current and last speed
        float absValue = Math.abs((currentSpeedKmH - lastSpeedKmH) / 3.6f / (interval / 1000.0f));

        // everything below == means that somehow the user is accelerating very strong.
        // E.g. running 5 sec and from there on jumping into car and going super fast
        if (absValue > maxAcceleration) {
            // Strictly greater, so an acceleration equal to maxAcceleration is accepted.
            return false;
        }

        return true;
    }

}
