package com.dradatro.android.sensor;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorAvailableEvent;
import com.dradatro.android.events.sensor.SensorEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;

import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Abstract Super-class for implementing an abstract sensor controller. The Controller offers functionality for
 * filtering sensor data, checking for duplicates etc.
 *
 * @param <T> the object in which the data is received (SensorEvent)
 * @param <V> the object to deliver the data to the outside world (ProcessedSensorEvent)
 * @param <F> The object which represents the received data
 */
public abstract class SensorController<T extends SensorEvent<F>, V extends ProcessedSensorEvent, F extends SensorData> extends Observable<V> implements Observer {

    /**
     * Null until setNewSource is called. While it is null, every incoming value is only announced,
     * never processed.
     */
    protected Sensor.SourceType currentSource;
    private final Sensor.SourceCategory sourceCategory;
    /**
     * Filters run in the order added, each taking the previous filter's output.
     */
    private final List<Filter<F>> filterList = new ArrayList<Filter<F>>();
    protected volatile boolean isSessionPaused;
    protected volatile boolean isSessionRunning;
    /** holds the timestamp of the last delivered value. Used for duplicate cancellation */
    protected long timestampOfLastDeliveredValue;

    protected int sensorTimeout;

    protected int sportTypeId;

    public SensorController(Sensor.SourceCategory sourceCategory, Class<V> valueTyp) {
        super(valueTyp);
        this.sourceCategory = sourceCategory;
        this.timestampOfLastDeliveredValue = 0;
        // Integer.MAX_VALUE keeps a delivery from counting as too old until setNewSource sets a
        // timeout.
        this.sensorTimeout = Integer.MAX_VALUE;
        this.isSessionRunning = false;
    }

    /**
     * Adds a filter to the filterList.
     *
     * @param a_filter Filter to add
     */
    public void addFilter(Filter<F> a_filter) {
        filterList.add(a_filter);
    }

    /**
     * Applies all filters of the filterList to the data, one after the other.
     *
     * @param a_event data to filter
     * @return the data returned by the last filter
     */
    public F applyFilter(F a_event) {
        // Holds the same lock as the synchronized methods, so filters are not reset or
        // reconfigured while they run.
        synchronized (this) {
            F data = a_event;
            for (Filter<F> filter : filterList) {
                data = filter.applyFilter(data);
            }
            return data;
        }
    }

    /**
     * Registers the controller for the session events.
     */
    public void registerObservers() {

        // Each event class registered here is unregistered in unregisterObservers; keep the four
        // pairs matched.
        EventManager.getInstance().registerWithMode(this,
                EventMethod.SESSION_STARTED.getName(),
                SessionStartedEvent.class,
                EventManager.MethodLookupMode.SUPERCLASS);

        EventManager.getInstance().registerWithMode(this,
                EventMethod.SESSION_COMPLETED.getName(),
                SessionCompletedEvent.class,
                EventManager.MethodLookupMode.SUPERCLASS);

        EventManager.getInstance().registerWithMode(this,
                EventMethod.SESSION_PAUSED.getName(),
                SessionPausedEvent.class,
                EventManager.MethodLookupMode.SUPERCLASS);

        EventManager.getInstance().registerWithMode(this,
                EventMethod.SESSION_RESUMED.getName(),
                SessionResumedEvent.class,
                EventManager.MethodLookupMode.SUPERCLASS);
    }

    /** Function for Controller to unregister from all event handler functions. */
    public void unregisterObservers() {
        EventManager.getInstance().unregister(this, SessionStartedEvent.class);
        EventManager.getInstance().unregister(this, SessionCompletedEvent.class);
        EventManager.getInstance().unregister(this, SessionPausedEvent.class);
        EventManager.getInstance().unregister(this, SessionResumedEvent.class);
    }

    /**
     * Called after the properties of the controller have been set.
     */
    public abstract void afterPropertiesSet();

    /**
     * Returns the list which holds the different sources in their importance.
     *
     * @return predefined list with instances of {@link com.dradatro.android.sensor.Sensor.SourceType}
     */
    public abstract List<Sensor.SourceType> getSourceOrder();

    /**
     * Invalidates the current sensor value.
     */
    public abstract void invalidateSensorValue();

    /** trigger value flush; does nothing by default */
    public void flushRemainingValues() { }

