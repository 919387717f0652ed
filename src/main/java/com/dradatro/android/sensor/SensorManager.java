package com.dradatro.android.sensor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.events.sensor.LocationEvent;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorConfigurationChangedEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.sensor.Sensor.SensorConnectMoment;
import com.dradatro.android.sensor.Sensor.SensorQuality;
import com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality;
import com.dradatro.android.sensor.Sensor.SourceCategory;
import com.dradatro.android.sensor.Sensor.SourceType;
import com.dradatro.android.sensor.altitude.AltitudeController;
import com.dradatro.android.sensor.altitude.CachedTileElevationSensor;
import com.dradatro.android.sensor.altitude.GpsAltitudeSensor;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceController;
import com.dradatro.android.sensor.cadence.SpeedAndCadenceSensor;
import com.dradatro.android.sensor.heartrate.AntHeartRateSensor;
import com.dradatro.android.sensor.heartrate.HeadSetHeartRateSensor;
import com.dradatro.android.sensor.heartrate.HeartRateController;
import com.dradatro.android.sensor.heartrate.HeartRateSensor;
import com.dradatro.android.sensor.heartrate.ble.BLEHeartRateSensor;
import com.dradatro.android.sensor.heartrate.bluetooth.BluetoothHeartRateSensorNew;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessController;
import com.dradatro.android.sensor.lifeFitness.distance.LifeFitnessSensor;
import com.dradatro.android.sensor.location.FusedLocationProvider;
import com.dradatro.android.sensor.location.GpsLocationSensor;
import com.dradatro.android.sensor.location.LocationController;
import com.dradatro.android.sensor.location.NetworkLocationSensor;
import com.dradatro.android.sensor.speed.AutoPauseController;
import com.dradatro.android.sensor.speed.AutoPauseGpsSpeedSensor;
import com.dradatro.android.sensor.speed.AutoPauseSpeedAndCadenceSensor;
import com.dradatro.android.sensor.weather.WeatherController;
import com.dradatro.android.sensor.weather.WundergroundWeatherSensor;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class controls all sensor functions. It provides the control for sensor quality changes,
 * sensor reconnect and automatic change of sensor source. Further it takes care of handling Connect and
 * Disconnect of sensors and provides functionality to handle configuration changes.
 */
public class SensorManager implements SensorStatusListener {

    private static final String TAG = "SensorManager";

    /**
     * Delays in milliseconds for sendMessageDelayed. Timeouts commit quality after 1 s.
     * Improvements are confirmed after 100 ms and impairments after 10 s (see updateSensorStatus).
     */
    private static final Integer TIMEOUT_TRANSITION_DELAY = 1000;
    private static final Integer SIGNAL_IMPROVEMENT_TRANSITION_DELAY = 100;
    private static final Integer SIGNAL_IMPAIRMENT_TRANSITION_DELAY = 10000;

    private final Context context;
    private final HandlerThread thread;
    private final HandlerThread flushingThread;
    private final Handler sensorFlushHandler;
    private final Handler sensorQualityHandler;
    private final Handler automaticReconnectHandler;
    private final Handler reconnectHandler;
    private final Handler timeoutHandler;

    private Map<SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>> sensorMap;

    private AltitudeController altitudeController;
    private LocationController locationController;

    private long sensorManagerReferenceTime = 0;

    public SensorManager(final Context context) {
        // Only the application context is kept, so the manager holds no reference to a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        //setting up the threads
        thread = new HandlerThread("SensorManager-MainThread");
        // Daemon threads do not keep the process alive. Quality, reconnect and timeout handling
        // share this one looper, so their messages never run concurrently. Flushing has its own
        // thread, so a slow flush does not delay timeout checks.
        thread.setDaemon(true);
        thread.start();
        flushingThread = new HandlerThread("SensorManager-FlushingThread");
        flushingThread.setDaemon(true);
        flushingThread.start();

        //message handler for the sensor flush
        sensorFlushHandler = new Handler(flushingThread.getLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Sensor<?> changedSensor = (Sensor<?>) inputMessage.obj;

                // Each handled flush message schedules the next one after getUpdateInterval() ms.
                // Flushing repeats until disconnectSensor or flushRemainingSensorValues removes
                // the pending message. A sensor that stops being flushable ends its own cycle.
                if ((changedSensor != null) && changedSensor.isFlushable()) {
                    Runnable flushRunnable = changedSensor.flush();
                    if (flushRunnable != null) {
                        try {
                            // The flush work runs as a separate message on the same flushing
                            // thread, not inside this handler call.
                            sensorFlushHandler.post(flushRunnable);
                        } catch (Exception ex) {
                            LogFacade.error("dradatro", "sensor flush exception", ex);
                        }
                    }

                    //message for resend sensor flush
                    Message completeMessage = sensorFlushHandler.obtainMessage(0, changedSensor);
                    sensorFlushHandler.sendMessageDelayed(completeMessage, changedSensor.getUpdateInterval());
                }
            }
        };


        //sensor quality transition handler
        sensorQualityHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Sensor<?> changedSensor = (Sensor<?>) inputMessage.obj;

