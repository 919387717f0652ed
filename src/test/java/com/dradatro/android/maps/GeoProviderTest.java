/*
 * Registers the geo info and geotag providers under their authorities with Robolectric. It calls
 * them either through the resolver or directly on the provider object. The tests store a map tile
 * and look it up by key and provider id, and run the transaction commands on the elevation table.
 * They check the results of getType, delete and update, and the refusal of a delete on the
 * transaction URI. A last test checks that the geotag provider opens a file only for its own
 * content URI. The config runs on the plain Application class instead of the app's own.
 */
package com.dradatro.android.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dradatro.android.contentProvider.GeoInfoContentProvider;
import com.dradatro.android.contentProvider.GeoTagContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The geo info provider (offline tiles) and the geotag photo provider, as the manifest declares
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoProviderTest {

    /**
     * Authority the geo info provider is registered under; the unknown URI below is built from it
     * too.
     */
    private static final String GEO_INFO = "com.dradatro.android.mountainbike.lite.contentProvider.GeoInfoDb";

    @Test
    public void storedTileIsFoundByItsKeyAndProvider() {
        // Without this registration the resolver would find no provider for the tile URI.
        Robolectric.setupContentProvider(GeoInfoContentProvider.class, GEO_INFO);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("tileId", 42L);
        values.put("provider", 5);
        values.put("tileBlob", new byte[]{1, 2, 3});
        values.put("isPersistent", 1);
        // The first stored row gets id 1, returned as the whole URI text.
        assertEquals("1", resolver.insert(GeoInfoContentProvider.osmUri, values).toString());

        Cursor cursor = resolver.query(GeoInfoContentProvider.osmUri, new String[]{"tileBlob"}, "tileId=? AND provider=?", new String[]{"42", "5"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertArrayEquals(new byte[]{1, 2, 3}, cursor.getBlob(0));
        cursor.close();
        // The same tile key under provider 4 finds nothing, so a stored tile is told apart by
        // provider as well as by key.
        assertEquals(0, resolver.query(GeoInfoContentProvider.osmUri, null, "tileId=? AND provider=?", new String[]{"42", "4"}, null).getCount());
    }

    @Test
    public void transactionCommandsAndUnknownUris() {
        // Calls here go straight to the provider object rather than through the resolver.
        GeoInfoContentProvider provider = Robolectric.setupContentProvider(GeoInfoContentProvider.class, GEO_INFO);
        // A rolled back insert leaves nothing; a committed one stays.
        assertNull(provider.query(GeoInfoContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null));
        ContentValues values = new ContentValues();
        values.put("tilesetId", 1);
        // The insert goes to the elevation table, with only a tileset id set.
        provider.insert(GeoInfoContentProvider.elevationUri, values);
        provider.query(GeoInfoContentProvider.transactionUri, null, null, new String[]{"rollbackTransaction"}, null);
        // The rolled-back row is gone, so the table is empty.
        assertEquals(0, provider.query(GeoInfoContentProvider.elevationUri, null, null, null, null).getCount());
        provider.query(GeoInfoContentProvider.transactionUri, null, null, new String[]{"beginTransaction"}, null);
        provider.insert(GeoInfoContentProvider.elevationUri, values);
        // This provider's commit command is the string "commit".
        provider.query(GeoInfoContentProvider.transactionUri, null, null, new String[]{"commit"}, null);
        assertEquals(1, provider.query(GeoInfoContentProvider.elevationUri, null, null, null, null).getCount());
        // A commit without a transaction does nothing.
        provider.query(GeoInfoContentProvider.transactionUri, null, null, new String[]{"commit"}, null);

        // getType maps the tile URI to "osm" and returns null for a path it does not know.
        assertEquals("osm", provider.getType(GeoInfoContentProvider.osmUri));
        assertNull(provider.getType(Uri.parse("content://" + GEO_INFO + "/other")));
        // With no selection the delete removes the one committed elevation row.
        assertEquals(1, provider.delete(GeoInfoContentProvider.elevationUri, null, null));
        // An update on the tile URI returns -1 rather than a row count.
        assertEquals(-1, provider.update(GeoInfoContentProvider.osmUri, null, null, null));
        // If delete returns normally the AssertionError fails the test; only
        // IllegalArgumentException is caught, so any other exception also fails it.
        try {
            provider.delete(GeoInfoContentProvider.transactionUri, null, null);
            throw new AssertionError("the transaction uri takes no delete");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void geotagPhotoOpensOnlyForTheCurrentSessionUri() throws Exception {
        // The authority must match the one contentUri carries, as checked next.
        GeoTagContentProvider provider = Robolectric.setupContentProvider(GeoTagContentProvider.class,
                "com.dradatro.android.mountainbike.lite.contentProvider.GeoTag");
        Uri uri = GeoTagContentProvider.contentUri;
        assertEquals("com.dradatro.android.mountainbike.lite.contentProvider.GeoTag", uri.getAuthority());
        // Opening contentUri with "rw" gives a descriptor. A geoTag path with id 1 under the same
        // authority gives null, and so does a query on contentUri.
        assertNotNull(provider.openFile(uri, "rw"));
        assertNull(provider.openFile(Uri.withAppendedPath(Uri.parse("content://" + uri.getAuthority() + "/geoTag"), "1"), "rw"));
        assertNull(provider.query(uri, null, null, null, null));
    }
}
