/*
 * Keeps one row per behaviour id in a private SQLite database, holding a count and a timestamp. A
 * single process-wide instance opens the database through an SQLiteOpenHelper. Reads turn rows
 * into BehaviourRecord objects, and an id with no row gets a fresh record. saveBehaviour writes
 * the whole record back and replaces any row with the same id.
 */
package com.dradatro.android.common.contentProvider.behaviour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.util.DradatroBaseApplication;

import java.util.List;

/**
 * Stores how often and when last each behaviour (a user action the rules count) happened, one row
 * per behaviour id.
 */
public final class BehaviourContentProviderManager {

    private static final String TABLE = "behaviour";
    /**
     * getInstance creates this on first use and keeps the first context it is given, so contexts
     * passed in later calls are ignored.
     */
    private static BehaviourContentProviderManager instance;
    private final SQLiteOpenHelper helper;

    private BehaviourContentProviderManager(Context context) {
        // The database is at version 1 and onUpgrade does nothing, so raising the version by
        // itself leaves an installed table unchanged.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "behaviour.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (behaviourId INTEGER PRIMARY KEY, count INTEGER NOT NULL, timestamp INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized BehaviourContentProviderManager getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviourContentProviderManager(context);
        }
        return instance;
    }

    public static BehaviourContentProviderManager getInstance() {
        return getInstance(DradatroBaseApplication.getInstance());
    }

    /**
     * The stored record, or a new one with count 0 if the behaviour never happened.
     */
    public synchronized BehaviourRecord getBehaviour(long behaviourId) {
        // The record starts with only the id set, so an id without a row comes back with the
        // record's default values.
        BehaviourRecord record = new BehaviourRecord(behaviourId);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"count", "timestamp"}, "behaviourId = ?",
                new String[]{String.valueOf(behaviourId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                record.setCount(cursor.getLong(0));
                record.setTimestamp(cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return record;
    }

    public LongSparseArray<BehaviourRecord> getBehaviours(List<Long> behaviourIds) {
        LongSparseArray<BehaviourRecord> records = new LongSparseArray<BehaviourRecord>();
        for (Long id : behaviourIds) {
            // Ids already read are skipped, so an id repeated in the list is queried only once.
            // This method is not synchronized itself, but each getBehaviour call is.
            if (records.get(id) == null) {
                records.put(id, getBehaviour(id));
            }
        }
        return records;
    }

    public synchronized void saveBehaviour(BehaviourRecord record) {
        ContentValues values = new ContentValues();
        values.put("behaviourId", record.getBehaviourId());
        values.put("count", record.getCount());
        values.put("timestamp", record.getTimestamp());
        // CONFLICT_REPLACE on the primary key makes this an upsert: saving an id that already has
        // a row overwrites its count and timestamp instead of failing.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
