package com.dradatro.android.events.bolt;

import com.google.android.gms.maps.model.LatLng;

/**
 * The latest position of the session and its accuracy in meters.
 */
public class LocationChangedEvent {
    public final LatLng newLatLng;
    public final float accuracy;

    public LocationChangedEvent(LatLng newLatLng, float accuracy) {
        this.newLatLng = newLatLng;
        this.accuracy = accuracy;
    }
}
