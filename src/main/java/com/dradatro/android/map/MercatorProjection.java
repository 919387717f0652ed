/*
 * Projects latitude and longitude to Web Mercator pixel coordinates for one zoom level, reading
 * per-zoom factors from precomputed tables instead of computing powers of two on each call.
 * latLngToPixel writes into a PointF supplied by the caller rather than allocating one. The class
 * holds only static tables that are never written after initialization. Each table has 31 entries,
 * so zoomLevel must be 0 to 30 or the lookup throws ArrayIndexOutOfBoundsException.
 */
package com.dradatro.android.map;

import android.graphics.PointF;

public final class MercatorProjection {

    // half the world map size in pixels (256-pixel tiles) for each zoom level
    private static final long[] pixelsPerZoom = new long[] {
        128,
        256,
        512,
        1024,
        2048,
        4096,
        8192,
        16384,
        32768,
        65536,
        131072,
        262144,
        524288,
        1048576,
        2097152,
        4194304,
        8388608,
        16777216,
        33554432,
        67108864,
        134217728,
        268435456,
        536870912,
        1073741824,
        2147483648L,
        4294967296L,
        8589934592L,
        17179869184L,
        34359738368L,
        68719476736L,
        137438953472L
    };

    // pixels per degree of longitude for each zoom level
    private static final float[] degreesToPixels = new float[] {
        256f / 360f,
        256f / 180f,
        256f / 90f,
        256f / 45f,
        256f / (360f / 16),
        256f / (360f / 32),
        256f / (360f / 64),
        256f / (360f / 128),
        256f / (360f / 256),
        256f / (360f / 512),
        256f / (360f / 1024),
        256f / (360f / 2048),
        256f / (360f / 4096),
        256f / (360f / 8192),
        256f / (360f / 16384),
        256f / (360f / 32768),
        256f / (360f / 65536),
        256f / (360f / 131072),
        256f / (360f / 262144),
        256f / (360f / 524288),
        256f / (360f / 1048576),
        256f / (360f / 2097152),
        256f / (360f / 4194304),
        256f / (360f / 8388608),
        256f / (360f / 16777216),
        256f / (360f / 33554432),
        256f / (360f / 67108864),
        256f / (360f / 134217728),
        256f / (360f / 268435456),
        256f / (360f / 536870912),
        256f / (360f / 1073741824)
    };

    // negative half map size divided by PI for each zoom level
    private static final float[] pixelOrigins = new float[] {
        -40.743664F,
        -81.48733F,
        -162.97466F,
        -325.9493F,
        -651.8986F,
        -1303.7972F,
        -2607.5945F,
        -5215.189F,
        -10430.378F,
        -20860.756F,
        -41721.51F,
        -83443.02F,
        -166886.05F,
        -333772.1F,
        -667544.2F,
        -1.3350884E06F,
        -2.6701768E06F,
        -5.3403535E06F,
        -1.0680707E07F,
        -2.1361414E07F,
        -4.2722828E07F,
        -8.5445656E07F,
        -1.7089131E08F,
        -3.4178262E08F,
        -6.8356525E08F,
        -1.3671305E09F,
        -2.734261E09F,
        -5.468522E09F,
        -1.0937044E10F,
        -2.1874088E10F,
        -4.3748176E10F,
    };

    // half of pixelOrigins, the factor of the logarithm in the latitude projection
    private static final float[] halfPixelOrigins = new float[] {
            pixelOrigins[0] / 2,
            pixelOrigins[1] / 2,
            pixelOrigins[2] / 2,
            pixelOrigins[3] / 2,
            pixelOrigins[4] / 2,
            pixelOrigins[5] / 2,
            pixelOrigins[6] / 2,
            pixelOrigins[7] / 2,
            pixelOrigins[8] / 2,
            pixelOrigins[9] / 2,
            pixelOrigins[10] / 2,
            pixelOrigins[11] / 2,
            pixelOrigins[12] / 2,
            pixelOrigins[13] / 2,
            pixelOrigins[14] / 2,
            pixelOrigins[15] / 2,
            pixelOrigins[16] / 2,
            pixelOrigins[17] / 2,
            pixelOrigins[18] / 2,
            pixelOrigins[19] / 2,
            pixelOrigins[20] / 2,
            pixelOrigins[21] / 2,
            pixelOrigins[22] / 2,
            pixelOrigins[23] / 2,
            pixelOrigins[24] / 2,
            pixelOrigins[25] / 2,
            pixelOrigins[26] / 2,
            pixelOrigins[27] / 2,
            pixelOrigins[28] / 2,
            pixelOrigins[29] / 2,
            pixelOrigins[30] / 2,
    };

    /**
     * Converts a given LatLng to a Pixel coordinate on a certain zoom level
     */

    public static void latLngToPixel(float latitude, float longitude, int zoomLevel, PointF out) {
        // The result puts longitude -180 at x 0 and the equator at y mapSize, so adding mapSize
        // moves the origin from the map centre to the top-left corner of a world map that is
        // 2·mapSize pixels wide.
        long mapSize = pixelsPerZoom[zoomLevel];

        float degToRad = (float) (Math.PI / 180.0F);

        // Mercator y depends on latitude only through its sine. At ±90 degrees, 1 - sinLatitude or
        // 1 + sinLatitude would reach zero and the logarithm below would be infinite, so the clamp
        // keeps it finite.
        double sinLatitude = Math.sin(latitude * degToRad);
        // Truncating to 0.9999 effectively limits latitude to 89.189. This is
        // about a third of a tile past the edge of the world tile.
        if (sinLatitude < -0.9999)
            sinLatitude = -0.9999f;
        else if (sinLatitude > 0.9999)
            sinLatitude = 0.9999f;

        // At zoom 0, mapSize is 128 and the factor is 256/360, so longitude 90 gives x = 128 + 64
        // = 192, and longitudes -180 and 180 give the world edges 0 and 256.
        out.x = mapSize + degreesToPixels[zoomLevel] * longitude;
        // ln((1+s)/(1-s)) is zero at the equator, so latitude 0 gives y = mapSize. The factor is
        // negative, so northern latitudes get smaller y, matching screen coordinates where y grows
        // downward.
        out.y = (float) (mapSize + halfPixelOrigins[zoomLevel] * Math.log((1 + sinLatitude) / (1 - sinLatitude)));
    }

}
