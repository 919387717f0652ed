/*
 * Event filter that passes processed sensor events whose importance flag equals the one given at
 * construction.
 */
package com.dradatro.android.events.filter;

import com.dradatro.android.common.util.events.filter.EventFilter;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;

/**
 * Passes the sensor values whose importance flag matches the one given.
 */
public class ImportantValueFilter implements EventFilter<ProcessedSensorEvent> {
    private final boolean important;

    public ImportantValueFilter(boolean important) {
        this.important = important;
    }

    @Override
    public boolean isRelevantEvent(ProcessedSensorEvent event) {
        // A null event never passes. For example, a filter built with true rejects an event whose
        // isImportant() is false.
        return event != null && event.isImportant() == this.important;
    }

    @Override
    public boolean isOneTimeEvent() {
        return false;
    }
}
