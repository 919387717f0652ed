/*
 * Maps each event to the name of the handler method it is delivered to. Several events come in
 * pairs of a request and its completion, such as START_SESSION and SESSION_STARTED. The compiler
 * doesn't check these strings, so renaming a handler method needs the matching string changed here
 * as well.
 */
package com.dradatro.android.events;

/**
 * Names of the handler methods that events are delivered to (by reflection).
 */
public enum EventMethod {
    START_SESSION("onStartSession"),
    SESSION_STARTED("onSessionStarted"),
    PAUSE_SESSION("onPauseSession"),
    SESSION_PAUSED("onSessionPaused"),
    RESUME_SESSION("onResumeSession"),
    SESSION_RESUMED("onSessionResumed"),
    STOP_SESSION("onStopSession"),
    SESSION_COMPLETED("onSessionCompleted"),
    SESSION_TIME_CHANGED("onSessionTimeChanged"),
    SENSOR_VALUE_RECEIVED("onSensorValueReceived"),
    SENSOR_STATUS_CHANGED("onSensorStatusChanged"),
    SENSOR_AVAILABLE("onSensorAvailable"),
    SENSOR_CONFIGURATION_CHANGED("onSensorConfigurationChanged"),
    RECEIVE_REMAINING_SENSOR_VALUES("onReceiveRemainingSensorValues"),
    REMAINING_SENSOR_VALUES_RECEIVED("onRemainingSensorValuesReceived"),
    ADD_GEOTAGGED_PHOTO("onAddGeoTaggedPhoto"),
    PLAY_PLAYLIST("onPlayPlaylist"),
    POWER_SONG("onPowerSong"),
    HEART_RATE_CONNECTION_CHANGED("onHeartRateConnectionChanged"),
    CADENCE_CONNECTION_CHANGED("onCadenceConnectionChanged");

    /**
     * Kept apart from the constant's own identifier: START_SESSION.name() gives "START_SESSION",
     * while getName() gives "onStartSession".
     */
    private final String name;

    EventMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