                if (changedSensor != null) {
                    SensorQuality sensorState = changedSensor.getSensorQuality();

                    // The new quality is committed and reported only if it still differs from the
                    // stored one when the delay ends. A change that reverted in the meantime fires
                    // no event. The flag is cleared in both cases, so the next status update can
                    // schedule a new transition.
                    if (sensorState.hasQualityChanged() && sensorState.isTransitionDetection()) {
                        // Read before setQuality so the event can report the previous quality next
                        // to the new one.
                        SourceQuality oldQuality = sensorState.getQuality();
                        sensorState.setQuality(sensorState.getCurrentQuality());
                        SensorStatusEvent event = new SensorStatusEvent(changedSensor.getSourceCategory(), sensorState.getQuality(),
                                sensorState.getCurrentQualityNumeric(), oldQuality);
                        EventManager.getInstance().fireAsync(event);

                        LogFacade.info("dradatro", TAG + "::handleMessage. Disable sensor quality transition detection. type: " + changedSensor.getSourceType() + " current state " + changedSensor.getSensorQuality().getQuality().toString());
                    } else {
                        LogFacade.info("dradatro", TAG + "::handleMessage. Disable sensor quality transition detection. quality has not changed. type: " + changedSensor.getSourceType() + " current state " + changedSensor.getSensorQuality().getQuality().toString());
                    }

                    sensorState.setTransitionDetection(false);
                }
            }
        };

        //message handler for automatic reconnect of sensor
        automaticReconnectHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Sensor<?> currentSensor = (Sensor<?>) inputMessage.obj;

                if (currentSensor != null) {
                    LogFacade.info("dradatro", "automaticReconnectHandler. SourceType: " + currentSensor.getSourceType().toString());

                    //disconnect and connect the sensor
                    if (currentSensor.isConnected()) {
                        currentSensor.disconnect();
                    }
                    currentSensor.connect();

                    //post new reconnect message
                    Message completeMessage = automaticReconnectHandler.obtainMessage(0, currentSensor);
                    // Once a message reaches this handler, it reconnects the sensor and re-posts
                    // itself every getAutomaticReconnectInterval() ms. This repeats until the
                    // message is removed or the looper quits. A connected sensor is disconnected
                    // first, so connect() is never called on a connected sensor.
                    automaticReconnectHandler.sendMessageDelayed(completeMessage, currentSensor.getAutomaticReconnectInterval());
                }
            }
        };

        //message handler for reconnect of sensor
        reconnectHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                Sensor<?> currentSensor = (Sensor<?>) inputMessage.obj;

                if (currentSensor != null) {
                    SensorController controller;
                    LogFacade.info("dradatro", "reconnect sensor. SourceType: " + currentSensor.getSourceType().toString());

                    // Each category map holds exactly one controller (see initSensorMap), so the
                    // first key is the category's controller.
                    controller = sensorMap.get(currentSensor.getSourceCategory()).keySet().iterator().next();
                    List<Sensor<?>> changedSensorMap = sensorMap.get(currentSensor.getSourceCategory()).get(controller);
                    // autoConnect is false here. connectSensor still skips the connect call if the
                    // sensor is already connected.
                    connectSensor(currentSensor.getSensorConnectMoment(), controller, changedSensorMap, currentSensor, false);
                }
            }
        };

        //message handler for observation of sensor timeout
        timeoutHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                List<Sensor<?>> changedSensorMap;
                SensorController controller;
                Sensor<?> changedSensor;
                boolean interrupt = false;

                controller = (SensorController) inputMessage.obj;

                changedSensorMap = sensorMap.get(controller.getSourceCategory()).get(controller);
                // The timeout message names its sensor by "what", the sensor's index in the
                // category list, and its controller by "obj". Every removeMessages call relies on
                // the same index and controller pair, so the list order built in initSensorMap
                // must not change while timeout messages are pending.
                changedSensor = changedSensorMap.get(inputMessage.what);

                if (inputMessage.arg1 == 1) {
                    interrupt = true;
                }

                LogFacade.warn("timeout", "handle message is called for source type: " + changedSensor.getSourceType());

                //if interrupt then remove and post new message
                long now;
                // Location dependent sensors are judged against the shared reference time from the
                // last sensorValueReceived, not the wall clock. This is the same time base that
                // isLocationAvailable is given.
                if (changedSensor.isLocationDependent()) {
                    now = sensorManagerReferenceTime;
                } else {
                    now = System.currentTimeMillis();
                }
                // arg1 == 1 requests a restart: the pending timeout for this sensor is dropped and
                // a fresh one is posted, without judging the sensor.
                if (interrupt) {
                    LogFacade.warn("timeout", "interrupted timeout");

                    timeoutHandler.removeMessages(changedSensorMap.indexOf(changedSensor), controller);
                    Message completeMessage = timeoutHandler.obtainMessage(changedSensorMap.indexOf(changedSensor), 0, 0, controller);
                    timeoutHandler.sendMessageDelayed(completeMessage, changedSensor.getTimeout());
                } else if (controller.isCurrentSensorTimedOut(now)) {
                    LogFacade.warn("timeout", "Sensor has timed out: " + changedSensor.getSourceType());

                    //if the sensor is location dependent and no location is available, invalidate the value and keep observing
                    if (changedSensor.isLocationDependent() && (!changedSensor.isLocationDependent() || !isLocationAvailable(changedSensor.getTimeout(), sensorManagerReferenceTime))) {
                        LogFacade.warn("timeout", "Sensor is location dependent or location is not available: " + changedSensor.getSourceType());

                        controller.invalidateSensorValue();
                        refreshSensorTimeout(controller, changedSensorMap, changedSensor);
                    }
                    //on timeout the active source is changed
                    else {
                        //inform controller of source timeout
                        controller.setSensorTimeout(changedSensor);

                        //quality transtion detection
                        if (changedSensor.getSensorQuality().hasQualityChanged()
                                && !changedSensor.getSensorQuality().isTransitionDetection()) {
                            LogFacade.info("dradatro", "Sensor has timed out. start quality transition. type: " + changedSensor.getSourceType()
                                    + " state: " + changedSensor.getSensorQuality().getQuality().toString()
                                    + " , observation state: " + changedSensor.getSensorQuality().getCurrentQuality().toString()
                                    + " delay: " + String.valueOf(TIMEOUT_TRANSITION_DELAY));
                            // The flag keeps a second transition from being scheduled while one is
                            // pending. The quality change is committed after
                            // TIMEOUT_TRANSITION_DELAY ms.
                            changedSensor.getSensorQuality().setTransitionDetection(true);
                            sensorQualityHandler.sendMessageDelayed(sensorQualityHandler.obtainMessage(0, changedSensor), TIMEOUT_TRANSITION_DELAY);
                        }

                        //disconnect the sensor which has timed out
                        disconnectSensor(changedSensor.getSensorConnectMoment(), controller, changedSensorMap, changedSensor);

                        //try to reconnect if interval is set
                        int numberOfReconnect = inputMessage.arg2;
                        List<Integer> reconnectIntervals = changedSensor.getReconnectIntervals();

                        // Retries beyond the list length reuse the last interval. With intervals
                        // [5000, 30000], a third attempt waits 30000 ms. The list must hold at
                        // least one entry, since an empty list gives index -1. Every timeout
                        // message built in this class carries 0 in arg2, so the first interval is
                        // the one used here.
                        if (numberOfReconnect >= reconnectIntervals.size()) {
                            numberOfReconnect = reconnectIntervals.size() - 1;
                        }

                        //post new reconnect message
                        Message completeMessage = reconnectHandler.obtainMessage(0, changedSensor);
                        reconnectHandler.sendMessageDelayed(completeMessage, reconnectIntervals.get(numberOfReconnect));
                        LogFacade.error("dradatro", "post reconnect message with interval for " + reconnectIntervals.get(numberOfReconnect) + " for sensorType:" + changedSensor.getSourceType().toString());

                        //choose new Source
                        // Get order of source to set in the correct order
                        SourceType actualSource = controller.getCurrentSource();

                        List<SourceType> sourceOrder = controller.getSourceOrder();
                        int indexOfSource = sourceOrder.indexOf(actualSource);
                        // Fallback moves one step toward the start of the source order. This is
                        // the opposite direction from sensorAvailable, which switches only to
                        // sources with a higher index. Index 0, or a current source missing from
                        // the order (-1), leaves no fallback, and the controller is told its
                        // sensors are invalid.
                        if (indexOfSource > 0) {
                            SourceType nextSource = sourceOrder.get(indexOfSource - 1);
                            // The lower ranked source must have a sensor in this category list.
                            // Otherwise getSensorBySourceType returns null and getTimeout throws.
                            final Sensor<?> source = getSensorBySourceType(nextSource, changedSensorMap);

                            // connectSensor arms a timeout only for the controller's current
                            // source, so setNewSource has to run before the fallback sensor is
                            // connected.
                            controller.setNewSource(nextSource, source.getTimeout());

                            //search in all available sensors for next sensor source and connect it
                            for (Sensor<?> s : changedSensorMap) {
                                if (s.getSourceType() == nextSource) {
                                    connectSensor(s.getSensorConnectMoment(), controller, changedSensorMap, s, false);
                                    break;
                                }
                            }
                        }
                        //if all sensors from same type are broken inform listener via set sensor value
                        else {
                            controller.invalidSensors();
                        }
                    }
                } else {
                    LogFacade.warn("timeout", "Sensor value is available: " + changedSensor.getSourceType());

                    // A value arrived in time, so observation continues with a new timeout of the
                    // same length.
                    refreshSensorTimeout(controller, changedSensorMap, changedSensor);
                }
            }
        };

        initSensorMap(this.context);
    }

    /**
     * Adds the source to the timeoutHandler to setup timeout with timeout-interval of source.
     *
     * @param controller       Controller of the sensor.
     * @param changedSensorMap List of sensors for category.
     * @param changedSensor    Sensor to refresh.
     */
    private void refreshSensorTimeout(final SensorController<?, ?, ?> controller, final List<Sensor<?>> changedSensorMap, final Sensor<?> changedSensor) {
        // Timeout key: "what" is the sensor's list index and "obj" its controller. arg1 and arg2
        // are 0, meaning no interrupt and no previous reconnect.
        Message timeoutMessage = timeoutHandler.obtainMessage(changedSensorMap.indexOf(changedSensor), 0, 0, controller);
        // After destruct quits the looper, a post would be dropped, so re-arming is skipped once
        // the thread has ended.
        if (timeoutHandler.getLooper().getThread().isAlive()) {
            timeoutHandler.sendMessageDelayed(timeoutMessage, changedSensor.getTimeout());
        }
    }


    /**
     * Initializes the sensor map for all categories and sources independent of configuration.
     *
     * @param context context.
     */
    private void initSensorMap(final Context context) {
        Context ctx = context.getApplicationContext();
        sensorMap = new HashMap<SourceCategory, Map<SensorController<?, ?, ?>, List<Sensor<?>>>>();

        final List<Sensor<?>> locationSensors = new ArrayList<Sensor<?>>();
        Map<SensorController<?, ?, ?>, List<Sensor<?>>> sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();

        //telemetry location controller
        locationController = new LocationController(ctx);

        //location sensor
        Sensor<LocationEvent> locationSensor;
        // Settings are read once here at construction. A changed fused location, elevation or auto
        // pause setting takes effect only with a new SensorManager.
        if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isFusedLocationEnabled()) {
            locationSensor = new FusedLocationProvider(ctx);
            LogFacade.debug(TAG, "Location Provider: Using fused");
        } else {
            locationSensor = new GpsLocationSensor(ctx);
            NetworkLocationSensor networkSensor = new NetworkLocationSensor(ctx);
            //add the network sensor to the list.
            locationSensors.add(networkSensor);
            networkSensor.subscribe(locationController);
            LogFacade.debug(TAG, "Location Provider: Using default");
        }

        //add all location sensors to the list.
        locationSensors.add(locationSensor);
        locationSensor.subscribe(locationController);
        locationSensor.registerSensorStatusListener(this);
        // Only the GPS or fused sensor becomes the initial location source. The network sensor
        // also publishes to the controller.
        locationController.setNewSource(locationSensor.getSourceType(), locationSensor.getTimeout());
        sourceMap.put(locationController, locationSensors);
        sensorMap.put(SourceCategory.LOCATION, sourceMap);

        //altitude sensor & controller
        final boolean useElevation = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().useDradatroElevationService.get();
        final List<Sensor<?>> altitudeSensors = new ArrayList<Sensor<?>>();

        altitudeController = new AltitudeController(ctx);
        SourceType source = SourceType.ALTITUDE_CANYON20;

        if (!useElevation) {
            // GPS Altitude
            GpsAltitudeSensor altitudeSensor = new GpsAltitudeSensor(locationController);
            altitudeSensor.subscribe(altitudeController);
            altitudeSensors.add(altitudeSensor);
            source = SourceType.ALTITUDE_GPS;
        } else {
            // Elevation Canyon 2.0 API sensor
            CachedTileElevationSensor altitudeSensor = new CachedTileElevationSensor(locationController, ctx);
            altitudeSensor.subscribe(altitudeController);
            altitudeSensors.add(altitudeSensor);
        }
        // The chosen source must match the source type of the sensor added above. Otherwise
        // getSensorBySourceType returns null and getTimeout throws.
        altitudeController.setNewSource(source, getSensorBySourceType(source, altitudeSensors).getTimeout());
        sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sourceMap.put(altitudeController, altitudeSensors);
        sensorMap.put(SourceCategory.ALTITUDE, sourceMap);

        // speed&cadence sensor & controller
        final List<Sensor<?>> cadenceSensors = new ArrayList<Sensor<?>>();
        SpeedAndCadenceController speedAndCadenceController = new SpeedAndCadenceController();
        SpeedAndCadenceSensor cadenceSensor = new SpeedAndCadenceSensor(ctx);
        cadenceSensors.add(cadenceSensor);
        cadenceSensor.subscribe(speedAndCadenceController);
        cadenceSensor.registerSensorStatusListener(this);

        sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sourceMap.put(speedAndCadenceController, cadenceSensors);
        sensorMap.put(SourceCategory.CADENCE, sourceMap);

        // AutoPause is online if set in settings
        if (DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAllowed.get()) {

            // autoPause sensor & controller
            final List<Sensor<?>> autoPauseSensors = new ArrayList<Sensor<?>>();
            sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
            // Both auto pause sensors wrap sensors created above, the location sensor and the
            // speed and cadence sensor, so those must exist first.
            AutoPauseGpsSpeedSensor autoPauseSensor = new AutoPauseGpsSpeedSensor(locationSensor);
            autoPauseSensor.setMaxAccuracyEnter(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAccuracyEnter.get());
            autoPauseSensor.setMaxAccuracyExit(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().autoPauseAccuracyExit.get());


            AutoPauseController autoPauseController = new AutoPauseController();
            autoPauseController.setNewSource(autoPauseSensor.getSourceType(), autoPauseSensor.getTimeout());
            autoPauseSensor.subscribe(autoPauseController);
            autoPauseSensors.add(autoPauseSensor);

            AutoPauseSpeedAndCadenceSensor autoPauseBtSensor = new AutoPauseSpeedAndCadenceSensor(cadenceSensor);
            autoPauseBtSensor.subscribe(autoPauseController);
            autoPauseSensors.add(autoPauseBtSensor);

            sourceMap.put(autoPauseController, autoPauseSensors);
            sensorMap.put(SourceCategory.SPECIAL, sourceMap);

        }

        // heart rate sensor & controller
        final List<Sensor<?>> heartRateSensors = new ArrayList<Sensor<?>>();
        HeartRateController heartRateController = new HeartRateController();
        HeartRateSensor heartRateSensor = new BluetoothHeartRateSensorNew(ctx);
        heartRateSensor.registerSensorStatusListener(this);
        heartRateSensors.add(heartRateSensor);
        heartRateSensor.subscribe(heartRateController);
        heartRateSensor = new HeadSetHeartRateSensor(ctx);
        heartRateSensors.add(heartRateSensor);
        heartRateSensor.subscribe(heartRateController);
        heartRateSensor.registerSensorStatusListener(this);
        heartRateSensor = new AntHeartRateSensor(ctx);
        heartRateSensors.add(heartRateSensor);
        heartRateSensor.subscribe(heartRateController);
        heartRateSensor.registerSensorStatusListener(this);
        heartRateSensor = new BLEHeartRateSensor(ctx);
        heartRateSensors.add(heartRateSensor);
        heartRateSensor.subscribe(heartRateController);
        heartRateSensor.registerSensorStatusListener(this);

        sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sourceMap.put(heartRateController, heartRateSensors);
        sensorMap.put(SourceCategory.HEART_RATE, sourceMap);


        // life fitness sensor & controller
        final List<Sensor<?>> lifeFitnessSensors = new ArrayList<Sensor<?>>();
        LifeFitnessController lifeFitnessController = new LifeFitnessController();
        LifeFitnessSensor lifeFitnessSensor = new LifeFitnessSensor(ctx);
        lifeFitnessSensors.add(lifeFitnessSensor);
        lifeFitnessSensor.subscribe(lifeFitnessController);

        sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sourceMap.put(lifeFitnessController, lifeFitnessSensors);
        sensorMap.put(SourceCategory.LIFE_FITNESS, sourceMap);

        //weather sensor & controller
        final List<Sensor<?>> weatherSensors = new ArrayList<Sensor<?>>();
        Sensor<WeatherEvent> weatherSensor = new WundergroundWeatherSensor(ctx, locationController);
        WeatherController weatherController = new WeatherController();
        weatherController.setNewSource(weatherSensor.getSourceType(), weatherSensor.getTimeout());
        weatherSensor.subscribe(weatherController);
        weatherSensors.add(weatherSensor);

        sourceMap = new HashMap<SensorController<?, ?, ?>, List<Sensor<?>>>();
        sourceMap.put(weatherController, weatherSensors);
        sensorMap.put(SourceCategory.WEATHER, sourceMap);

        // initialize every controller once the map is filled
        initializeControllers();
    }

    /**
     * This is needed in order to initialize every controller after the map has been filled.
     */
    public void initializeControllers() {
        for (SourceCategory category : sensorMap.keySet()) {
            for (SensorController controller : sensorMap.get(category).keySet()) {
                // Observers are registered before the controller is reset, one controller at a
                // time.
                controller.registerObservers();
                controller.resetSensorController();
            }
        }
    }

    /**
     * This method resets all sensors and controllers.
     */
    public void resetSensorsAndControllers() {
        for (SourceCategory category : sensorMap.keySet()) {
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> listMap = sensorMap.get(category);
            for (SensorController controller : listMap.keySet()) {
                controller.resetSensorController();
                for (Sensor<?> s : listMap.get(controller)) {
                    s.reset();
                }
            }
        }
    }

    private boolean isLocationAvailable(final Integer timeout, final Long now) {
        final Long timestampOfLastDeliveredValue = locationController.getTimestampOfLastDeliveredValue();
        // A null timestamp means no location was ever delivered and counts as unavailable.
        // Example: with the last value at 10000 and a timeout of 5000, a reference time of 15000
        // still counts as available and 15001 does not.
        return (timestampOfLastDeliveredValue != null && timestampOfLastDeliveredValue + timeout >= now);
    }

    /**
     * This method connects all non-exclusive sensors of the given connect moment and afterwards calls
     * afterPropertiesSet() on every controller.
     */
    public void connectSensors(final SensorConnectMoment moment) {
        LogFacade.info("dradatro", "sensorMeasurementService::connectSensors");
        Set<?> entries = sensorMap.entrySet();
        Iterator<?> entriesIterator = entries.iterator();
        SensorController controller;
        List<SensorController> controllerList = new ArrayList<SensorController>();

        //iterate over all sensors of all categories
        while (entriesIterator.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) entriesIterator.next();
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllerMap = (Map<SensorController<?, ?, ?>, List<Sensor<?>>>) entry.getValue();
            Set<?> controllerSet = controllerMap.entrySet();
            Iterator<?> controllerIterator = controllerSet.iterator();

            //iterate over all controllers in each category
            while (controllerIterator.hasNext()) {
                Entry<?, ?> controllerEntry = (Entry<?, ?>) controllerIterator.next();
                controller = (SensorController<?, ?, ?>) controllerEntry.getKey();
                controllerList.add(controller);
                List<Sensor<?>> sensors = (List<Sensor<?>>) controllerEntry.getValue();
                //iterate over all sensors in each controller
                for (Sensor<?> changedSensor : sensors) {
                    // Exclusive sensors are skipped here. They are connected when selected in
                    // sensorConfigurationChanged or when they become a fallback source after a
                    // timeout.
                    if (!changedSensor.isExclusiveInSensorCategory()) {
                        // connectSensor itself ignores sensors whose connect moment differs from
                        // the given one.
                        connectSensor(moment, controller, sensors, changedSensor, false);
                    }
                }
            }
        }

        //all controllers which are used get afterPropertiesSet() called once the sensors are connected
        for (SensorController s : controllerList) {
            LogFacade.info("dradatro", "after properties set for controller: " + s.getSourceCategory().toString());
            s.afterPropertiesSet();
        }
        LogFacade.info("dradatro", "sensorMeasurementService::connectSensorsFinished");
    }

    /**
     * Gets a list with all sensors specified by parameter.
     *
     * @see Sensor.SensorConnectMoment for more details.
     */
    private List<Sensor<?>> getSensorBySensorConnectMoment(final SensorConnectMoment moment) {
        List<Sensor<?>> retSensors = new ArrayList<Sensor<?>>();

        Set<?> entries = sensorMap.entrySet();
        Iterator<?> entriesIterator = entries.iterator();

        //iterate over all sensors of all categories
        while (entriesIterator.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) entriesIterator.next();
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllerMap = (Map<SensorController<?, ?, ?>, List<Sensor<?>>>) entry.getValue();
            Set<?> controllerSet = controllerMap.entrySet();
            Iterator<?> controllerIterator = controllerSet.iterator();

            //iterate over all controllers in each category
            while (controllerIterator.hasNext()) {
                Entry<?, ?> controllerEntry = (Entry<?, ?>) controllerIterator.next();
                @SuppressWarnings("unused")
                SensorController<?, ?, ?> c = (SensorController<?, ?, ?>) controllerEntry.getKey();
                List<Sensor<?>> sensors = (List<Sensor<?>>) controllerEntry.getValue();
                //iterate over all sensors in each controller
                for (Sensor<?> s : sensors) {
                    if (s.getSensorConnectMoment().equals(moment)) {
                        retSensors.add(s);
                    }
                }
            }
        }
        return retSensors;
    }

    /**
     * Connects a specific sensor. Sets up flushing and timeout observation. For better reading the
     * signature has the controller and sensor categories included.
     *
     * @param moment           SensorConnectMoment
     * @param controller       Controller for connection the sensor, needed to setup timeout handler etc.
     * @param changedSensorMap List of all sensors of the category of changedSensor.
     * @param changedSensor    Sensor to connect.
     * @param autoConnect      If change sensor should be autoconnected.
     */
    private void connectSensor(final SensorConnectMoment moment, final SensorController<?, ?, ?> controller, final List<Sensor<?>> changedSensorMap, final Sensor<?> changedSensor, final boolean autoConnect) {

        //connect Sensor
        if (changedSensor.getSensorConnectMoment() == moment) {
            //connect changedSensor if needed
            if (!changedSensor.isConnected()) {
                // A failed connect is only logged. The flush and timeout messages below are still
                // posted, so for the current source the timeout path later disconnects it and
                // schedules a reconnect.
                try {
                    if (!autoConnect) {
                        changedSensor.connect();
                    } else {
                        changedSensor.autoConnect();
                    }
                } catch (Exception ex) {
                    // try to connect again after timeout interval
                    LogFacade.error("dradatro", "Exception during connection of Sensor -> try again after timeout interval", ex);
                }
            } else {
                LogFacade.info("dradatro", "sensor is connected so reconnect is ignored for sensor type: " + changedSensor.getSourceType().toString());
            }


            //preset flush queue with message to flush the sensor values later
            if (changedSensor.isFlushable()) {
                //message for sensor flush
                Message msgFlush = sensorFlushHandler.obtainMessage(0, changedSensor);
                // Starts the periodic flush cycle handled by sensorFlushHandler. A pending flush
                // message of this sensor is dropped first, so only one cycle runs per sensor.
                sensorFlushHandler.removeMessages(0, changedSensor);
                sensorFlushHandler.sendMessageDelayed(msgFlush, changedSensor.getUpdateInterval());

            }

            //add queue message only if changedSensor is the current source
            //Preset timeoutHandler with disconnect for changedSensor
            if (changedSensor.getSourceType() == controller.getCurrentSource()) {
                // Only the controller's current source gets a timeout. Other connected sensors of
                // the category run without one.
                Message timeoutMessage = timeoutHandler.obtainMessage(changedSensorMap.indexOf(changedSensor), 0, 0, controller);
                timeoutHandler.sendMessageDelayed(timeoutMessage, changedSensor.getTimeout());
                LogFacade.info("dradatro", "sensor is connected and timeout: " + changedSensor.getTimeout()
                        + " is set for sensor type: "
                        + changedSensor.getSourceType().toString());
            }
            LogFacade.info("dradatro", "sensor is connected. type: " + changedSensor.getSourceType());
        }
    }

    /**
     * This method disconnects all sensors of the given connect moment.
     */
    public void disconnectSensors(final SensorConnectMoment moment) {

        Set<?> entries = sensorMap.entrySet();
        Iterator<?> entriesIterator = entries.iterator();

        //iterate over all sensors of all categories
        while (entriesIterator.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) entriesIterator.next();
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllerMap = (Map<SensorController<?, ?, ?>, List<Sensor<?>>>) entry.getValue();
            Set<?> controllerSet = controllerMap.entrySet();
            Iterator<?> controllerIterator = controllerSet.iterator();

            //iterate over all controllers in each category
            while (controllerIterator.hasNext()) {
                Entry<?, ?> controllerEntry = (Entry<?, ?>) controllerIterator.next();
                SensorController<?, ?, ?> controller = (SensorController<?, ?, ?>) controllerEntry.getKey();
                List<Sensor<?>> sensors = (List<Sensor<?>>) controllerEntry.getValue();
                //iterate over all sensors in each controller
                for (Sensor<?> s : sensors) {
                    disconnectSensor(moment, controller, sensors, s);
                }
            }
        }
    }

    /**
     * Disconnects a specific sensor. Also removes timeout from timeoutHandler of this sensor.
     * For better reading the signature has the controller and sensor categories included.
     *
     * @param moment           SensorConnectMoment
     * @param controller       Controller for connection the sensor, needed to setup timeout handler etc.
     * @param changedSensorMap List of all sensors of the category of changedSensor.
     * @param changedSensor    Sensor to disconnect.
     */
    private void disconnectSensor(final SensorConnectMoment moment, final SensorController<?, ?, ?> controller, final List<Sensor<?>> changedSensorMap, final Sensor<?> changedSensor) {

        // Sensors of another connect moment are left untouched, so disconnectSensors(moment) acts
        // only on that moment's sensors.
        if (changedSensor.getSensorConnectMoment() == moment) {
            try {
                // A failing disconnect is only logged. The timeout and flush messages are removed
                // regardless.
                changedSensor.disconnect();
            } catch (Exception ex) {
                //Excpetion while disconnecting. Lets the system try again.
                LogFacade.error("dradatro", "Excpetion while disconnecting -> system will try again", ex);
            }

            //remove timeout
            timeoutHandler.removeMessages(changedSensorMap.indexOf(changedSensor), controller);
            LogFacade.info("dradatro", "sensor timeout is removed for sensor type: " + changedSensor.getSourceType());

            if (changedSensor.isFlushable()) {
                //remove flush queue
                Message msgFlush = sensorFlushHandler.obtainMessage(0, changedSensor);
                // The message is obtained only to read its "what". Flush messages use 0, and only
                // this sensor's are removed.
                sensorFlushHandler.removeMessages(msgFlush.what, changedSensor);
            }
        }
    }

	/**
     * Calls destroy on every sensor so that the sensors can free their resources.
	 */
    public void destroySensors() {
        Set<?> entries = sensorMap.entrySet();
        Iterator<?> entriesIterator = entries.iterator();

        // iterate over all sensors of all categories
        while (entriesIterator.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) entriesIterator.next();
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllerMap = (Map<SensorController<?, ?, ?>, List<Sensor<?>>>) entry.getValue();
            Set<?> controllerSet = controllerMap.entrySet();
            Iterator<?> controllerIterator = controllerSet.iterator();

            // iterate over all controllers in each category
            while (controllerIterator.hasNext()) {
                Entry<?, ?> controllerEntry = (Entry<?,?>) controllerIterator.next();
				List<Sensor<?>> sensors = (List<Sensor<?>>) controllerEntry.getValue();

                // iterate over all sensors in each controller
				for (Sensor<?> sensor : sensors) {
					sensor.destroy();
				}
            }
        }
    }

    /**
     * Destructs all sensors and removes all references.
     */
    public void destruct() {
        // Disconnecting the three moments first removes pending timeout and flush messages while
        // the loopers still run. Quitting the threads afterwards drops anything still queued.
        disconnectSensors(SensorConnectMoment.APPLICATION_START);
        disconnectSensors(SensorConnectMoment.SESSION_START);
        disconnectSensors(SensorConnectMoment.CONFIGURATION);
        destroySensors();
        thread.quit();
        flushingThread.quit();
        // flushRemainingSensorValues checks for null, so it can still be called after destruct.
        locationController = null;
    }

    /**
     * Unregister all observers.
     */
    public void unregisterObservers() {
        Set<?> entries = sensorMap.entrySet();
        Iterator<?> entriesIterator = entries.iterator();

        // iterate over all categories
        while (entriesIterator.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) entriesIterator.next();
            Map<SensorController<?, ?, ?>, List<Sensor<?>>> controllerMap = (Map<SensorController<?, ?, ?>, List<Sensor<?>>>) entry.getValue();
            Set<?> controllerSet = controllerMap.entrySet();
            Iterator<?> controllerIterator = controllerSet.iterator();

            // iterate over all controllers in each category remove their registered observers.
            while (controllerIterator.hasNext()) {
                Entry<?, ?> controllerEntry = (Entry<?,?>) controllerIterator.next();
                SensorController<?, ?, ?> controller = (SensorController<?, ?, ?>) controllerEntry.getKey();
                controller.unregisterObservers();
            }
        }

    }

    /**
     * The method returns specific sensor specified by the source type from specified list of sensors.
     *
     * @param changedSourceType SourceType of the sensor to get.
     * @param changedSensorMap  List to search for sensor.
     * @return Sensor if found otherwise null.
     */
    private Sensor<?> getSensorBySourceType(final SourceType changedSourceType, final List<Sensor<?>> changedSensorMap) {
        Sensor<?> result = null;

        for (Sensor<?> s : changedSensorMap) {
            if (s.getSourceType().equals(changedSourceType)) {
                result = s;
                break;
            }
        }

        return result;
    }

    /**
     * Switches the controller of the event's category to the available sensor if it ranks higher in the
     * source order than the current source.
     */
    @SuppressWarnings("unchecked")
    public void sensorAvailable(final SensorAvailableEvent event) {

        if (event != null) {
            SourceType sourceType = event.getSensorType();
            SourceCategory categorisedSensorType = event.getSensorCategory();

            // A category without an entry in the map, such as SPECIAL with auto pause off, makes
            // this lookup throw.
            Set<?> controllerSet = sensorMap.get(categorisedSensorType).entrySet();
            Iterator<?> controllerIterator = controllerSet.iterator();

            while (controllerIterator.hasNext()) {
                Entry<?, ?> controllerEntry = (Entry<?, ?>) controllerIterator.next();
                SensorController<?, ?, ?> controller = (SensorController<?, ?, ?>) controllerEntry.getKey();

                // Check all connected sensors if their category match the
                // available sensor category of this new connected sensor
                // source.
                List<SourceType> sourceOrder = controller.getSourceOrder();

                // Only the first controller whose source order contains the type is handled. The
                // method returns after that, whether or not it switched.
                for (SourceType s : sourceOrder) {
                    if (sourceType != s) {
                        continue;
                    }

                    // get current source for controller
                    SourceType currentSelectedSource = controller.getCurrentSource();

                    int indexOfCurrentSelectedSource = sourceOrder.indexOf(currentSelectedSource);
                    int indexOfAvailableSensor = sourceOrder.indexOf(sourceType);

                    // A higher index ranks higher. With order [A, B, C] and current B, C becomes
                    // the source and A does not. A current source missing from the order has index
                    // -1, so any listed sensor replaces it.
                    if (indexOfAvailableSensor > indexOfCurrentSelectedSource) {
                        final List<Sensor<?>> availableSensors = sensorMap.get(categorisedSensorType).get(controller);

                        final Sensor<?> sourceByConnectedSensorCategory = getSensorBySourceType(sourceType, availableSensors);

                        // The source order type must have a sensor in this category list,
                        // otherwise getTimeout throws here.
                        controller.setNewSource(sourceType, sourceByConnectedSensorCategory.getTimeout());
                        for (Sensor<?> connectedSensor : availableSensors) {
                            if (connectedSensor.getSourceType() == currentSelectedSource) {
                                // Either disconnect the current sensor or only
                                // remove its pending timeout messages.
                                if (connectedSensor.disconnectIfMoreImportantIsAvailable()) {
                                    LogFacade.info("dradatro", "sensor disconnect due better sensor, sensor type: " + connectedSensor.getSourceType());
                                    disconnectSensor(connectedSensor.getSensorConnectMoment(), controller, availableSensors, connectedSensor);
                                } else {
                                    LogFacade.info("dradatro", "sensor timeout removed due better sensor, sensor type: " + connectedSensor.getSourceType());
                                    timeoutHandler.removeMessages(availableSensors.indexOf(connectedSensor), controller);
                                }
                                break;
                            }
                        }
                        // Arms the timeout for the new source under its own list index.
                        Message timeoutMessage = timeoutHandler.obtainMessage(availableSensors.indexOf(sourceByConnectedSensorCategory), 0, 0, controller);
                        timeoutHandler.sendMessageDelayed(timeoutMessage, sourceByConnectedSensorCategory.getTimeout());

                        LogFacade.info("dradatro", "setting source: " + sourceType + " for sensor category: " + categorisedSensorType);
                        LogFacade.info("dradatro", "sensor is connected and timeout: " + sourceByConnectedSensorCategory.getTimeout()
                                + " is set for sensor type: "
                                + sourceByConnectedSensorCategory.getSourceType().toString());
                    }
                    // if current sensor is more valuable then stop.
                    return;
                }
            }
        }
    }

    /**
     * Should be called on sensor configuration change. The list of sensors of the category is analyzed and
     * sensors are connected or disconnected accordingly for the given sensor connect moment.
     */
    @SuppressWarnings("unchecked")
    public void sensorConfigurationChanged(final SensorConfigurationChangedEvent event) {
        SensorController controller;
        List<Sensor<?>> changedSensorMap;
        // The first key is the category's only controller. The category must be in the map.
        controller = sensorMap.get(event.getSensorCategory()).keySet().iterator().next();
        changedSensorMap = sensorMap.get(event.getSensorCategory()).get(controller);
        SensorConnectMoment changedMoment = event.getSensorConnectMoment();

        //if sensor category is deactivated event
        //then disconnect every sensor in category
        if (event.isSensorCategoryDeactivated()) {
            //disconnect all sensor of this category
            for (Sensor<?> changedSensor : changedSensorMap) {
                if (changedSensor.isConnected()) {
                    disconnectSensor(changedMoment, controller, changedSensorMap, changedSensor);
                    LogFacade.info("dradatro", "sensor is disconnected. category: " + changedSensor.getSourceCategory().toString() + " sourceType: " + changedSensor.getSourceType().toString());
                }
            }
        } else {
            //Search for new sensor in sensorMap
            for (Sensor<?> changedSensor : changedSensorMap) {
                //if source type of changedSensor meets source type which should be selected
                //then connect this changedSensor. Else disconnect it if it is connected and exclusive
                if (changedSensor.getSourceType() == event.getSensorType()) {
                    //set new source in controller
                    controller.setNewSource(event.getSensorType(), changedSensor.getTimeout());

                    //connect new source
                    if (!changedSensor.isConnected()) {
                        connectSensor(changedMoment, controller, changedSensorMap, changedSensor, event.getAutoconnect());
                        LogFacade.info("dradatro", "sensor is connected. category: " + changedSensor.getSourceCategory().toString() + " sourceType: " + changedSensor.getSourceType().toString());
                    }
                } else {
                    if (changedSensor.isConnected() && changedSensor.isExclusiveInSensorCategory()) {
                        disconnectSensor(changedMoment, controller, changedSensorMap, changedSensor);
                        LogFacade.info("dradatro", "sensor is disconnected. category: " + changedSensor.getSourceCategory().toString() + " sourceType: " + changedSensor.getSourceType().toString());
                    }
                }
            }
        }
    }

    /**
     * Calls the controller to flush all values to their observers.
     */
    public void flushRemainingSensorValues() {
        LogFacade.info("dradatro", TAG + ":flushRemainingSensorValues");
        if (locationController != null) {
            locationController.flushRemainingValues();
        }

        if (sensorFlushHandler != null) {
            // Removes every pending flush message with what 0 for all sensors. Their periodic
            // cycles end until connectSensor starts them again.
            sensorFlushHandler.removeMessages(0);
        }
    }

    @Override
    public void updateSensorStatus(Sensor<?> sensor) {
        // quality transtion detection
        if (!sensor.getSensorQuality().isTransitionDetection()) {
            int delay;
            // An improvement is confirmed after 100 ms, an impairment only after 10000 ms. A dip
            // that recovers within ten seconds is therefore not reported. The transition flag
            // keeps at most one pending quality message per sensor.
            if (sensor.getSensorQuality().hasQualityImproved()) {
                delay = SIGNAL_IMPROVEMENT_TRANSITION_DELAY;
            } else {
                delay = SIGNAL_IMPAIRMENT_TRANSITION_DELAY;
            }
            // Both delays are positive, so this always schedules. A delay of 0 would skip the
            // transition for that direction.
            if (delay > 0) {
                LogFacade.info("dradatro", TAG + "::onSensorValueReceived. Enable sensor quality transition detection. type: " + sensor.getSourceType() + " state: " + sensor.getSensorQuality().getQuality().toString() + " , observation state: " + sensor.getSensorQuality().getCurrentQuality().toString() + " delay: " + delay);
                sensor.getSensorQuality().setTransitionDetection(true);
                Message completeMessage = sensorQualityHandler.obtainMessage(0, sensor);
                sensorQualityHandler.sendMessageDelayed(completeMessage, delay);
            }
        }
    }

    /**
     * Called if a sensor is receiving new values. Restarts the timeout observation of the sensor.
     *
     * @param changedSensor              Sensor with changed values.
     * @param sensorManagerReferenceTime The Reference Time of the SensorManager shared for all sensors.
     */
    @Override
    public void sensorValueReceived(final Sensor<?> changedSensor, long sensorManagerReferenceTime) {

        // The reference time is shared by all sensors and used as "now" for location dependent
        // timeouts.
        this.sensorManagerReferenceTime = sensorManagerReferenceTime;
        SensorController<?, ?, ?> controller = sensorMap.get(changedSensor.getSourceCategory()).keySet().iterator().next();
        List<Sensor<?>> changedSensorMap = sensorMap.get(changedSensor.getSourceCategory()).get(controller);

        //interrupt timeout handler
        timeoutHandler.removeMessages(changedSensorMap.indexOf(changedSensor), controller);

        //start update timer
        refreshSensorTimeout(controller, changedSensorMap, changedSensor);
    }
}
