package com.dradatro.android.sensor;

import com.dradatro.android.events.sensor.SensorEvent;

import gueei.binding.Observable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-class for all kinds of sensors
 *
 * @param <T> The type of {@link SensorEvent} the extending class uses as parameter
 */
public abstract class Sensor<T extends com.dradatro.android.events.sensor.SensorEvent> extends Observable<T> {

    /**
     * Enum which contains all types of sensors which can be used
     */
    public enum SourceCategory {
        NOT_SET,
        LOCATION,
        SPEED,
        ALTITUDE,
        HEART_RATE,
        WEATHER,
        SPECIAL,
        LIFE_FITNESS, CADENCE
    }

    /**
     * Specific type of a sensor
     */
    public enum SourceType {
        /**
         * Codes repeat between types. SensorController compares a sensor's code with the code of
         * its current source: a different type with a higher code is announced instead of
         * delivered. For example, LOCATION_GPS 2 is higher than LOCATION_NETWORK 1.
         */
        NOT_SET(-1),
        LOCATION_GPS(2),
        LOCATION_NETWORK(1),

        SPEED_GPS(0),
        SPEED_CALCULATED(1),

        ALTITUDE_GPS(0),
        ALTITUDE_ONLINE(10),
        ALTITUDE_CANYON20(11),

        GOOGLE_WEATHER_ONLINE(1),

        HEART_RATE_BLUETOOTH_POLAR(1),
        HEART_RATE_BLUETOOTH_ZEPHYR(2),
        HEART_RATE_HEADSET(3),
        HEART_RATE_ANTPLUS(4),
        /**
         * Bluetooth Smart = BLE
         */
        HEART_RATE_BLE(5),

        // Auto Pause sensors
        AUTOPAUSE(0),

        WUNDERGROUND_WEATHER_ONLINE(2),

        SPEED_SENSOR(2),

        HEARTRATE_LIFE_FITNESS(5), SPEED_CADENCE_SENSOR(12);


        private static final Map<Integer, SourceType> lookup = new HashMap<Integer, Sensor.SourceType>();

        static {
            for (SourceType s : EnumSet.allOf(SourceType.class)) {
                lookup.put(s.getCode(), s);
            }
        }

        private int code;

        private SourceType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

    }

    /**
     * Helper class for a sensor which holds information about the quality of a sensor: <br>
     * <ul>
     * <li>currentQuality: The current quality level</li>
     * <li>quality: The quality of the received value</li>
     * </ul>
     */
    public static class SensorQuality {

        /**
         * Enum for all quality levels which can be used
         */
        public enum SourceQuality {
            /**
             * A lower code means better quality; INVALID and UNKNOWN share 5.
             */
            EXCELLENT(1), GOOD(2), MODERATE(3), POOR(4), INVALID(5), // No value could be received
            UNKNOWN(5); // Default Value: No values could be received (yet)

            private static final Map<Integer, SourceQuality> lookup = new HashMap<Integer, SourceQuality>();

            static {
                for (SourceQuality s : EnumSet.allOf(SourceQuality.class)) {
                    lookup.put(s.getCode(), s);
                }
            }

            private int code;

            private SourceQuality(int code) {
                this.code = code;
            }

            /**
             * UNKNOWN is put after INVALID, so get(5) returns UNKNOWN. A code with no constant
             * returns null.
             */
            public static SourceQuality get(int code) {
                return lookup.get(code);
            }

            public final int getCode() {
                return code;
            }

        }

        private SourceQuality currentQuality;

        private SourceQuality quality;

        private float currentQualityNumeric;

        private boolean transitionDetection;

        /**
         * Starts with both values UNKNOWN, so isInitialValue is true.
         */
        public SensorQuality() {
            this(SourceQuality.UNKNOWN, SourceQuality.UNKNOWN);
        }

        public SensorQuality(SourceQuality a_currentQuality, SourceQuality a_quality) {
            this.currentQuality = a_currentQuality;
            this.quality = a_quality;

            // per default: no transition detection
            this.transitionDetection = false;
            // -1 marks that no numeric quality was given.
            currentQualityNumeric = -1f;
        }

        public SensorQuality(SourceQuality currentQuality, SourceQuality quality, float currentQualityNumeric) {
            this(currentQuality, quality);
            this.currentQualityNumeric = currentQualityNumeric;
        }

        public SourceQuality getCurrentQuality() {
            return currentQuality;
        }

        public void setCurrentQuality(SourceQuality currentQuality) {
            this.currentQuality = currentQuality;
        }

        public SourceQuality getQuality() {
            return quality;
        }

        public void setQuality(SourceQuality a_quality) {
            this.quality = a_quality;
        }

        public float getCurrentQualityNumeric() {
            return currentQualityNumeric;
        }

        public void setCurrentQualityNumeric(float currentQualityNumeric) {
            this.currentQualityNumeric = currentQualityNumeric;
        }

        /**
         * @return Checks if the current quality differs from the quality
         */
        public boolean hasQualityChanged() {
            // Compares constants, not codes, so INVALID against UNKNOWN counts as a change even
            // though both are 5.
            return !quality.equals(currentQuality);
        }

