/*
 * Serves a SQLite database with two tile tables, elevation tiles and OSM tiles, through a
 * ContentProvider. onCreate builds the three content URIs from the package name, registers them in
 * the static UriMatcher, and opens the database so that DatabaseHelper creates the schema on first
 * use. insert, query, update and delete map the matched URI code to a table name and pass the
 * caller's selection and values straight to SQLiteDatabase. Any URI that is not registered throws
 * IllegalArgumentException. The transaction URI is handled only in query, where the first
 * selection argument begins, commits or rolls back a transaction on the database, so callers must
 * pair those commands themselves.
 */
package com.dradatro.android.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class GeoInfoContentProvider extends ContentProvider {

    public static final String logTag = GeoInfoContentProvider.class.getSimpleName();

    /**
     * These are the codes the UriMatcher returns. ELEVATION and OSM select a table, and
     * TRANSACTION selects the transaction commands handled in query.
     */
    public static final int ELEVATION_REQUESTED = 1;
    public static final int OSM_REQUESTED = 2;
    public static final int TRANSACTION_REQUESTED = 3;

    /**
     * These are assigned in onCreate and stay null until the provider has been created, so clients
     * can read them only after that.
     */
    public static Uri elevationUri;
    public static Uri osmUri;
    public static Uri transactionUri;

    // db Stuff
    public static final String DATABASE_NAME = "geoInfo.db";
    private static final int DATABASE_VERSION = 1;
    private DatabaseHelper dbHelper;

    /**
     * These are static lists that stay empty until DatabaseHelper.onCreate replaces them with the
     * statements it runs.
     */
    private static List<String> createTableStatements;
    private static List<String> createIndexStatements;

    /**
     * This matcher is static, so every instance shares it. onCreate registers the three paths
     * under the authority.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        createTableStatements = new LinkedList<String>();
        createIndexStatements = new LinkedList<String>();
    }


    /**
     * Creates both tables and their indexes on first open. onUpgrade does nothing, so the schema
     * stays as created at DATABASE_VERSION 1.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
      public DatabaseHelper(Context context, String version) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {

            List<String> tempList = new LinkedList<String>();

            tempList.add("create table if not exists elevationTiles (_ID integer primary key autoincrement, tilesetId integer, tileX integer, tileY integer, tile binary);");
            tempList.add("create table if not exists osmTiles (_id integer primary key autoincrement, tileId integer, provider integer, tileBlob binary, isPersistent integer);");

            createTableStatements = tempList;

            tempList = new LinkedList<String>();

            tempList.add("CREATE INDEX IF NOT EXISTS TilesTileSetIdXanY ON elevationTiles (tilesetId, tileX, tileY);");
            tempList.add("create index if not exists osmTileIdx on osmTiles (tileId, provider, isPersistent);");

            createIndexStatements = tempList;

            // Tables are created before indexes because each index names its table. The
            // transaction applies the whole schema at once.
            db.beginTransaction();

            for (String stmt : createTableStatements) {
                db.execSQL(stmt);
            }

            for (String stmt : createIndexStatements) {
                db.execSQL(stmt);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        // Stays -1 when dbHelper is null, which separates "no database" from zero deleted rows.
        int count = -1;

        if (dbHelper != null) {
            db = dbHelper.getWritableDatabase();

            System.currentTimeMillis();

            // The transaction URI is not handled here, so it falls to default and throws.
            switch (uriMatcher.match(uri)) {
                case ELEVATION_REQUESTED:
                    count = db.delete("elevationTiles", selection, selectionArgs);
                    break;
                case OSM_REQUESTED:
                    count = db.delete("osmTiles", selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("uri does not match");
            }

            System.currentTimeMillis();

        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a plain label for each registered path and null for any other URI.
        String returnString = null;
        switch (uriMatcher.match(uri)) {
            case ELEVATION_REQUESTED:
                returnString = "elevation";
                break;
            case OSM_REQUESTED:
                returnString = "osm";
                break;
            case TRANSACTION_REQUESTED:
                returnString = "transaction";
                break;
            default:
                break;
        }
        return returnString;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;

        Uri tmpUri = null;

        long id;


        if (dbHelper != null && values != null) {
            db = dbHelper.getWritableDatabase();

            System.currentTimeMillis();

            switch (uriMatcher.match(uri)) {
                case ELEVATION_REQUESTED:
                    id = db.insert("elevationTiles", null, values);
                    break;
                case OSM_REQUESTED:
                    id = db.insert("osmTiles", null, values);
                    break;
                default:
                    throw new IllegalArgumentException("uri does not match");
            }

            System.currentTimeMillis();

            // The returned Uri holds only the new row id as text. For example, row 42 yields the
            // Uri "42". db.insert returns -1 on failure, which becomes "-1".
            tmpUri = Uri.parse(id + "");

        } else {
            // Returns null without touching the database when dbHelper or values is null.
            return null;
        }
        return tmpUri;
    }

    @Override
    public boolean onCreate() {

        final String authority = this.getContext().getPackageName() + ".contentProvider.GeoInfoDb";

        elevationUri = Uri.parse("content://" + authority + "/elevation");
        osmUri = Uri.parse("content://" + authority + "/osm");
        transactionUri = Uri.parse("content://" + authority + "/transaction");

        uriMatcher.addURI(authority, "elevation", ELEVATION_REQUESTED);
        uriMatcher.addURI(authority, "osm", OSM_REQUESTED);
        uriMatcher.addURI(authority, "transaction", TRANSACTION_REQUESTED);

        // Opening the writable database here runs DatabaseHelper.onCreate on first install. A
        // SQLiteException or a null database then makes onCreate report false instead of failing
        // on a later call.
        dbHelper = new DatabaseHelper(getContext(), null);
        try {
            if (dbHelper.getWritableDatabase() == null) {
                return false;
            }
        } catch (SQLiteException e) {
            return false;
        }
        return true;

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        SQLiteDatabase db;

        if (dbHelper != null) {
            db = dbHelper.getWritableDatabase();

            System.currentTimeMillis();

            switch (uriMatcher.match(uri)) {

                case ELEVATION_REQUESTED:
                    cursor = db.query("elevationTiles", projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case OSM_REQUESTED:
                    cursor = db.query("osmTiles", projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                // This case returns a null cursor and needs selectionArgs to have at least one
                // element. "commit" marks the transaction successful before ending it, while
                // "rollbackTransaction" ends it without that, so its changes are discarded. Both
                // do nothing when no transaction is open, and any other command is silently
                // ignored. SQLiteDatabase binds a transaction to the calling thread, so the writes
                // it should group must come on that same thread.
                case TRANSACTION_REQUESTED:
                    // the first selection argument names the transaction command
                    if("beginTransaction".equalsIgnoreCase(selectionArgs[0]))
                    {
                        db.beginTransaction();
                    }
                    else if("commit".equalsIgnoreCase(selectionArgs[0]))
                    {
                        if(db.inTransaction())
                        {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        }
                    }
                    else if("rollbackTransaction".equalsIgnoreCase(selectionArgs[0]))
                    {
                        if(db.inTransaction())
                        {
                            db.endTransaction();
                        }
                    }

                    break;



                default:
                    throw new IllegalArgumentException("uri does not match");

            }

            System.currentTimeMillis();

        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db;

        // Stays -1 when update is skipped because dbHelper or values is null.
        int affectedRows = -1;



        if (dbHelper != null && values != null) {
            db = dbHelper.getWritableDatabase();


            System.currentTimeMillis();

            switch (uriMatcher.match(uri)) {
                case ELEVATION_REQUESTED:
                    affectedRows = db.update("elevationTiles", values, selection, selectionArgs);
                    break;

                case OSM_REQUESTED:
                    affectedRows = db.update("osmTiles", values, selection, selectionArgs);
                    break;


                default:
                    throw new IllegalArgumentException("uri does not match");

            }

            System.currentTimeMillis();

        } else {
            Log.d(logTag, "update: dbHelper == null || values == null");
        }
        return affectedRows;
    }

}
