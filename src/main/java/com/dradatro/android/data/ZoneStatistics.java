/*
 * Holds a list of Zone ranges plus an overall distance and duration. getZoneFromValue classifies a
 * value into the zone whose half-open range [min, max) contains it. updateZones derives the ranges
 * from the bounds in a ZoneSettingsViewModel: n bounds give n+1 zones, with an open-ended zone
 * below the first bound and another above the last. hasValidValues reports whether any zone has
 * recorded a duration.
 */
package com.dradatro.android.data;

import android.support.annotation.IntRange;

import at.dradatro.server.comm.resources.data.sportsession.part.Zone;

import com.dradatro.android.viewmodel.ZoneSettingsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for zones. Also contains code to calculate the zone for a specific value.
 */
public class ZoneStatistics {

    protected List<Zone> zones = null;
    protected int overallDistance = 0;
    protected int overallDuration = 0;

    public ZoneStatistics(int maxHrValue) {
        // maxHrValue + 2 only sets the initial capacity. The list starts empty, so getZone returns
        // null until zones are added.
        zones = new ArrayList<at.dradatro.server.comm.resources.data.sportsession.part.Zone>(maxHrValue + 2);
    }

    public ZoneStatistics(List<Zone> zones) {
        this.zones = zones;
    }

    public int getZoneSize() {
        return zones.size();
    }

    public List<Zone> getZones() {
        return zones;
    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public Zone getZone(@IntRange(from = 0) int position) {
        if (position < 0 || position >= zones.size()) {
            return null;
        } else {
            return zones.get(position);
        }
    }

    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    /**
     * Creates a zone with zero distance, duration and bounds; updateZones uses it when rebuilding
     * the list.
     */
    protected Zone initZone(String name) {
        Zone zone = new Zone();
        zone.setDistance(0);
        zone.setDuration(0);
        zone.setMax(0f);
        zone.setMin(0f);
        zone.setName(name);
        return zone;
    }

    public void setOverallDistance(int overallDistance) {
        this.overallDistance = overallDistance;
    }

    public void setOverallDuration(int overallDuration) {
        this.overallDuration = overallDuration;
    }

    public int getDistance() {
        return overallDistance;
    }

    public long getOverallDuration() {
        return overallDuration;
    }

    /**
     * Linear scan that returns the first zone with min <= value < max. A value equal to one zone's
     * max falls into the next zone, and a value no range matches, such as NaN or Float.MAX_VALUE
     * itself, gives null.
     */
    protected Zone getZoneFromValue(float value) {
        Zone zone;
        int size = zones.size();
        for (int i = 0; i < size; i++) {
            zone = zones.get(i);
            if (value >= zone.getMin() && value < zone.getMax()) {
                return zone;
            }
        }
        return null;
    }

    /**
     * @return true if at least one zone has a duration greater than 0, false otherwise.
     */
    public boolean hasValidValues() {
        boolean result = false;
        for (Zone zone : zones) {
            if (zone.getDuration() > 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Updates the zones according to the zone bounds in the ZoneSettingsViewModel
     *
     * @param zoneSettings the viewmodel holding the (new) zone boundaries
     */
    public void updateZones(ZoneSettingsViewModel zoneSettings) {
        int bounds = zoneSettings.getZoneBounds().size();
        List<Integer> zoneBounds = zoneSettings.getZoneBounds();
        // The list is rebuilt only when the zone count changes, and a rebuild resets all durations
        // and distances. With an unchanged count, the existing zones keep their values and only
        // their bounds move. An empty bound list makes zoneBounds.get(0) below throw.
        if (bounds + 1 != zones.size()) {
            zones.clear();
            for (int i = 0; i < bounds + 1; i++) {
                zones.add(initZone("zone" + i));
            }
        }

        // calculate min/max values of every zone
        Zone zone = zones.get(0);
        zone.setName("zoneBelow");
        zone.setMin(-3.4028235E38F); //~ -Float.MAX_VALUE
        zone.setMax(zoneBounds.get(0));

        // For example, bounds [120, 140, 160] give zoneBelow up to 120, then [120,140) and
        // [140,160), then zoneAbove from 160. The middle zones keep their existing names, which
        // are zone1 and zone2 after a rebuild.
        for (int i = 1; i < bounds; i++) {
            zone = zones.get(i);
            zone.setMin(zoneBounds.get(i - 1));
            zone.setMax(zoneBounds.get(i));
        }

        // With a single bound, the loop above does nothing and this is the zone right after
        // zoneBelow.
        zone = zones.get(zones.size() - 1);
        zone.setName("zoneAbove");
        zone.setMin(zoneBounds.get(bounds - 1));
        zone.setMax(Float.MAX_VALUE);
    }
}
