/*
 * Shares one image file, session_last_geotag.jpg in the app's files directory, through a content
 * URI whose last path segment is a random session id. onCreate draws that id from SecureRandom, so
 * each new provider instance gets a fresh value and URIs built before it no longer open the file.
 * Only openFile does any work; the other provider methods return null or 0.
 */
package com.dradatro.android.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import com.dradatro.android.mountainbike.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.SecureRandom;

public class GeoTagContentProvider extends ContentProvider {

    public static Uri contentUri;

    private String sessionId;
    private File lastGeoTagFile;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        sessionId = String.valueOf(new SecureRandom().nextLong());
        lastGeoTagFile = new File(context.getFilesDir(), "session_last_geotag.jpg");
        contentUri = Uri.parse("content://"
                + context.getResources().getString(R.string.flavor_contentprovider_geotag)
                + "/geoTag/"
                + sessionId
        );
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is handed out only when the last segment equals sessionId. A missing segment
        // also gives null. The requested mode is not consulted, and the file is always opened
        // read-write.
        String lastSegment = uri.getLastPathSegment();

        // return null if it is the wrong session
        return sessionId.equals(lastSegment)
                ? ParcelFileDescriptor.open(lastGeoTagFile, ParcelFileDescriptor.MODE_READ_WRITE)
                : null;
    }
}