    /**
     * DataControllers has received a new value. This method will filter out incoming events and forward them to the
     * subclass
     *
     * @param a_receivedValue   Object which holds the data to be processed.
     * @param a_sensorType      {@link com.dradatro.android.sensor.Sensor.SourceType} of the sensor. To determine the
     *                          type the controller uses.
     * @param a_sensorCategory1 {@link com.dradatro.android.sensor.Sensor.SourceCategory} of the sensor
     */
    public synchronized void onSensorValueReceived(T a_receivedValue, Sensor.SourceType a_sensorType, Sensor.SourceCategory a_sensorCategory1) {
        // SensorEvent has not been set or holds no data
        if (a_receivedValue == null || (!a_receivedValue.isBulkEvent() && a_receivedValue.getSensorData() == null) || (a_receivedValue.isBulkEvent() && a_receivedValue.getBulkSensorData() == null)) {
            // Dropped: a null event, a single event without data, or a bulk event without a list.
            return;
        } else if (currentSource == null || (a_sensorType != currentSource && a_sensorType.getCode() > currentSource.getCode())) {

            // Reached when no source is set, or when a different source has a higher code than the
            // current one. The sensor is announced and its value dropped. A lower or equal code is
            // processed as normal.
            EventManager.getInstance().fire(new SensorAvailableEvent(a_sensorType, a_sensorCategory1));
            LogFacade.info("acmesport", "new " + a_sensorCategory1 + " sensor available: " + a_sensorType);
            return;
        }

        // check if the value should be processed
        boolean toProcess = false;

        if (!a_receivedValue.isBulkEvent()) {
            // Only strictly newer timestamps pass; a value with the same timestamp as the last
            // delivered one counts as a duplicate.
            toProcess = a_receivedValue.getSensorData().getTimestamp() > timestampOfLastDeliveredValue;
        } else {

            // Sorted in place by F's natural ordering, so the kept samples stay in time order.
            List<F> bulkData = a_receivedValue.getBulkSensorData();
            List<F> samplesToProcess = new ArrayList<F>();

            // sort values by timestamp
            Collections.sort(bulkData);

            // process data
            for (F event : bulkData) {
                if (event.getTimestamp() > timestampOfLastDeliveredValue) {
                    samplesToProcess.add(event);
                }
            }

            // A bulk event with only old samples is dropped; otherwise it carries only the newer
            // samples on.
            if (samplesToProcess.isEmpty()) {
                return;
            } else {
                // replace the bulk-value with only the samples which will be processed
                a_receivedValue.setBulkSensorData(samplesToProcess);
            }

            toProcess = true;
        }

        if (toProcess) {
            long timestamp = onSensorValueReceivedInternally(a_receivedValue, a_sensorType, a_sensorCategory1);

            // A return of -1 or less leaves the duplicate barrier where it was.
            timestampOfLastDeliveredValue = timestamp > -1L ? timestamp : timestampOfLastDeliveredValue;
        }
    }

    /**
     * Subclass specific processing of sensor data which passed the checks of
     * {@link #onSensorValueReceived(SensorEvent, Sensor.SourceType, Sensor.SourceCategory)}.
     *
     * @param receivedValue new value object
     * @param sensorType    Type of sensor which sends the data. ({@link com.dradatro.android.sensor.Sensor.SourceType}
     *                      )
     * @param sourceCategory Category of the sensor which sends the data
     * @return timestamp of delivered value; -1 or less keeps the previous timestamp
     */
    protected abstract long onSensorValueReceivedInternally(T receivedValue, Sensor.SourceType sensorType, Sensor.SourceCategory sourceCategory);

    /**
     * @param observable The model that has changed
     * @param initiators The objects that started the change
     */
    @Override
    public void onPropertyChanged(IObservable<?> observable, Collection<Object> initiators) {
        // Only Sensor observables may be observed; anything else throws ClassCastException. The
        // cast of the value to T is unchecked.
        Sensor<?> sensorObservable = (Sensor<?>) observable;

        // call sensor data controller
        onSensorValueReceived((T) sensorObservable.get(), sensorObservable.getSourceType(), sensorObservable.getSourceCategory());
    }

    public Sensor.SourceType getCurrentSource() {
        return currentSource;
    }

