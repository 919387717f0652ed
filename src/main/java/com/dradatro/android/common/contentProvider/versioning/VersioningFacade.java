/*
 * Describes the facadeVersion table, which holds one row per facade name with its installed
 * version, as a facade of its own under the shared SQLite authority. It has no indexes, no initial
 * rows and no upgrade steps. It maps only its single URI code to the table.
 */
package com.dradatro.android.common.contentProvider.versioning;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table that records which schema version of each facade is installed.
 */
public class VersioningFacade extends ContentProviderFacade {
    public static final String TABLE = "facadeVersion";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VERSION = "version";
    private static final int VERSIONS_CODE = 1;

    public VersioningFacade(Context context) {
        super(context);
        // The path is the table name, so the facadeVersion path under the app package's
        // .contentProvider.SQLite authority matches code 1.
        addUri(TABLE, VERSIONS_CODE);
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public String getName() {
        return "Versioning";
    }

    @Override
    public String getAuthority(Context context) {
        return context.getPackageName() + ".contentProvider.SQLite";
    }

    @Override
    public List<String> getCreateTableStatements() {
        // Because of "if not exists", the versioning manager can run this before every create,
        // upgrade or version write without an error.
        return Collections.singletonList("create table if not exists " + TABLE + " (_id integer primary key autoincrement, "
                + COLUMN_NAME + " text unique, " + COLUMN_VERSION + " integer);");
    }

    @Override
    public List<String> getCreateIndexStatements() {
        return new ArrayList<>(0);
    }

    @Override
    public List<String> getCreateInitialDataStatements() {
        return new ArrayList<>(0);
    }

    @Override
    public String getType(Uri uri) {
        if (matchesUri(uri) == VERSIONS_CODE) {
            return TABLE;
        }
        // An unknown URI throws here, while getTable answers null for an unknown code.
        throw new IllegalArgumentException("uri does not match");
    }

    @Override
    public String getTable(int match) {
        return match == VERSIONS_CODE ? TABLE : null;
    }

    @Override
    public List<String> onUpgrade(int from, int to) {
        return new ArrayList<>(0);
    }
}
