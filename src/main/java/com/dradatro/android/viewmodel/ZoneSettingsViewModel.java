/*
 * Keeps the user's ascending zone bounds, one fewer than the zones, while subclasses supply the
 * defaults and how bounds are stored through load and save. The constructor takes the list from
 * load, or a copy of the defaults when there is no context or load reports false.
 */
package com.dradatro.android.viewmodel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's zone bounds (heart rate or cadence), ascending; n bounds make n + 1 zones. Until
 * stored bounds are loaded, the defaults apply.
 */
public abstract class ZoneSettingsViewModel {
    protected List<Integer> zoneBounds;
    protected final int zoneCount;

    public ZoneSettingsViewModel(Context context, int zoneCount) {
        this.zoneCount = zoneCount;
        // load and getDefaultZones run from this constructor, before a subclass's own field
        // initializers, so they can't rely on them; a load that returns true must set zoneBounds
        // itself, or it stays null.
        if (context == null || !load(context)) {
            this.zoneBounds = new ArrayList<>(getDefaultZones());
        }
    }

    public List<Integer> getZoneBounds() {
        return zoneBounds;
    }

    public void setZoneBounds(List<Integer> zoneBounds) {
        this.zoneBounds = new ArrayList<>(zoneBounds);
    }

    public int getZoneBound(int index) {
        return zoneBounds.get(index);
    }

    public void setZoneBound(int index, int value) {
        zoneBounds.set(index, value);
    }

    public void resetZoneToDefaultZones() {
        this.zoneBounds = new ArrayList<>(getDefaultZones());
    }

    public abstract void save(Context context);

    public abstract boolean load(Context context);

    protected abstract List<Integer> getDefaultZones();
}
