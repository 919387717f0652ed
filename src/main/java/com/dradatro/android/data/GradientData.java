package com.dradatro.android.data;

/**
 * The three gradient zones of a session or route. Slopes (degrees) below GRADIENT_ZONE_12 are
 * downhill, from GRADIENT_ZONE_23 on uphill, between them flat.
 */
public class GradientData {
    public static final float GRADIENT_ZONE_12 = -1.0f;
    public static final float GRADIENT_ZONE_23 = 1.0f;

    private final GradientZoneData downwardZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_DOWN, -90f, GRADIENT_ZONE_12);
    private final GradientZoneData flatZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_FLAT, GRADIENT_ZONE_12, GRADIENT_ZONE_23);
    private final GradientZoneData upwardZone = new GradientZoneData(GradientZoneData.GradientZone.TYPE_UP, GRADIENT_ZONE_23, 90f);

    public GradientZoneData getDownwardZone() {
        return downwardZone;
    }

    public GradientZoneData getFlatZone() {
        return flatZone;
    }

    public GradientZoneData getUpwardZone() {
        return upwardZone;
    }
}
