package com.dradatro.android.data;

import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.viewmodel.ZoneSettingsViewModel;

/**
 * Time and distance spent in each cadence zone, and the highest cadence seen.
 */
public class CadenceZoneStatistics extends ZoneStatistics {
    private boolean hasLastSample;
    private int lastCadence;
    private int lastDuration;
    private int maxCadence;

    public CadenceZoneStatistics(ZoneSettingsViewModel zoneSettings) {
        super(zoneSettings.getZoneBounds().size());
        updateZones(zoneSettings);
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    /**
     * Adds the time and distance since the previous sample to the zone of the previous sample.
     */
    public void addBikeData(BikeDataNew data) {
        if (data == null) {
            return;
        }
        maxCadence = Math.max(maxCadence, data.getCadence());
        if (hasLastSample) {
            // a bike sample's distance is the distance covered since the previous one
            HeartRateZoneStatistics.addToZone(getZoneFromValue(lastCadence), data.getDuration() - lastDuration, (int) data.getDistance());
        }
        hasLastSample = true;
        lastCadence = data.getCadence();
        lastDuration = data.getDuration();
    }

    public void autoCorrectSessionTime(int duration, int distance) {
        if (hasLastSample) {
            HeartRateZoneStatistics.addToZone(getZoneFromValue(lastCadence), duration - lastDuration, 0);
            lastDuration = duration;
        }
        setOverallDuration(duration);
        setOverallDistance(distance);
    }
}
