package com.dradatro.android.events.heartrate;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.data.HeartRateZoneChangedData;

/**
 * The heart rate stayed in a new zone long enough to be told (voice feedback).
 */
public class HeartRateZoneChangedEvent extends BaseEvent {
    private final HeartRateZoneChangedData data;

    public HeartRateZoneChangedEvent(HeartRateZoneChangedData data) {
        super(1);
        this.data = data;
    }

    public HeartRateZoneChangedData getData() {
        return data;
    }
}
