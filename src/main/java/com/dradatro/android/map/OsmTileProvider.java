/*
 * Supplies 256 by 256 map tiles to Google Maps for the OpenStreetMap or OpenCycleMap source.
 * getTile first looks for the tile in SessionDatabase, keyed by the packed x/y/zoom key and the
 * source id. Without network it returns a shared placeholder image. Otherwise it downloads the PNG
 * from the source's URL template.
 */
package com.dradatro.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.DradatroUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class OsmTileProvider implements TileProvider {

    private final Context context;
    private final int tileWidth;
    private final int tileHeight;
    private final String urlTemplate;
    private final AppConstants.MapProvider mapSource;
    /**
     * Placeholder PNG bytes shared by every instance, built by the first constructor call that
     * finds it unset.
     */
    private static byte[] noMapTile = null;

    public OsmTileProvider(final Context context, final AppConstants.MapProvider mapProvider) {
        this(context, 256, 256, mapProvider);
    }

    private OsmTileProvider(final Context context, final int width, final int height, final AppConstants.MapProvider mapProvider) {
        // A null provider falls back to OSM_MAPNIK.
        final AppConstants.MapProvider defaultMapSource = mapProvider == null ? AppConstants.MapProvider.OSM_MAPNIK : mapProvider;
        this.context = context.getApplicationContext();
        // Tile dimensions are fixed here at 256 pixels each.
        this.tileWidth = 256;
        this.tileHeight = 256;
        this.mapSource = defaultMapSource;
        // Templates take zoom, x and y in that order. For example, x=3, y=5, zoom=4 gives
        // ".../4/3/5.png".
        switch (defaultMapSource) {
            case OSM_MAPNIK:
                this.urlTemplate = "http://tile.openstreetmap.org/%d/%d/%d.png";
                break;
            case OSM_OPENCYCLEMAP:
                this.urlTemplate = "http://tile.opencyclemap.org/cycle/%d/%d/%d.png";
                break;
            default:
                this.urlTemplate = "http://tile.openstreetmap.org/%d/%d/%d.png";
                break;
        }

        if (noMapTile == null) {
            // Decodes the drawable, re-encodes it as PNG at quality 100 and keeps only the bytes.
            // That is why the bitmap can be recycled right away.
            final Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.no_map);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            decodeResource.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            noMapTile = byteArrayOutputStream.toByteArray();
            decodeResource.recycle();
        }
    }

    /**
     * Returns null if formatting or URL parsing throws; getTile turns that null into NO_TILE.
     */
    private URL buildUrl(final int x, final int y, final int zoom) {
        URL url = null;
        try {
            url = new URL(String.format(this.urlTemplate, zoom, x, y));
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Same URL shape as buildUrl, but OpenCycleMap uses the bulk host here; getTile does not call
     * this method.
     */
    public final URL getTileUrl(final int x, final int y, final int zoom) {
        URL url = null;
        try {
            String s;
            if (this.mapSource == AppConstants.MapProvider.OSM_OPENCYCLEMAP) {
                s = "http://bulk.tile.opencyclemap.org/cycle/%d/%d/%d.png";
            } else {
                s = this.urlTemplate;
            }
            url = new URL(String.format(s, zoom, x, y));
        } catch (Exception e) {
        }
        return url;
    }

    public final AppConstants.MapProvider getMapSource() {
        return this.mapSource;
    }

    @Override
    public final Tile getTile(final int x, final int y, final int zoom) {

        // Packs zoom, x and y into one long. Pairing it with the source id keeps the same
        // coordinates from different sources apart in the cache.
        final long encodedTileKey = MapTileUtils.encodeTileKey(new TileCoordinate(x, y, zoom));
        final SessionDatabase sessionDatabase = SessionDatabase.getInstance(this.context);
        // A non-null result means the tile was cached earlier and is served without any network
        // access.
        byte[] content = sessionDatabase.getTile(encodedTileKey, this.mapSource.getId());
        Tile tile;
        if (content != null) {
            // return tile from database
            tile = new Tile(this.tileWidth, this.tileHeight, content);
        } else if (!DradatroUtils.isNetworkAvailable(this.context)) {
            // return no_map
            tile = new Tile(this.tileWidth, this.tileHeight, noMapTile);
        } else {
            // load tile from url
            final URL url = this.buildUrl(x, y, zoom);
            if (url == null) {
                // url null
                tile = NO_TILE;
            } else {
                InputStream inputStream = null;
                ByteArrayOutputStream buffer = null;
                try {
                    // load tile from internet
                    inputStream = url.openStream();
                    buffer = new ByteArrayOutputStream();
                    // Reads the whole response into memory; the downloaded bytes are returned but
                    // not written to the database here.
                    DradatroUtils.copyStream(inputStream, buffer);
                    content = buffer.toByteArray();

                    // Streams are closed on success here. On IOException only the input stream
                    // needs closing, since the buffer is in-memory.
                    DradatroUtils.closeQuietly(inputStream);
                    DradatroUtils.closeQuietly(buffer);
                    tile = new Tile(this.tileWidth, this.tileHeight, content);

                } catch (IOException e) {
                    if (inputStream != null) {
                        DradatroUtils.closeQuietly(inputStream);
                    }
                    // A null tile, unlike NO_TILE, signals to the map that the tile could not be
                    // obtained right now.
                    tile = null;
                }
            }
        }
        return tile;
    }
}
