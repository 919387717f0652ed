/*
 * Receives position fixes from the Google Play services fused location API and publishes the
 * plausible ones as this sensor's LocationEvent values. connect builds a GoogleApiClient. When its
 * onConnected callback runs, the shared LocationRequest is configured and updates are requested
 * with the listener. Each update is stored in one reused LocationRunnable and queued on a
 * single-thread executor, so handleLocation runs off the callback thread, one fix after another.
 * handleLocation compares each fix with the last accepted one in lastLocation, drops implausible
 * ones, fills in a missing speed, then updates the sensor status and value.
 */
package com.dradatro.android.sensor.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.logging.GpsDataLogger;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FusedLocationProvider extends Sensor<LocationEvent> {
    private static final int CORE_POOL_SIZE = 1;
    public static final long FASTEST_LOCATION_INTERVAL = 500;
    private static final int HIGHEST_ALTITUDE = 8900;
    private static final int KEEP_ALIVE = 1;
    public static final long LOCATION_INTERVAL = 1000;
    private static final int MAXIMUM_POOL_SIZE = 1;
    /**
     * Upper limit for the speed computed between a fix and the last accepted one, in the units
     * returned by LocationDistanceUtil.calculateSpeed; a fix implying a faster move is dropped in
     * handleLocation.
     */
    protected static final float MAX_SPEED_DIFFERENCE_BETWEEN_LOCATIONS = 100.0f;
    private static final String TAG = "FusedLocationProvider";
    private static final int TIMEOUT = Integer.MAX_VALUE;
    private static final LinkedBlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue();
    private static final ThreadFactory sThreadFactory = new WorkerThreadFactory();
    private GoogleApiClient client = null;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new ClientConnectionCallbacks();
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ClientConnectionFailedListener();
    /**
     * Core and maximum size are both 1, so fixes queued by the listener are handled one after
     * another in queue order; the keep-alive only applies to threads above the core size, and
     * there are none.
     */
    private final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, sWorkQueue, sThreadFactory);
    private final Context ctx;
    /**
     * Set true only in onConnected and false in onConnectionSuspended and disconnect, so connect
     * keeps building clients until the first onConnected has run.
     */
    private boolean isConnected = false;
    private LocationRequest request;
    /**
     * A single instance reused for every update; each callback overwrites its location, so a run
     * processes whatever fix was set most recently, which may be newer than the one whose arrival
     * queued that run.
     */
    private LocationRunnable locationUpdateRunnable = new LocationRunnable();
    /**
     * Last fix accepted by handleLocation; while it is null, the first fix skips the time and
     * speed checks and is accepted if its coordinates and altitude pass.
     */
    private Location lastLocation;
    private LocationListener listener = new LocationUpdateListener();

    static class WorkerThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);

        WorkerThreadFactory() {
        }

        /**
         * Threads are named "FusedLocationProvider #1", "#2" and so on, numbered in creation order
         * by this factory.
         */
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "FusedLocationProvider #" + this.mCount.getAndIncrement());
        }
    }

    class ClientConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        ClientConnectionFailedListener() {
        }

        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogFacade.error(FusedLocationProvider.TAG, "Location service - onConnectionFailed: " + (connectionResult == null ? "null" : connectionResult.toString()));
        }
    }

    private class LocationRunnable implements Runnable {
        private long lastExecution;
        /**
         * Volatile because it is written on the location callback thread and read on the
         * executor's worker thread.
         */
        private volatile Location location;

        private LocationRunnable() {
            this.lastExecution = -1;
        }

        public void run() {
            FusedLocationProvider.this.handleLocation(this.location);
        }

        public boolean isExecutable() {
            long currentTimeMillis = System.currentTimeMillis();
            // also executable when the system clock was set back
            if (currentTimeMillis - 333 > this.lastExecution || currentTimeMillis < this.lastExecution) {
                return true;
            }
            return false;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }

    class ClientConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        /**
         * Marks the provider disconnected and asks the same client to connect again; the next
         * onConnected then requests updates on it again.
         */
        public void onConnectionSuspended(int i) {
            LogFacade.error(FusedLocationProvider.TAG, "Location service - onDisconnected");
            FusedLocationProvider.this.isConnected = false;
            FusedLocationProvider.this.client.connect();
        }

        ClientConnectionCallbacks() {
        }

        /**
         * request was created in the constructor, so it is non-null here; the interval values
         * match LOCATION_INTERVAL and FASTEST_LOCATION_INTERVAL, and updates are requested again
         * on every connection, including after a suspension.
         */
        public void onConnected(Bundle bundle) {
            FusedLocationProvider.this.isConnected = true;
            LogFacade.error(FusedLocationProvider.TAG, "Location service - onConnected: " + (bundle == null ? "null" : bundle.toString()));
            FusedLocationProvider.this.request.setInterval(1000);
            FusedLocationProvider.this.request.setFastestInterval(FusedLocationProvider.FASTEST_LOCATION_INTERVAL);
            FusedLocationProvider.this.request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(FusedLocationProvider.this.client, FusedLocationProvider.this.request, FusedLocationProvider.this.listener);
        }
    }

    class LocationUpdateListener implements LocationListener {
        LocationUpdateListener() {
        }

        /**
         * Only stores the fix and queues the shared runnable, so all checks happen later on the
         * worker thread.
         */
        public void onLocationChanged(Location location) {
            FusedLocationProvider.this.locationUpdateRunnable.setLocation(location);
            FusedLocationProvider.this.sExecutor.execute(FusedLocationProvider.this.locationUpdateRunnable);
        }
    }

    public FusedLocationProvider(Context context) {
        super(SourceCategory.LOCATION, SourceType.LOCATION_GPS, SensorConnectMoment.APPLICATION_START, LocationEvent.class);
        // The application context is kept, so the client built in connect does not hold a
        // shorter-lived component such as an activity.
        this.ctx = context.getApplicationContext();
        this.request = new LocationRequest();
    }

    public void connect() {
        if (!this.isConnected) {
            this.client = new GoogleApiClient.Builder(this.ctx).addApi(LocationServices.API).addConnectionCallbacks(this.connectionCallbacks).addOnConnectionFailedListener(this.connectionFailedListener).build();
            // Connecting is asynchronous: isConnected becomes true only in onConnected, and a
            // failure is only logged by the failed listener.
            this.client.connect();
        }
    }

    public void disconnect() {
        if (this.isConnected) {
            // Updates are removed while the client is still connected, before it is disconnected.
            LocationServices.FusedLocationApi.removeLocationUpdates(this.client, this.listener);
            this.client.disconnect();
            this.isConnected = false;
        }
    }

    public void handleLocation(Location location) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Raw fixes are logged before any check, so the log also contains fixes rejected
            // below.
            if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isGpsDataLoggingEnabled()) {
                GpsDataLogger gpsDataLogger = GpsDataLogger.getInstance(null);
                if (gpsDataLogger != null) {
                    gpsDataLogger.logLocation(location, currentTimeMillis);
                }
            }
            // Only a fix at exactly 0,0 is rejected here, so a fix with a single zero coordinate
            // passes; a fix higher than 8900 meters is rejected next.
            if (location.getLatitude() != 0.0d || location.getLongitude() != 0.0d) {
                if (!(location.getAltitude() > 8900.0d)) {
                    if (this.lastLocation != null) {
                        float distance = LocationDistanceUtil.calculateDistance(location, this.lastLocation);
                        long time = location.getTime() - this.lastLocation.getTime();
                        // A fix older than the last accepted one is dropped and lastLocation is
                        // kept; equal times give a time of 0, which is passed on to
                        // calculateSpeed.
                        if (time < 0) {
                            return;
                        }
                        // The distance is truncated to a whole number first, so 12.9 becomes 12.
                        float speed = LocationDistanceUtil.calculateSpeed((long) distance, time);
                        if (speed > MAX_SPEED_DIFFERENCE_BETWEEN_LOCATIONS) {
                            return;
                        }
                        // A reported speed of zero or less is replaced when the computed speed is
                        // at least 1, and a fix without any speed gets the computed value whatever
                        // it is. For example, a fix without speed and a computed 0.4 skips the
                        // first rule and gets 0.4 from the second; with a computed 3.0 the first
                        // rule sets it, hasSpeed becomes true, and the second is skipped.
                        if (location.getSpeed() <= 0.0f && speed >= 1.0f) {
                            location.setSpeed(speed);
                        }
                        if (!location.hasSpeed()) {
                            location.setSpeed(speed);
                        }
                    }
                    // Only accepted fixes become the reference for the next comparison.
                    this.lastLocation = location;
                    // Status quality is derived from the accepted fix's horizontal accuracy.
                    updateSensorStatus(DradatroUtils.toSourceQuality(Float.valueOf(this.lastLocation.getAccuracy())), this.lastLocation.getAccuracy());
                    LocationData locationData = new LocationData(currentTimeMillis, location, this.sourceType);
                    set(new LocationEvent(this.sourceType, locationData));
                    // Notified after the value is set, with the same wall-clock time stored in the
                    // LocationData.
                    if (this.sensorStatusListener != null) {
                        this.sensorStatusListener.sensorValueReceived(this, currentTimeMillis);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while handling a fix is logged here and does not reach the
            // executor; that fix is not published.
            LogFacade.error(TAG, "handleLocation failed", e);
        }
    }

    /**
     * A single reconnect interval of 0.
     */
    public List<Integer> getReconnectIntervals() {
        List<Integer> arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(0));
        return arrayList;
    }

    public int getAutomaticReconnectInterval() {
        return 0;
    }

    public int getTimeout() {
        return Integer.MAX_VALUE;
    }

    /**
     * Matches the 1000 interval set on the request in onConnected.
     */
    public int getUpdateInterval() {
        return 1000;
    }

    public boolean observeSensorStatus() {
        return true;
    }
}
