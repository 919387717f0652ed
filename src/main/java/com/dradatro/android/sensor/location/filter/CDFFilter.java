/*
 * Smooths a stream of GPS fixes so that slow or jittery positions are pulled toward the recent
 * path or held at the last position. Each fix adds its speed to a 10-second window whose mean,
 * clamped to 0.8–6 m/s, decides the fix's role. A fix at least as fast as that mean is stored in a
 * short history. A slower fix is projected onto the line through that history. Afterwards, fixes
 * that move little or go slowly take the previous output's position, and the first moving fix
 * after a long still run is averaged with it. All history, counters and the previous output live
 * in instance fields, which resetFilter clears.
 */
package com.dradatro.android.sensor.location.filter;

import android.location.Location;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.util.kml.data.Coordinate;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.List;
import java.util.Vector;

public class CDFFilter implements Filter<LocationData> {
    private final static String LOCATION_PROVIDER = "CDFFilter";
    private final static int HISTORY_SIZE = 3;

    /**
     * Read once when the class loads: 0 for a good GPS module, 1 otherwise, and used as the
     * history length for moderately slow fixes.
     */
    private final static int MAX_ACTUAL_SIZE = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().goodGpsModuleQuality.get() ? 0 : 1;

    /**
     * Compared with squared distance in metres, so 100.0 means a 10 m radius; it applies when
     * accuracy is above 15, with the next constant used otherwise.
     */
    private final static double ACTUAL_DX = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().goodGpsModuleQuality.get() ? 100.0 : 200.0;
    private final static double ACTUAL_DX_GOOD_ACCURECY = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().goodGpsModuleQuality.get() ? 40.0 : 100.0;

    private final static float MIN_SPEED = 0.8f; //meter per second
    private final static float MAX_SPEED = 6f; //meter per second

    /**
     * Read on every applyFilter call; when false, locations pass through untouched.
     */
    private final Setting<Boolean> isFilterEnabled = new Setting<Boolean>(Boolean.class, LOCATION_PROVIDER, true);

    /**
     * Holds at most HISTORY_SIZE fixes, each of which was at least as fast as the average when it
     * arrived.
     */
    private List<Location> history;
    private List<SpeedsAndTimestamp> speeds;
    /**
     * Previous output, used as the reference for the stationary test and as the source of copied
     * values.
     */
    private Location lastLocationCoordinate = null;

    /**
     * True after init or a projection, so the next fast fix clears the history and starts a fresh
     * run.
     */
    private boolean isExtrapolating = true;
    private int skipNext = 0;

    private static final long MAX_TIME = 10000L; //(10s)

    /**
     * stationaryCount counts still fixes, and the countdown is set to 5 on each of them. It is
     * decremented only on moving fixes once the count has reached 30, and at zero it clears the
     * count.
     */
    private int stationaryCount = 0;
    private int stationaryCountdown = 0;

    private boolean isFirstLocation;

    private class SpeedsAndTimestamp {
        private final double speed;
        private final long timestamp;

        public SpeedsAndTimestamp(double speed, long timestamp) {
            this.speed = speed;
            this.timestamp = timestamp;
        }

