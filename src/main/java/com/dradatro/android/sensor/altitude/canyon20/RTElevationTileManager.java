/*
 * Keeps one-degree elevation tiles in memory and answers point lookups from them. The caller first
 * calls start, then ensureTilesAreAvailableForLocation for a position, which reads that cell's
 * file once and caches it. getElevationForLocation reads only the cache and never touches files,
 * so a cell that was never loaded gives NO_ELEVATION. stop clears the cache. Every method
 * synchronizes on the manager, so loading and lookups from different threads do not interleave.
 */
package com.dradatro.android.sensor.altitude.canyon20;

import android.content.Context;

import com.dradatro.android.common.util.log.LogFacade;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Elevation from one-degree tiles stored in the app's files ("elevation/N48E014.hgt": 1201 x 1201
 * big-endian shorts, rows from north to south). A location without a stored tile has no
 * elevation: -32768.
 */
public class RTElevationTileManager {
    public static final double NO_ELEVATION = -32768;
    private static final int TILE_SIZE = 1201;

    private final File tileDir;
    private final Map<String, short[]> tiles = new HashMap<String, short[]>();
    private boolean running;

    public RTElevationTileManager(Context context) {
        this.tileDir = new File(context.getApplicationContext().getFilesDir(), "elevation");
    }

    public synchronized void start() {
        this.running = true;
    }

    public synchronized void stop() {
        this.running = false;
        this.tiles.clear();
    }

    /**
     * Loads the tile of the location, if it is stored.
     */
    public synchronized void ensureTilesAreAvailableForLocation(double latitude, double longitude) {
        // While the manager is stopped, no tile is loaded, so lookups for new cells give
        // NO_ELEVATION.
        if (!this.running) {
            return;
        }
        String name = tileName(latitude, longitude);
        // A cell is cached even when it produced no data (a null entry), so a missing or
        // unreadable file is tried only once until stop clears the cache.
        if (this.tiles.containsKey(name)) {
            return;
        }
        File file = new File(this.tileDir, name + ".hgt");
        short[] data = null;
        // Only a file of exactly 1201 * 1201 * 2 = 2,884,802 bytes is read. Any other size,
        // including a missing file (length 0), leaves data null.
        if (file.length() == TILE_SIZE * TILE_SIZE * 2L) {
            data = new short[TILE_SIZE * TILE_SIZE];
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readShort();
                }
            } catch (IOException e) {
                LogFacade.error("RTElevationTileManager", "cannot read tile " + name, e);
                // A partly read tile is dropped instead of being cached half filled.
                data = null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        this.tiles.put(name, data);
    }

    public synchronized double getElevationForLocation(double latitude, double longitude) {
        short[] data = this.tiles.get(tileName(latitude, longitude));
        if (data == null) {
            return NO_ELEVATION;
        }
        // This is the position inside the cell: latitude 48.25 gives 0.25, and -0.25 gives 0.75
        // because floor(-0.25) is -1.
        double latFraction = latitude - Math.floor(latitude);
        double lonFraction = longitude - Math.floor(longitude);
        // Rows run from north to south, so the latitude fraction is inverted. At (48.25, 14.5),
        // the row is round(0.75 * 1200) = 900 and the column is 600, which gives index 900 * 1201
        // + 600.
        int row = (int) Math.round((1 - latFraction) * (TILE_SIZE - 1));
        int col = (int) Math.round(lonFraction * (TILE_SIZE - 1));
        return data[row * TILE_SIZE + col];
    }

    private static String tileName(double latitude, double longitude) {
        // floor rather than truncation, so negative coordinates fall into the right cell: (48.25,
        // -0.5) gives "N48W001", not "N48E000".
        int lat = (int) Math.floor(latitude);
        int lon = (int) Math.floor(longitude);
        return String.format(java.util.Locale.US, "%s%02d%s%03d", lat < 0 ? "S" : "N", Math.abs(lat), lon < 0 ? "W" : "E", Math.abs(lon));
    }
}
