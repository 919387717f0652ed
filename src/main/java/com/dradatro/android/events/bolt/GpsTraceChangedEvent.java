package com.dradatro.android.events.bolt;

/**
 * The current session's gps trace changed (a point was added or the trace was restored).
 */
public class GpsTraceChangedEvent {
}
