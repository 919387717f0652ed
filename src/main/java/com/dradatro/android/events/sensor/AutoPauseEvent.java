/*
 * Wraps auto-pause data as a sensor event tagged with the AUTOPAUSE source and SPECIAL category,
 * passing 3 and true to SensorEvent.
 */
package com.dradatro.android.events.sensor;

import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.sensor.Sensor;

public class AutoPauseEvent extends SensorEvent<AutoPauseData> {
    public AutoPauseEvent(AutoPauseData data) {
        super(Sensor.SourceType.AUTOPAUSE, Sensor.SourceCategory.SPECIAL, data, 3, true);
    }
}
