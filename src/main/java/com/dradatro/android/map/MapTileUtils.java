package com.dradatro.android.map;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLngBounds;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.util.DradatroUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods to handle map tiles
 *
 */
public final class MapTileUtils {

    /**
     * Encode x, y, and zoom into a long.
     *
     * @param coordinate tile coordinate holding x, y and zoom
     * @return position encoded into a long
     */
    public static final long encodeTileKey(TileCoordinate coordinate) {
        // Zoom takes bits 56-63, x bits 28-55 and y bits 0-27. 268435455 is 2^28-1, so larger x or
        // y values are truncated. Example: zoom 12, x 5, y 3 gives (12 << 56) | (5 << 28) | 3.
        return ((long) coordinate.getZoom() & 255L) << 56
                | ((long) coordinate.getX() & 268435455L) << 28
                | ((long) coordinate.getY() & 268435455L) << 0;
    }

    /**
     * Converts latitude, longitude and zoom into TileCoordinates.
     *
     * @param lat
     * @param lon
     * @param zoom
     * @return
     */
    private static TileCoordinate toTile(final double lat, final double lon,
                                                   final int zoom) {
        // Web Mercator tile formula with latitude in degrees. Example: lat 0, lon 0, zoom 1 gives
        // x 1, y 1. Latitudes beyond the Mercator limit give y outside 0..2^zoom-1.
        final int ytile = (int) Math.floor((1.0 - Math.log(Math.tan(lat * Math.PI / 180.0)
                + 1.0 / Math.cos(lat * Math.PI / 180.0)) / Math.PI)
                / 2.0 * (1 << zoom));
        final int xtile = (int) Math.floor((lon + 180.0) / 360.0 * (1 << zoom));
        return new TileCoordinate(xtile, ytile, zoom);
    }

    /**
     * Estimates how much data has to be used to cache the area between the given corners.
     *
     * @param northWest
     * @param southEast
     * @param tilesToDownload list to fill with the tiles of the area, may be null
     * @return estimated download size
     */
    public static final int estimateDownloadSize(final GpsCoordinate northWest, final GpsCoordinate southEast, List<TileCoordinate> tilesToDownload) {

        // measure calculation time
        final long start = System.currentTimeMillis();

        int tileCount = 0;

        // add zoom levels 12-15
        final List<Integer> zoomLevels = new LinkedList<Integer>();
        for (int i = 12; i <= 15; i++) {
            zoomLevels.add(i);
        }

        // loop through all zoom levels
        for (int zoom : zoomLevels) {
            // get top left and bottom corner of current view
            final TileCoordinate topLeftTile = toTile(northWest.getLatitude(), northWest.getLongitude(), zoom);
            final Point topLeftPoint = new Point(topLeftTile.getX(), topLeftTile.getY());
            final TileCoordinate bottomRightTile = toTile(southEast.getLatitude(), southEast.getLongitude(), zoom);
            final Point bottomRightPoint = new Point(bottomRightTile.getX(), bottomRightTile.getY());

            // calculate left/top and right/bottom position
            final int start_x = topLeftPoint.x;
            final int start_y = topLeftPoint.y;
            final int end_x = bottomRightPoint.x;
            final int end_y = bottomRightPoint.y;

            // max tile number per dimension in 2^zoom
            final int maxTileNumber = 1 << zoom;
            // loop through possible tiles and increase count
            for (int y = start_y; y <= end_y; y++) {
                for (int x = start_x; x <= end_x; x++) {
                    // increase overall count
                    tileCount++;

                    if (tilesToDownload != null) {
                        // get positive values for x and y, e.g. you can pass -1 to get last tile in line/row
                        final int wrappedY = DradatroUtils.wrapIndex(y, maxTileNumber);
                        final int wrappedX = DradatroUtils.wrapIndex(x, maxTileNumber);
                        // copy into download list
                        tilesToDownload.add(new TileCoordinate(wrappedX, wrappedY, zoom));
                    }
                }
            }
        }

        LogFacade.info("dradatro", "MapTileUtils::calculateSize, needed time for calculation: "
                + (System.currentTimeMillis() - start));

        // return estimation of current offline area
        return (int) (tileCount * 22.3630f);
    }

    /**
     * LatLngBounds only stores the NE and SW corners. NW is (NE latitude, SW longitude) and SE is
     * (SW latitude, NE longitude). Null bounds leave both coordinates untouched.
     */
    public static final void boundsToCoordinates(final LatLngBounds bounds, final GpsCoordinate northWest,
                                                 final GpsCoordinate southEast) {
        if (bounds != null) {
            northWest.setLatitude((float) bounds.northeast.latitude);
            northWest.setLongitude((float) bounds.southwest.longitude);
            southEast.setLatitude((float) bounds.southwest.latitude);
            southEast.setLongitude((float) bounds.northeast.longitude);
        }
    }

}