        /**
         * A lower code is better: a current GOOD (2) against POOR (4) is an improvement. Equal
         * codes, including INVALID and UNKNOWN, are not.
         */
        public boolean hasQualityImproved() {
            return currentQuality.code < quality.getCode();
        }

        public boolean isTransitionDetection() {
            return transitionDetection;
        }

        public synchronized void setTransitionDetection(boolean transitionDetection) {
            this.transitionDetection = transitionDetection;
        }

        /**
         * @return <code>True</code> <b>only</b> if the quality is still {@link SourceQuality#UNKNOWN}. <code>
         *         False</code> otherwise.
         */
        public boolean isInitialValue() {
            return quality.equals(SourceQuality.UNKNOWN);
        }
    }

    /**
     * Time of connection of this sensor
     */
    public enum SensorConnectMoment {
        /** Connects after the app start */
        APPLICATION_START,
        /** Connects on configuration */
        CONFIGURATION,
        /** Connects on the initial position */
        INITIAL_POSITION,
        /** Connects on session start */
        SESSION_START,
        /** Connects on the first position of the session */
        SESSION_START_FIRST_POSITION
    }

    /** The signal strength or quality for this sensor. */
    protected SensorQuality sensorQuality;

    /** The class which is interested in status updates of a sensor */
    protected SensorStatusListener sensorStatusListener;

    protected SourceCategory sourceCategory;

    protected SourceType sourceType;

    /**
     * volatile so isConnected sees writes from other threads without locking.
     */
    protected volatile boolean connected;

    protected SensorConnectMoment sensorConnectMoment;

    public Sensor(SourceCategory a_sensorCategory, SourceType a_sensorType, SensorConnectMoment a_connectMoment, Class<T> a_valueTyp) {
        super(a_valueTyp);

        this.sourceCategory = a_sensorCategory;
        this.sourceType = a_sensorType;
        this.sensorConnectMoment = a_connectMoment;
        // Starts INVALID, not UNKNOWN, so isInitialValue is false for a new sensor.
        this.sensorQuality = new SensorQuality(SensorQuality.SourceQuality.INVALID, SensorQuality.SourceQuality.INVALID);
    }

    public abstract int getAutomaticReconnectInterval();

    public abstract List<Integer> getReconnectIntervals();

    public abstract void connect();

    public void registerSensorStatusListener(SensorStatusListener a_listener) {
        // Holds one listener: registering again replaces it, and null stops notification because
        // updateSensorStatus checks for null.
        this.sensorStatusListener = a_listener;
    }

    public abstract void disconnect();

    /**
     * Release all resources. After this call no resources should be used or kept (listeners, objects...).
     */
    public void destroy() {

    }

    /**
     * Autoconnect method for sensors. if a sensor is stateful it should override this method and do the delayed connect
     * / disconnect logic
     */
    public void autoConnect() {
        // The default connects at once, with no delay.
        this.connect();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public abstract int getUpdateInterval();

    public abstract int getTimeout();

    public abstract boolean observeSensorStatus();

    public boolean isConnected() {
        return connected;
    }

    /**
     * Updates the current quality and notifies the status listener if the quality has changed.
     *
     * @param quality the quality of the sensor connection
     */
    protected void updateSensorStatus(SensorQuality.SourceQuality quality, float sourceQualityNumeric) {
        // Only the current value changes and the stored quality stays. The listener is therefore
        // called on every update while the two differ, and on none while they match.
        sensorQuality.setCurrentQuality(quality);
        sensorQuality.setCurrentQualityNumeric(sourceQualityNumeric);

        if (sensorQuality.hasQualityChanged() && sensorStatusListener != null) {
            sensorStatusListener.updateSensorStatus(this);
        }
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public SourceCategory getSourceCategory() {
        return sourceCategory;
    }

    public SensorConnectMoment getSensorConnectMoment() {
        return sensorConnectMoment;
    }

    public boolean disconnectIfMoreImportantIsAvailable() {
        return true;
    }

    public SensorQuality getSensorQuality() {
        return sensorQuality;
    }

    /**
     * timer based sensors may be interested in timeout events, to reset the sensor quality
     */
    public void timeoutDetected() {
        // Setting both to INVALID leaves no pending change, so the next update with another
        // quality notifies the listener.
        this.sensorQuality.setQuality(SensorQuality.SourceQuality.INVALID);
        this.sensorQuality.setCurrentQuality(SensorQuality.SourceQuality.INVALID);
    }

    /**
     * Resets the sensor; does nothing by default
     */
    public void reset() {

    }

    public boolean isExclusiveInSensorCategory() {
        return false;
    }

    /**
     * @return whether {@link #flush()} can be used
     */
    public boolean isFlushable() {
        return false;
    }

    /**
     * Returns null by default, matching isFlushable false; check isFlushable before using the
     * result.
     */
    public Runnable flush() {
        return null;
    }

    public boolean flushOnFirstLocation() {
        return false;
    }

    public boolean isLocationDependent() {
        return false;
    }

}
