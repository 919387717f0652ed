/*
 * Stands in for a location manager by replaying a CSV GPS trace, or 60 generated points when no
 * trace can be read, to registered LocationListeners. The header line fixes the delimiter, a
 * semicolon meaning the restore format, and the column index of each field. Every following line
 * becomes a Location through createLocation, and rows that fail are dropped. The public
 * constructors load in an AsyncTask and, when loading ends, start a thread that feeds each point
 * to the listeners. The static getGpsTrace methods only parse and hand the list to a Callback,
 * with no replay. Listeners, the last replayed location and the replay index are static, so
 * instances share them.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Looper;

import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.util.logging.GpsDataLogger;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class DummyLocationManager {

    private static final String TAG = "DummyLocationManager";

    /**
     * Static and replaced with a new list by every replaying instance, so listeners added through
     * an earlier instance stop receiving points.
     */
    private static List<LocationListener> listeners;

    /**
     * Restore-format timestamps are parsed with this pattern by the formatter that getIndexes
     * creates.
     */
    private static final String CSV_TIME_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String ALTITUDE = "altitude";

    /**
     * This name and the next are alternative header spellings that getIndexes maps to one column;
     * the same holds for the duration, distance and timestamp pairs below.
     */
    public static final String ACCURACY = "horizontal_accuracy";
    public static final String ACCURACY_RESTORE = "accuracy_h";

    public static final String SPEED = "speed";

    public static final String GPS_TIMESTAMP = "gps_timestamp";
    public static final String SYSTEM_TIMESTAMP = "system_timestamp";
    public static final String DURATION_INTERNAL = "activity_duration";
    public static final String DURATION_RESTORE = "duration";
    public static final String ELEVATION_LOSS = "elevation loss";
    public static final String ELEVATION_GAIN = "elevation_gain";
    public static final String DISTANCE_RESTORE = "distance";
    public static final String DISTANCE_INTERNAL = "activity_distance";

    public static final String HAS_SPEED = "has_speed";
    public static final String LOCATION_PROVIDER = "location_provider";
    public static final String BEARING = "course";
    public static final String BEARING_SENSOR = "course_sensor";

    /**
     * getIndexes tries the restore delimiter first and falls back to this one when the header does
     * not split.
     */
    public static final String DELIMITER_INTERNAL = ",";
    public static final String DELIMITER_RESTORE = ";";

    public static final String TIMESTAMP_RESTORE = "timestamp";

    public static final String LOCATION_ID = "location_id";

    private final int indexVersion = -1;
    /**
     * Every index stays -1 until the header names its column. A missing accuracy, altitude,
     * latitude, longitude, speed or timestamp column makes createLocation throw on every row, so
     * every row is dropped.
     */
    private int indexTimestamp = -1;
    private int indexLongitude = -1;
    private int indexLatitude = -1;
    private int indexAltitude = -1;
    private int indexAccuracy = -1;
    private int indexSpeed = -1;
    private int indexProvider = -1;
    private int indexDuration = -1;
    private int indexDistance = -1;
    private int indexElevationGain = -1;
    private int indexElevationLoss = -1;
    private int indexBearing = -1;

    /**
     * Chosen by getIndexes from the header; it selects the delimiter, the speed unit and the
     * timestamp format for each row.
     */
    private boolean isFileFromRestore;

    /**
     * Filled by the loading task and read by the replay thread.
     */
    private final Vector<Location> locations = new Vector<Location>();

    /**
     * Static, so getLastKnownLocation returns the newest replayed point of whichever instance
     * replayed last; it is null before the first point.
     */
    private static Location location;
    /**
     * The previously replayed point, used to derive the wait before the next file point.
     */
    private Location lastLocation;
    /**
     * Static; reset to 0 each time a replay starts.
     */
    private static int currentIndex = 0;
    /**
     * The wait between generated points, and before the first point of a file replay.
     */
    private final static long UPDATE_INTERVAL = 1000; //1sec

    /**
     * Created only once a non-empty header has been read.
     */
    private SimpleDateFormat sdf;

    /**
     * Stays true unless a stream was read without an exception; it decides both the timing and
     * whether replay loops.
     */
    private boolean useRandomLocations = true;


    /**
     * Receives the manager's location list after a getGpsTrace load finishes.
     */
    public interface Callback {
        void onLoaded(List<Location> locations);
    }

    public DummyLocationManager() {
        // With no stream, read throws and the loader falls back to generated random points.
        this(null, false, null);
    }

    public DummyLocationManager(String filePath) {
        // getIs returns null for a file that cannot be opened, which leads to the same random
        // fallback.
        this(getIs(filePath), false, null);
    }

    public DummyLocationManager(InputStream is) {
        this(is, false, null);
    }

    /**
     * Returns null for a null or empty line, for a missing required column, and for any value that
     * fails to parse. Provider and bearing are optional and default to "dummy" and -1.
     */
    private Location createLocation(String line) {
        Location location = null;
        if ((line != null) && !line.equals("")) {

            String[] delims;
            if (isFileFromRestore) {
                delims = line.split(DELIMITER_RESTORE);
            } else {
                delims = line.split(DELIMITER_INTERNAL);
            }

            location = new Location("dummy");

            try {
                location.setProvider(isValidIndex(indexProvider, delims) ? delims[indexProvider] : "dummy");
                location.setAccuracy(Float.parseFloat(delims[indexAccuracy]));
                location.setAltitude(Double.parseDouble(delims[indexAltitude]));
                location.setLatitude(Double.parseDouble(delims[indexLatitude]));
                location.setLongitude(Double.parseDouble(delims[indexLongitude]));
                location.setBearing(isValidIndex(indexBearing, delims) ? Float.parseFloat(delims[indexBearing]) : -1);
                if (isFileFromRestore) {
                    // The restore format stores km/h, e.g. 36 becomes 10 m/s.
                    location.setSpeed(Float.parseFloat(delims[indexSpeed]) / 3.6f);//kmh to mps
                } else {
                    location.setSpeed(Float.parseFloat(delims[indexSpeed]));//mps
                }
                // If a restore timestamp fails to parse, the row is dropped.
                long timestamp = -1;
                if (isFileFromRestore) {
                    try {
                        Date date = sdf.parse(delims[indexTimestamp]);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Milliseconds are zeroed, so restore timestamps fall on whole seconds.
                        cal.set(Calendar.MILLISECOND, 0);
                        timestamp = cal.getTimeInMillis();
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    // Internal timestamps are seconds with a fraction, e.g. 1.5 becomes 1500 ms.
                    timestamp = (long) (Double.parseDouble(delims[indexTimestamp]) * 1000);//sec to msec
                }
                location.setTime(timestamp);
            } catch (Exception e) {
                location = null;
            }

        }
        return location;
    }

    /**
     * Splitting on ";" first: a comma header such as "latitude,longitude" yields one field, so it
     * is split again on "," and marked as non-restore. Names are matched without case, and unknown
     * columns are ignored.
     */
    private void getIndexes(String line) {
        if ((line != null) && !line.equals("")) {
            String[] delims = line.split(DELIMITER_RESTORE);
            isFileFromRestore = true;
            if (delims.length == 1) {
                delims = line.split(DELIMITER_INTERNAL);
                isFileFromRestore = false;
            }

            for (int i = 0; i < delims.length; i++) {
                String item = delims[i];

                if (item.equalsIgnoreCase(ACCURACY)
                        || item.equalsIgnoreCase(ACCURACY_RESTORE)) {
                    indexAccuracy = i;
                } else if (item.equalsIgnoreCase(ALTITUDE)) {
                    indexAltitude = i;
                } else if (item.equalsIgnoreCase(DISTANCE_RESTORE)
                        || item.equalsIgnoreCase(DISTANCE_INTERNAL)) {
                    indexDistance = i;
                } else if (item.equalsIgnoreCase(DURATION_RESTORE)
                        || item.equalsIgnoreCase(DURATION_INTERNAL)) {
                    indexDuration = i;
                } else if (item.equalsIgnoreCase(ELEVATION_GAIN)) {
                    indexElevationGain = i;
                } else if (item.equalsIgnoreCase(ELEVATION_LOSS)) {
                    indexElevationLoss = i;
                } else if (item.equalsIgnoreCase(LATITUDE)) {
                    indexLatitude = i;
                } else if (item.equalsIgnoreCase(LONGITUDE)) {
                    indexLongitude = i;
                } else if (item.equalsIgnoreCase(SPEED)) {
                    indexSpeed = i;
                } else if (item.equalsIgnoreCase(TIMESTAMP_RESTORE)
                        || item.equalsIgnoreCase(GPS_TIMESTAMP)) {
                    indexTimestamp = i;
                } else if (item.equalsIgnoreCase(LOCATION_PROVIDER)) {
                    indexProvider = i;
                } else if (item.equalsIgnoreCase(BEARING_SENSOR)) {
                    // A course_sensor column always wins, because it overwrites an earlier course
                    // index, while course is taken only if no bearing column was seen yet.
                    indexBearing = i;
                } else if (item.equalsIgnoreCase(BEARING) && indexBearing == -1) {
                    indexBearing = i;
                }
            }
            sdf = new SimpleDateFormat(CSV_TIME_DATE_FORMAT);
        }
    }

    /**
     * Builds 60 points one second apart starting now, as a random walk from a fixed start point
     * with random speeds up to 10 m/s. The generator is seeded with the start time.
     */
    private void createRandomLocations() {
        locations.clear();

        long startTimestamp = System.currentTimeMillis();
        Random r = new Random(startTimestamp);

        float lat = 48.279278f;
        float lon = 14.311717f;

        Location l;
        int random_lat, random_lon;


        for (int i = 0; i < 60; i++) {
            l = new Location("location_provider");
            l.setAccuracy(45);
            l.setAltitude(300);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setSpeed(r.nextFloat() * 10f); //speed up to 10mps
            // Point i is stamped start plus i seconds, e.g. point 3 at start plus 3000 ms.
            l.setTime((i * 1000) + startTimestamp);
            locations.add(l);

            random_lat = (r.nextInt(20) - 10);
            random_lon = (r.nextInt(20) - 10);
            lat = lat + ((float) random_lat) / 100000;//range: -0.0001 to 0.00009
            lon = lon + ((float) random_lon) / 100000;//range: -0.0001 to 0.00009
        }

    }

    /**
     * With async set, the stream is only parsed and the callback gets the result. Otherwise the
     * listener list is reset, the stream is loaded with a random fallback, and replay starts once
     * loading ends.
     */
    private DummyLocationManager(final InputStream is, boolean async, final Callback callback) {
        if (async) {
            //load location file asynchronously
            AsyncTask<InputStream, Void, Void> t = new AsyncTask<InputStream, Void, Void>() {

                private long t0;

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    LogFacade.debug(TAG, "readFile - async - onPostExecute, neededTime: " + (System.currentTimeMillis() - t0));

                    if (callback != null) {
                        callback.onLoaded(locations);
                    }

                }

                @Override
                protected Void doInBackground(InputStream... params) {
                    t0 = System.currentTimeMillis();
                    LogFacade.debug(TAG, "readFile - async - doInBackground");
                    InputStream in = params[0];
                    try {
                        // On a read error the callback still runs, with whatever the list held,
                        // which is empty for a fresh instance.
                        locations.addAll(read(in));
                    } catch (Exception e) {
                        LogFacade.error(TAG, "exception while reading file: ", e);
                    }
                    try {
                        // A null stream makes close throw, which is swallowed here.
                        in.close();
                    } catch (Exception e) {
                    }
                    return null;
                }
            };

            t.execute(is);


        } else {
            listeners = new Vector<LocationListener>();
            locations.clear();

            //load location file asynchronously, then start replaying
            AsyncTask<InputStream, Void, Void> t = new AsyncTask<InputStream, Void, Void>() {

                private long t0;

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    LogFacade.debug(TAG, "readFile - async - onPostExecute, neededTime: " + (System.currentTimeMillis() - t0));
                    // onPostExecute runs after loading, so replay starts before the callback sees
                    // the list.
                    startFakeLocations();

                    if (callback != null) {
                        callback.onLoaded(locations);
                    }

                }

                @Override
                protected Void doInBackground(InputStream... params) {
                    t0 = System.currentTimeMillis();
                    LogFacade.debug(TAG, "readFile - async - doInBackground");
                    InputStream in = params[0];

                    try {
                        locations.addAll(read(in));
                        // This is reached only when read returned, even with zero rows. An empty
                        // list then ends replay at once instead of generating points.
                        useRandomLocations = false;

                    } catch (Exception e) {
                        // Any read failure, including a null stream, switches to generated points.
                        // Nothing from the failed read was added, because addAll runs only after
                        // read returns.
                        createRandomLocations();
                    }

                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                    return null;
                }
            };

            t.execute(is);
        }
    }

    /**
     * @param provider              ignored
     * @param minTime               ignored
     * @param minDistance           ignored
     * @param listener              will be called if a fake location is "received"
     * @param looperForCallbackFunc ignored
     */
    public void requestLocationUpdates(String provider, long minTime,
                                       float minDistance, LocationListener listener, Looper looperForCallbackFunc) {
        // The listener list is static, so registering through one instance affects every instance
        // that replays.
        listeners.add(listener);
    }

    /**
     * @param provider    ignored
     * @param minTime     ignored
     * @param minDistance ignored
     * @param listener    will be called if a fake location is "received"
     */
    public void requestLocationUpdates(String provider, long minTime,
                                       float minDistance, LocationListener listener) {
        listeners.add(listener);
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * @param s ignored
     * @return always true
     */
    public boolean isProviderEnabled(String s) {
        return true;
    }

    /**
     * @param s ignored
     * @return the fake location
     */
    public Location getLastKnownLocation(String s) {
        return location;
    }

    public List<String> getAllProviders() {
        List<String> providers = new ArrayList<String>();
        providers.add("GPS");
        return providers;
    }

    /**
     * Resets the shared index and starts a named thread that waits 5 seconds and then emits one
     * point per step. The size is taken once, after loading has finished.
     */
    private void startFakeLocations() {
        currentIndex = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                long delay = 0;
                int size;
                size = locations.size();
                while (true) {
                    synchronized (this) {
                        if (locations.isEmpty()) {
                            break;
                        }

                        // A copy is emitted, so restamping it does not change the stored point.
                        location = new Location(locations.get(currentIndex));


                        if (useRandomLocations) {
                            // Generated points get the current time, so their timestamps follow
                            // the wall clock.
                            location.setTime(System.currentTimeMillis());
                        }


                        try {
                            //wait for next fake location
                            if (!useRandomLocations && lastLocation != null) {
                                // A file point waits for the gap to the previous point, e.g. 3000
                                // after 1000 gives 2000 ms. The absolute value makes an
                                // out-of-order row wait too, not fail.
                                delay = Math.abs(location.getTime() - lastLocation.getTime());
                                Thread.sleep(delay);
                            } else {
                                Thread.sleep(UPDATE_INTERVAL);
                            }

                        } catch (InterruptedException e) {
                            LogFacade.error(TAG, "startFakeLocations, interruptedEx: " + e.getMessage(), e);
                        }

                        fireLocationEvent(location);

                        lastLocation = location;

                        // A file replay ends after its last point. Generated points wrap around by
                        // the modulo, e.g. index 59 of 60 goes back to 0.
                        if (!useRandomLocations && currentIndex == size - 1) {
                            //file replay
                            // the last location above has already been notified
                            // so stop here
                            break;
                        }
                        currentIndex = (currentIndex + 1) % size;

                    }
                }
            }
        }, TAG).start();
    }

    /**
     * ignored
     *
     * @param listener ignored
     * @return -
     */
    public boolean addGpsStatusListener(GpsLocationListener listener) {
        return true;
    }

    public boolean removeGpsStatusListener(GpsLocationListener listener) {
        return true;
    }

    public GpsStatus getGpsStatus(GpsStatus gpsStatus) {
        return null;
    }

    public void removeNmeaListener(GpsStatus.NmeaListener nmeaListener) {

    }

    public void addNmeaListener(GpsStatus.NmeaListener nmeaListener) {

    }

    /**
     * fires a location event to all registered listeners
     */
    private void fireLocationEvent(Location location) {
        // Listeners are called on the replay thread, not on the looper passed to
        // requestLocationUpdates.
        if ((listeners != null) && !listeners.isEmpty()) {
            synchronized (listeners) {
                for (LocationListener l : listeners) {
                    l.onLocationChanged(location);
                }
            }
        }
    }

    private boolean isValidIndex(int index, String[] array) {
        // Rejects the -1 "column absent" index and rows shorter than the header.
        return ((index >= 0) && (index < array.length));
    }

    /**
     * loads and parses a gps trace async and calls the callback function.
     *
     * @param filePath path to csv file
     * @param callback listener which implements DummyLocationManager.Callback i.e. called when file has been loaded
     */
    public static void getGpsTrace(String filePath, Callback callback) {
        // A null path does nothing, so the callback is never called.
        if (filePath != null) {
            InputStream is = getIs(filePath);
            new DummyLocationManager(is, true, callback);
        }
    }

    /**
     * loads and parses a gps trace async and calls the callback function.
     *
     * @param is       inputstream from some location
     * @param callback listener which implements DummyLocationManager.Callback i.e. called when file has been loaded
     */
    public static void getGpsTrace(InputStream is, Callback callback) {
        if (is != null) {
            new DummyLocationManager(is, true, callback);
        }
    }


    /**
     * Returns null when the file cannot be opened.
     */
    private static InputStream getIs(String filePath) {

        InputStream is = null;
        File f = new File(filePath);
        try {
            is = new FileInputStream(f);
        } catch (Exception e) {
        }

        return is;
    }

    /**
     * Writes each loaded point to the GPS logger with its own timestamp, then closes the logger.
     */
    private void reWriteFile() {
        Context appContext = ViewModel.getInstance().getApplicationContext();
        for (Location location : locations) {
            GpsDataLogger.getInstance(appContext).logLocation(location, location.getTime());
        }
        GpsDataLogger.getInstance(appContext).close();
    }

    /**
     * Creates a session and stores every loaded point with running totals of distance, duration
     * and elevation, then finishes the session with those totals and the gradient zones. The first
     * point is stored with all totals zero.
     */
    private void importDb() {
        Context appContext = ViewModel.getInstance().getApplicationContext();

        CurrentSessionViewModel sessionModel = new CurrentSessionViewModel(DradatroViewModel.getInstance().getSettingsViewModel());
        long startedAt = System.currentTimeMillis();
        SessionDatabase.getInstance(appContext).createSession(startedAt, -1, sessionModel, false);
        int sessionId = sessionModel.internalSessionId.get();
        LogFacade.info("dradatro", "dummyLocationManager, import: size: " + locations.size());

        int duration = 0;
        int timeDiff;
        float elevationGain = 0f;
        float elevationLoss = 0f;
        float altitude;
        int item = 0;

        SessionGpsData data = null;
        AltitudeData altitudeData = null;

        float distance = 0f;
        int distanceint = 0;
        float accuracy = 100f;
        float minimalDistance = 500f;
        int speedMeasurementInterval = 5;
        SplitTableViewModel splitTableViewModel = new SplitTableViewModel(false);
        SplitCalculator splitCalculator = new SplitCalculator(splitTableViewModel, accuracy, minimalDistance, speedMeasurementInterval);
        GradientData gradientData = new GradientData();
        int size = locations.size();
        Location previousLocation = null;
        for (Location location : locations) {
            // item is incremented here, so below it counts the points processed including the
            // current one, and item == size marks the last point.
            LogFacade.verbose("dradatro", "dummyLocationManager, import: item: " + (item++));
            if (previousLocation == null) {
                data = new SessionGpsData(location, duration, distanceint, startedAt + duration, elevationGain, elevationLoss, sessionId);
                SessionDatabase.getInstance(appContext).addLocation(data);
            } else {
                // Each segment is truncated before summing, e.g. 12.7 m adds 12.
                distance = (int) LocationDistanceUtil.distanceBetween(previousLocation, location);
                distanceint += distance;
                // Duration is the sum of timestamp gaps, so a backwards step lowers it.
                timeDiff = (int) (location.getTime() - previousLocation.getTime());
                duration += timeDiff;

                // The altitude change is also truncated, e.g. a 3.9 m rise adds 3 to the gain and
                // a -0.5 m change counts as 0.
                altitude = (int) (location.getAltitude() - previousLocation.getAltitude());

                if (altitude < 0) {
                    elevationLoss += Math.abs(altitude);
                } else {
                    elevationGain += Math.abs(altitude);
                }


                data = new SessionGpsData(location, duration, distanceint, startedAt + duration, elevationGain, elevationLoss, sessionId);

                SessionDatabase.getInstance(appContext).addLocation(data);
                //store altitude data to db
                altitudeData = new AltitudeData(data.getLocationTimestamp(), data.getLocationTimestamp(), data.getAltitude(), data.getAltitude());
                altitudeData.setElevationGain(data.getElevationGain());
                altitudeData.setElevationLoss(data.getElevationLoss());
                altitudeData.setDistance(data.getDistance());
                altitudeData.setDuration(data.getRunTime());
                splitCalculator.addAltitudeSample(altitudeData);
                // Only points after the first feed the split calculator; the final flag is true
                // for the last point.
                GradientCalculator.calculateGradientZones(splitCalculator.createSplits(data, 0, item == size), gradientData);
            }
            previousLocation = location;
        }

        // The session summary takes the same running totals that were stored with the last point.
        sessionModel.distance.set(Float.valueOf(distanceint));
        sessionModel.duration.set(Long.valueOf(duration));
        sessionModel.elevationGain.set(elevationGain);
        sessionModel.elevationLoss.set(elevationLoss);

        sessionModel.setStartTime(startedAt);
        long firstGpsTimestamp = locations.get(0).getTime();
        // The summed differences equal the last time minus the first, so this is the start
        // time plus the trace's span when timestamps ascend.
        long endedAt = duration + startedAt;
        sessionModel.setEndTime(endedAt);
        SessionDatabase.getInstance(appContext).finishSession(sessionId, endedAt, sessionModel, gradientData);

    }


    /**
     * Treats the first line as the header and every later line as a row, dropping rows that
     * createLocation rejects. A null stream throws IllegalArgumentException, which the replaying
     * constructor turns into the random fallback.
     */
    private List<Location> read(InputStream is) throws Exception {

        if (is == null) {
            throw new IllegalArgumentException("stream not valid!");
        }

        List<Location> locations = new LinkedList<Location>();
        Location location = null;

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        boolean firstLine = true;
        while ((line = reader.readLine()) != null) {
            if (firstLine) {
                // Flips once, so only the first line is read as a header.
                firstLine = !firstLine;
                getIndexes(line);
            } else {
                location = createLocation(line);
                if (location != null) {
                    locations.add(location);
                }
            }
        }

        return locations;
    }

}
