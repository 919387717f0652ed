// Stand-in for the Pebble phone app that PebbleKit talks to: its state provider says whether a
// watch is connected, and messageFromWatch builds the broadcast by which it hands a watch app's
// message to the phone. On the Robolectric host a test registers the provider under the Pebble
// app's authority (com.getpebble.android.provider.basalt).
package com.dradatro.devicestandins;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.UUID;

public class PebbleAppStandIn extends ContentProvider {
    private static volatile boolean watchConnected = true;

    public static void setWatchConnected(boolean connected) {
        watchConnected = connected;
    }

    /**
     * The broadcast with which the Pebble app delivers a message of the watch app appUuid.
     */
    public static Intent messageFromWatch(UUID appUuid, int transactionId, PebbleDictionary data) {
        Intent intent = new Intent(Constants.INTENT_APP_RECEIVE);
        intent.putExtra(Constants.APP_UUID, appUuid);
        intent.putExtra(Constants.TRANSACTION_ID, transactionId);
        intent.putExtra(Constants.MSG_DATA, data.toJsonString());
        return intent;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The state: connected, app messages, data logging, firmware major, minor, point, tag. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "connected", "supports_app_messages", "supports_data_logging",
                "major", "minor", "point", "tag" });
        cursor.addRow(new Object[] { watchConnected ? 1 : 0, 1, 0, 3, 0, 0, "" });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
}
