/*
 * Gates speed and distance updates so that only one sensor source feeds the session. Source type 1
 * accepts the speed-cadence sensor, 2 accepts GPS, and any other value makes both setters ignore
 * every update. Distance deltas add up into a running total, and each accepted speed sample stores
 * the total as it stands, so deltas must arrive before the sample that should include them.
 */
package com.dradatro.android.goals;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.sensor.Sensor;

public final class DataSourceManager {
    protected int sourceType;
    private SpeedData speedData;
    private float totalDistance;

    public DataSourceManager() {
        // Starts on GPS, with an empty speed sample and zero distance.
        this.sourceType = 2;
        this.speedData = new SpeedData();
        this.totalDistance = 0.0F;
    }

    public final void setSpeedData(Sensor.SourceType sensor, long timestamp, long absolutTimestamp, float speed) {
        if (sensor == Sensor.SourceType.SPEED_CADENCE_SENSOR && this.sourceType == 1 || sensor == Sensor.SourceType.SPEED_GPS && this.sourceType == 2) {
            // The sample takes the total's current value, so later deltas don't change a sample
            // already stored.
            this.speedData = new SpeedData(absolutTimestamp, timestamp, speed, this.totalDistance, sensor);
            LogFacade.info("DataSourceManager", "setSpeedData, distance = " + this.totalDistance);
            LogFacade.info("DataSourceManager", "setSpeedData, timestamp: " + absolutTimestamp);
        }
    }

    public final SpeedData getSpeedData() {
        return this.speedData;
    }

    public final void setSourceType(int pSourceType) {
        this.sourceType = pSourceType;
    }

    public final int getSourceType() {
        return this.sourceType;
    }

    public final void addDistanceDelta(Sensor.SourceType sensor, float deltaDistance) {
        if (sensor == Sensor.SourceType.SPEED_CADENCE_SENSOR && this.sourceType == 1 || sensor == Sensor.SourceType.SPEED_GPS && this.sourceType == 2) {
            this.totalDistance += deltaDistance;
            LogFacade.info("DataSourceManager", "setDistanceDelta, distanceDelta = " + deltaDistance);
            LogFacade.info("DataSourceManager", "setDistanceDelta, timestamp: " + System.currentTimeMillis());
        }
    }

    public final float getTotalDistance() {
        return this.totalDistance;
    }
}
