/*
 * Carries one auto-pause sample with the AUTOPAUSE source type, set in the constructor. The flag
 * can change later but the speed cannot, and clone returns a typed field-by-field copy.
 */
package com.dradatro.android.data;

import com.dradatro.android.sensor.Sensor;

/**
 * A speed sample for auto pause, and whether auto pause holds (the user stands still).
 */
public class AutoPauseData extends SensorData implements Cloneable {
    private boolean autoPause;
    private float speed;

    public AutoPauseData(long timestamp, long sensorTimestamp, boolean autoPause, float speed) {
        super(timestamp, Sensor.SourceType.AUTOPAUSE);
        // sensorTimestamp is an inherited field assigned here, since the super constructor does
        // not take it.
        this.sensorTimestamp = sensorTimestamp;
        this.autoPause = autoPause;
        this.speed = speed;
    }

    public boolean isAutoPause() {
        return autoPause;
    }

    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public AutoPauseData clone() {
        try {
            // The cast is safe because super.clone copies the runtime class.
            return (AutoPauseData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
