/*
 * Installs and upgrades the schemas of several facades in one SQLite database and records each
 * facade's installed version by name in the versioning table. onCreate and onUpgrade first make
 * sure that table exists. For each facade they then either create everything, when no version is
 * recorded, or run its upgrade steps from the recorded version to the current one. Each facade
 * runs in its own transaction, so a failing statement leaves that facade at its old version while
 * facades already handled stay done.
 */
package com.dradatro.android.common.contentProvider.versioning;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.List;

/**
 * Creates the tables of each facade and brings them up to the facade's current version, keeping
 * the installed version of each facade in the versioning table.
 */
public final class VersioningContentProviderManager {
    /**
     * Created on first use with the first context passed. It is only used to build the
     * VersioningFacade that supplies the table statement.
     */
    private static VersioningContentProviderManager instance;
    private final Context context;

    private VersioningContentProviderManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VersioningContentProviderManager getInstance(Context context) {
        if (instance == null) {
            instance = new VersioningContentProviderManager(context);
        }
        return instance;
    }

    /**
     * Creates the versioning table and the facades' tables, indexes and initial rows, and records
     * each facade at its current version.
     */
    public void onCreate(SQLiteDatabase db, List<ContentProviderFacade> facades) {
        createVersioningTable(db);
        for (ContentProviderFacade facade : facades) {
            // The recorded version is checked even during creation, so a facade that already has a
            // row is not created again.
            if (getInstalledFacadeVersion(db, facade.getName()) < 0) {
                create(db, facade);
            }
        }
    }

    /**
     * Facades not installed yet are created; installed ones run their upgrade statements one
     * version at a time.
     */
    public void onUpgrade(SQLiteDatabase db, List<ContentProviderFacade> facades) {
        createVersioningTable(db);
        for (ContentProviderFacade facade : facades) {
            int installed = getInstalledFacadeVersion(db, facade.getName());
            if (installed < 0) {
                create(db, facade);
                continue;
            }
            db.beginTransaction();
            try {
                // Upgrades one version at a time: installed 2 and current 4 runs onUpgrade(2, 3)
                // and then onUpgrade(3, 4). If the installed version is equal to or above the
                // current one, no steps run, but the current version is still recorded.
                for (int version = installed; version < facade.getCurrentVersion(); version++) {
                    for (String sql : facade.onUpgrade(version, version + 1)) {
                        db.execSQL(sql);
                    }
                }
                // The version is written in the same transaction as the steps, so the stored
                // number moves only when every statement succeeded.
                setInstalledFacadeVersion(db, facade.getName(), facade.getCurrentVersion());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void setInstalledFacadeVersion(SQLiteDatabase db, String name, int version) {
        // Creating the table here lets this method work on its own, without onCreate or onUpgrade
        // having run first.
        createVersioningTable(db);
        ContentValues values = new ContentValues();
        values.put(VersioningFacade.COLUMN_NAME, name);
        values.put(VersioningFacade.COLUMN_VERSION, version);
        // The name column is unique, so replacing on conflict overwrites the facade's earlier row
        // instead of adding a second one.
        db.insertWithOnConflict(VersioningFacade.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * -1 when the facade is not installed.
     */
    public int getInstalledFacadeVersion(SQLiteDatabase db, String name) {
        // This query throws if the versioning table does not exist, which is why onCreate and
        // onUpgrade create it first.
        Cursor c = db.query(VersioningFacade.TABLE, new String[]{VersioningFacade.COLUMN_VERSION}, VersioningFacade.COLUMN_NAME + " = ?", new String[]{name}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private void create(SQLiteDatabase db, ContentProviderFacade facade) {
        db.beginTransaction();
        try {
            // Tables are created first, then indexes, then initial rows, because indexes and
            // inserts need the tables to exist.
            for (String sql : facade.getCreateTableStatements()) {
                db.execSQL(sql);
            }
            for (String sql : facade.getCreateIndexStatements()) {
                db.execSQL(sql);
            }
            for (String sql : facade.getCreateInitialDataStatements()) {
                db.execSQL(sql);
            }
            setInstalledFacadeVersion(db, facade.getName(), facade.getCurrentVersion());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void createVersioningTable(SQLiteDatabase db) {
        for (String sql : new VersioningFacade(context).getCreateTableStatements()) {
            db.execSQL(sql);
        }
    }
}
