package com.dradatro.android.data;

import at.dradatro.server.comm.resources.data.sportsession.part.Zone;

import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.viewmodel.ZoneSettingsViewModel;

/**
 * Time and distance spent in each heart-rate zone. The zones follow the bounds of the heart-rate
 * zone settings: below the first bound is TooLow, above the last TooHigh.
 */
public class HeartRateZoneStatistics extends ZoneStatistics {

    public enum HrZone {
        Invalid(-1), TooLow(0), Easy(1), FatBurning(2), Aerobic(3), Anaerobic(4), RedLine(5), TooHigh(6);

        private final int code;

        HrZone(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static HrZone getZone(int code) {
            for (HrZone zone : values()) {
                if (zone.code == code) {
                    return zone;
                }
            }
            return Invalid;
        }
    }

    private int lastHeartRate;
    private int lastDuration;
    private float lastDistance;

    public HeartRateZoneStatistics(ZoneSettingsViewModel zoneSettings) {
        super(zoneSettings.getZoneBounds().size());
        updateZones(zoneSettings);
    }

    /**
     * The zone of a heart rate; Invalid without a reading (0 or less) or without zones.
     */
    public HrZone getHeartRateZone(int heartRate) {
        if (heartRate <= 0) {
            return HrZone.Invalid;
        }
        Zone zone = getZoneFromValue(heartRate);
        return zone == null ? HrZone.Invalid : HrZone.getZone(zones.indexOf(zone));
    }

    /**
     * Adds the time and distance since the previous sample to the zone of the previous sample.
     */
    public void addHeartRateData(HeartRateDataNew data) {
        if (data == null) {
            return;
        }
        if (lastHeartRate > 0) {
            addToZone(getZoneFromValue(lastHeartRate), data.getDuration() - lastDuration, (int) (data.getDistance() - lastDistance));
        }
        lastHeartRate = data.getHeartRate();
        lastDuration = data.getDuration();
        lastDistance = data.getDistance();
    }

    /**
     * At the end of a session the last sample's zone gets the time and distance up to the end.
     */
    public void autoCorrectSessionTime(int duration, int distance) {
        if (lastHeartRate > 0) {
            addToZone(getZoneFromValue(lastHeartRate), duration - lastDuration, (int) (distance - lastDistance));
            lastDuration = duration;
            lastDistance = distance;
        }
        setOverallDuration(duration);
        setOverallDistance(distance);
    }

    static void addToZone(Zone zone, int duration, int distance) {
        if (zone == null) {
            return;
        }
        zone.setDuration(zone.getDuration() + Math.max(0, duration));
        zone.setDistance(zone.getDistance() + Math.max(0, distance));
    }
}