        public double getSpeed() {
            return speed;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Metres per degree and its reciprocal, for the flat projection in both directions.
     */
    private static final double degreeArcLength = 111226.29991434248;
    private static final double degreeArcLengthRec = 8.99067936962857E-6;
    private static double PI_DEVIDES_180 = Math.PI / 180.0;

    public CDFFilter() {
        init();
        isFirstLocation = true;
    }

    private void init() {
        history = new Vector<Location>();
        speeds = new Vector<SpeedsAndTimestamp>();
        skipNext = 0;
        stationaryCount = 0;
        stationaryCountdown = 0;
        isExtrapolating = true;
    }

    /**
     * Equirectangular projection to metres, in which x shrinks by cos(lat). Latitude is clamped to
     * ±85 so the cosine stays away from zero. The passed coordinate is reused when it is not null.
     */
    private Coordinate convertWGS84ToSI(double lng, double lat, Coordinate coordinate) {
        if (coordinate == null) {
            coordinate = new Coordinate();
        }

        if (Math.abs(lat) > 85.0) {
            lat = lat < 0 ? -85.0 : 85.0;
        }

        coordinate.setY(lat * degreeArcLength);
        coordinate.setX(lng * degreeArcLength * (Math.cos(lat * PI_DEVIDES_180)));

        return coordinate;
    }

    /**
     * Inverse of convertWGS84ToSI; the latitude is set first because the longitude needs its
     * cosine.
     */
    private void convertSIToWGS84(double x, double y, Location location) {
        location.setLatitude(y * degreeArcLengthRec);
        location.setLongitude((x * degreeArcLengthRec) / (Math.cos(location.getLatitude() * PI_DEVIDES_180)));
    }

    /**
     * Clears only the history; the speed window, counters and previous output survive, unlike
     * resetFilter.
     */
    public void reset() {
        history.clear();
    }

    private Location filterLocation(Location oldLocation) {
        Location result = null;
        if (history != null && speeds != null && oldLocation != null) {
            // Works on a copy, so the caller's object keeps its original values.
            Location currentLocation = new Location(oldLocation);

            speeds.add(new SpeedsAndTimestamp(currentLocation.getSpeed(), currentLocation.getTime()));

            // Drops samples older than 10 s relative to this fix. The current sample has a
            // difference of 0 and always stays, so the division below never sees an empty list.
            while (!speeds.isEmpty() && currentLocation.getTime() - speeds.get(0).getTimestamp() > MAX_TIME) {
                speeds.remove(0);
            }

            double averageSpeed = 0;
            for (SpeedsAndTimestamp st : speeds) {
                averageSpeed += st.getSpeed();
            }
            averageSpeed /= speeds.size();

            // E.g. a mean of 0.5 m/s becomes 0.8, and 9 becomes 6.
            if (averageSpeed > MAX_SPEED) {
                averageSpeed = MAX_SPEED;
            } else if (averageSpeed < MIN_SPEED) {
                averageSpeed = MIN_SPEED;
            }

            if (currentLocation.getSpeed() >= averageSpeed) {
                if (isExtrapolating) {
                    history.clear();
                }
                isExtrapolating = false;
                history.add(currentLocation);
                while (history.size() > HISTORY_SIZE) {
                    history.remove(0);
                }
            } else {
                if (!history.isEmpty()) {
                    int actualSize = 0;
                    // When either speed is below MIN_SPEED, up to all three history fixes are
                    // used; otherwise MAX_ACTUAL_SIZE limits it to 0 or 1.
                    if (currentLocation.getSpeed() < MIN_SPEED || averageSpeed <= MIN_SPEED) {
                        actualSize = (HISTORY_SIZE > history.size() ? history.size() : HISTORY_SIZE);
                        LogFacade.error("dradatroLocation", "HISTORY_SIZE=" + actualSize);
                    } else {
                        actualSize = (MAX_ACTUAL_SIZE > history.size() ? history.size() : MAX_ACTUAL_SIZE);
                        LogFacade.error("dradatroLocation", "MAX_ACTUAL_SIZE=" + actualSize);
                    }
                    int i;
                    double x, dx = 0.0;
                    double y, dy = 0.0;
                    x = y = 0.0;
                    Coordinate coordinate;
                    Coordinate lastCoordinate = null;
                    // Sums the positions and the successive displacements of the last actualSize
                    // fixes. The displacements telescope to last minus first, which gives the
                    // direction of travel.
                    for (i = history.size() - actualSize; i < history.size(); i++) {
                        Location location = history.get(i);
                        coordinate = convertWGS84ToSI(location.getLongitude(), location.getLatitude(), null);
                        x += coordinate.getX();
                        y += coordinate.getY();
                        if (lastCoordinate != null) {
                            dx += coordinate.getX() - lastCoordinate.getX();
                            dy += coordinate.getY() - lastCoordinate.getY();
                        }
                        lastCoordinate = coordinate;
                    }
                    // With one fix, dx and dy stay 0, so len becomes infinity and 0 times infinity
                    // gives NaN. NaN is reset to 0, which leaves the projection at that single
                    // fix.
                    if (actualSize > 0) {
                        double ndx = dx;
                        double ndy = dy;
                        double len = Math.sqrt(ndx * ndx + ndy * ndy);
                        len = 1.0 / len;
                        ndx *= len;
                        ndy *= len;

                        if (Double.isNaN(ndx)) {
                            ndx = 0.0;
                        }
                        if (Double.isNaN(ndy)) {
                            ndy = 0.0;
                        }

                        // Turns the sums into the mean position. The dot product below is the
                        // signed distance of the current fix along the unit direction, so mean
                        // plus that distance times the direction is the foot of the perpendicular
                        // from the fix onto the path.
                        len = 1.0 / actualSize;
                        x *= len;
                        y *= len;

                        coordinate = new Coordinate();
                        coordinate = convertWGS84ToSI(currentLocation.getLongitude(), currentLocation.getLatitude(), coordinate);

                        //get dot product
                        len = (coordinate.getX() - x) * ndx + (coordinate.getY() - y) * ndy;
                        isExtrapolating = true;

                        Location l = new Location(LOCATION_PROVIDER);
                        convertSIToWGS84((x + len * ndx), (y + len * ndy), l);

                        currentLocation.setLongitude(l.getLongitude());
                        currentLocation.setLatitude(l.getLatitude());
                    } else {
                        // With no history fixes used, the position is kept and only the bearing is
                        // taken from the previous output.
                        if (lastLocationCoordinate != null) {
                            double sbc = Math.sin(history.get(0).getBearing() * PI_DEVIDES_180);
                            double cbc = Math.cos(history.get(0).getBearing() * PI_DEVIDES_180);

                            currentLocation.setBearing(lastLocationCoordinate.getBearing());
                        }
                    }
                }
            }

            if (lastLocationCoordinate != null) {
                Coordinate coordinate = new Coordinate();
                coordinate = convertWGS84ToSI(currentLocation.getLongitude(), currentLocation.getLatitude(), coordinate);

                double actualX = coordinate.getX();
                double actualY = coordinate.getY();

                coordinate = convertWGS84ToSI(lastLocationCoordinate.getLongitude(), lastLocationCoordinate.getLatitude(), coordinate);

                double lastX = coordinate.getX();
                double lastY = coordinate.getY();


                double dx = actualX - lastX;
                double dy = actualY - lastY;

                // Still if the squared move is under the threshold or either speed is at most
                // MIN_SPEED. E.g. with accuracy 20 and a threshold of 100, an 8 m move (64) counts
                // as still and a 12 m move (144) does not.
                if ((dx * dx + dy * dy < (currentLocation.getAccuracy() > 15 ? ACTUAL_DX : ACTUAL_DX_GOOD_ACCURECY)) || currentLocation.getSpeed() <= MIN_SPEED || averageSpeed <= MIN_SPEED) {
                    stationaryCount++;
                    stationaryCountdown = 5;
                    // Keeps this fix's time and speed but takes every other field from the
                    // previous output.
                    long time = currentLocation.getTime();
                    float speed = currentLocation.getSpeed();
                    getValuesFromLastLocation(currentLocation);
                    currentLocation.setTime(time);
                    currentLocation.setSpeed(speed);
                } else {
                    if (stationaryCount >= 30) {
                        // Bearing halfway around the circle. E.g. last 350, current 10:
                        // (10-350+540)%360-180 = 20, halved to 10, and (350+10+360)%360 = 0.
                        currentLocation.setBearing((float) ((lastLocationCoordinate.getBearing() + ((currentLocation.getBearing() - lastLocationCoordinate.getBearing() + 540.0) % 360.0 - 180.0) / 2.0 + 360.0) % 360.0));
                        currentLocation.setLatitude((currentLocation.getLatitude() + lastLocationCoordinate.getLatitude()) / 2.0);
                        currentLocation.setLongitude((currentLocation.getLongitude() + lastLocationCoordinate.getLongitude()) / 2.0);
                        stationaryCountdown--;
                    }
                }
                if (stationaryCountdown == 0) {
                    stationaryCount = 0;
                }

            }
            // The copy, already adjusted, becomes the reference even when the original is returned
            // below.
            lastLocationCoordinate = currentLocation;

            // The first fix after a reset is returned as given, although it still updates the
            // speed window and history.
            if (isFirstLocation) {
                isFirstLocation = false;
                // the first location is passed through unchanged
                result = oldLocation;
            } else {
                result = currentLocation;
            }
        }
        return result;
    }

    @Override
    public LocationData applyFilter(LocationData data) {
        LocationData result = null;
        if (data != null && data.getLocation() != null) {
            if (isFilterEnabled.get()) {
                data.setLocation(filterLocation(data.getLocation()));
            }
            result = data;
        }
        return result;
    }

    /**
     * Overwrites accuracy, bearing, position, speed and time, plus altitude when the previous
     * output has one.
     */
    private void getValuesFromLastLocation(Location location) {
        if (lastLocationCoordinate != null && location != null) {
            location.setAccuracy(lastLocationCoordinate.getAccuracy());
            if (lastLocationCoordinate.hasAltitude()) {
                location.setAltitude(lastLocationCoordinate.getAltitude());
            }
            location.setBearing(lastLocationCoordinate.getBearing());
            location.setLatitude(lastLocationCoordinate.getLatitude());
            location.setLongitude(lastLocationCoordinate.getLongitude());
            location.setSpeed(lastLocationCoordinate.getSpeed());
            location.setTime(lastLocationCoordinate.getTime());
        }
    }

    @Override
    public void resetFilter(boolean isSessionRunning, boolean isSessionPaused) {
        if (!isSessionRunning || isSessionPaused) {
            isFirstLocation = true;
        }
        init();
        lastLocationCoordinate = null;
    }

    /**
     * Sport type has no effect on this filter.
     */
    @Override
    public void configureFilter(int sportTypeId) {
    }


}
