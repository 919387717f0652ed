package com.dradatro.android.events.sensor;

import com.dradatro.android.common.util.events.BaseEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.Sensor.SensorQuality.SourceQuality;

/**
 * The quality of a sensor category changed from oldQuality to quality.
 */
public class SensorStatusEvent extends BaseEvent {
    private final Sensor.SourceCategory sensorCategory;
    private final SourceQuality quality;
    private final float qualityNumeric;
    private final SourceQuality oldQuality;

    public SensorStatusEvent(Sensor.SourceCategory sensorCategory, SourceQuality quality, float qualityNumeric, SourceQuality oldQuality) {
        super(3);
        this.sensorCategory = sensorCategory;
        this.quality = quality;
        this.qualityNumeric = qualityNumeric;
        this.oldQuality = oldQuality;
    }

    public Sensor.SourceCategory getSensorCategory() {
        return sensorCategory;
    }

    public SourceQuality getQuality() {
        return quality;
    }

    public float getQualityNumeric() {
        return qualityNumeric;
    }

    public SourceQuality getOldQuality() {
        return oldQuality;
    }

    /** the sensor gave values (a quality better than invalid) before this change */
    public boolean wasSensorPrevouislyAvailable() {
        return oldQuality != null && oldQuality.getCode() < SourceQuality.INVALID.getCode();
    }

    /** the sensor gives no values any more */
    public boolean isSensorLost() {
        return quality == null || quality.getCode() >= SourceQuality.INVALID.getCode();
    }
}