    /**
     * Function for updating the current source. Synchronized for concurrency issues.
     *
     * @param a_source      Source to set to the current source variable
     * @param a_ignoreOlder Sensor timeout to use
     */
    public synchronized void setNewSource(Sensor.SourceType a_source, Integer a_ignoreOlder) {
        // a_ignoreOlder is unboxed, so null throws NullPointerException.
        this.currentSource = a_source;
        this.sensorTimeout = a_ignoreOlder;
    }

    /**
     * reset timestampOfLastDeliveredValue and current sensor filter. Called on session start, pause and completion.
     */
    public synchronized void resetSensorController() {
        for (Filter<F> filter : filterList) {
            // Filters read the session flags, so callers must set the flags before calling this.
            filter.resetFilter(isSessionRunning, isSessionPaused);
        }
        // With 0, the next value with any positive timestamp gets through.
        this.timestampOfLastDeliveredValue = 0;
    }

    public Sensor.SourceCategory getSourceCategory() {
        return sourceCategory;
    }

    /**
     * Sets the current quality of the sensor to unknown
     */
    public void setSensorTimeout(Sensor<?> sensor) {
        // Only the given sensor's current quality changes. sensorTimeout is untouched and no
        // status listener is notified.
        sensor.getSensorQuality().setCurrentQuality(Sensor.SensorQuality.SourceQuality.UNKNOWN);
    }

    /**
     * check isCurrentSensorTimedOut
     *
     * @return true if current sensor is timed out false otherwise
     */
    public synchronized boolean isCurrentSensorTimedOut(Long referenceTimestamp) {
        LogFacade.warn("timeout", "timestampOfLastDelivery: " + timestampOfLastDeliveredValue + " reference value: " + referenceTimestamp + " sensor timeout: " + sensorTimeout);
        // Example: reference 1000 and timeout 300 mean timed out if the last delivery was before
        // 700. A null reference throws NullPointerException on unboxing.
        return (timestampOfLastDeliveredValue < referenceTimestamp - sensorTimeout);
    }

    /**
     * Resets the controller and invalidates the current sensor value
     */
    public synchronized void invalidSensors() {
        // Java monitors are reentrant, so the nested synchronized call does not block.
        resetSensorController();

        // invalid current sensor value
        invalidateSensorValue();
    }

    /**
     * Returns the timestamp of the last value that was delivered by this sensor.
     *
     * @return timestamp of the last delivered value, or 0 if no value was delivered.
     */
    public synchronized long getTimestampOfLastDeliveredValue() {
        return timestampOfLastDeliveredValue;
    }

    /**
     * executed when SessionStartedEvent is handled
     *
     * @param event original event that called this method
     */
    public synchronized void onSessionStarted(SessionStartedEvent event) {
        isSessionRunning = true;
        isSessionPaused = false;
        this.sportTypeId = event.getSportTypeId();

        // Filters are configured for the sport type before the reset, so the reset acts on the new
        // configuration.
        for (Filter<F> filter : filterList) {
            filter.configureFilter(sportTypeId);
        }
        resetSensorController();
    }

    /**
     * executed when SessionResumedEvent is handled
     *
     * @param event original event that called this method
     */
    public synchronized void onSessionResumed(SessionResumedEvent event) {
        // There is no reset on resume; the barrier cleared at pause stays at 0 until a value is
        // delivered.
        isSessionPaused = false;
        LogFacade.debug("acmesport", "SensorController:onSessionResumed");
    }

    /**
     * executed when SessionPausedEvent is handled
     *
     * @param event original event that called this method
     */
    public synchronized void onSessionPaused(SessionPausedEvent event) {
        // The pause flag is set before the reset so the filters see the pause.
        isSessionPaused = true;
        resetSensorController();
        LogFacade.debug("acmesport", "SensorController:onSessionPaused");
    }

    /**
     * executed when SessionCompletedEvent is handled
     *
     * @param event original event that called this method
     */
    public synchronized void onSessionCompleted(SessionCompletedEvent event) {
        // The running flag is cleared before the reset so the filters see the session end.
        isSessionRunning = false;
        resetSensorController();
    }

    public int getSportTypeId() {
        return sportTypeId;
    }

    public String toString() {
        return this.getClass().getSimpleName();
    }
}
