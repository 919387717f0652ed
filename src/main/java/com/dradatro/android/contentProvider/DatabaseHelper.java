package com.dradatro.android.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.common.contentProvider.FacadeUtils;
import com.dradatro.android.common.contentProvider.versioning.VersioningContentProviderManager;
import com.dradatro.android.common.contentProvider.versioning.VersioningFacade;
import com.dradatro.android.data.WorkoutType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SQLiteOpenHelper decides between onCreate and onUpgrade the first time a readable or writable
 * database is opened, by comparing the version stored in the file with the version given to its
 * constructor.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. The upgrade chain handles stored versions 1 to 30. A new version needs its own
     * block there and the same change in onCreate, because a fresh install builds the current
     * schema directly and never runs onUpgrade.
     */
    private static final int DATABASE_VERSION = 31;
    /**
     * Base file name. The constructor puts the multi-user sub path in front of it when one is
     * given.
     */
    private static final String DATABASE_NAME = "db";
    /**
     * These static lists are refilled on each onCreate call: first cleared, then filled from local
     * lists. They therefore hold only the statements of the most recent creation, and every
     * instance of the helper shares them.
     */
    private static final List<String> createTableStatements = new LinkedList<>();
    /**
     * Index statements. They run after createTableStatements because each index names a table that
     * must already exist.
     */
    private static final List<String> createIndexStatements = new LinkedList<>();
    /**
     * Seed statements. At present this list holds only the default workout inserts.
     */
    private static final List<String> seedStatements = new LinkedList<>();
    /**
     * Application context. It is used to look up the facades, the versioning manager and the app
     * type during creation and upgrades.
     */
    private final Context context;

    /**
     * @param context           the context
     * @param multiUserPackPath string representing sub path for multiuser environment or null if single user environment
     */
    public DatabaseHelper(final Context context, final String multiUserPackPath) {
        // The name becomes multiUserPackPath, the platform separator and "db". For example,
        // "pack1" gives "pack1/db" where the separator is '/', and null gives just "db". The
        // version passed here decides whether onCreate or onUpgrade runs.
        super(context, (multiUserPackPath == null ? DATABASE_NAME : multiUserPackPath + File.separator + DATABASE_NAME), null, DATABASE_VERSION);
        // Keeps the application context rather than the one passed in, so the helper holds no
        // reference to a shorter-lived component for as long as it lives.
        this.context = context.getApplicationContext();
    }

    /**
     * Runs only for a database file that has no schema yet and builds it straight at version 31.
     * Every column that onUpgrade adds over time must therefore also appear in these create
     * statements, or fresh and upgraded databases would differ.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // Each statement uses "if not exists", so a table that is already present is left as it is
        // instead of causing an error.
        List<String> tables = new LinkedList<>();
        // The positional INSERT statements in getDefaultWorkoutInserts rely on this column order,
        // ten values per row: _ID, workoutType, workoutSubType, distance, time, kcal, isDefault,
        // descritpion, isMetric, appType.
        tables.add("create table if not exists workout (_ID integer primary key autoincrement, workoutType integer, workoutSubType integer, distance real default null, time integer default null, kcal integer default null, isDefault integer default null, descritpion text, isMetric integer, appType integer default null);");
        // The sample tables (elevation, speed, heartRate, gps and, further down, cadence and
        // sensorUsageStatistic) carry an internalSessionId column. The zone tables use a sessionId
        // column instead.
        tables.add("create table if not exists elevation (_ID integer primary key autoincrement, internalSessionId integer, distance integer, elevation real, elevationGain integer, elevationLoss integer, runtime integer, timestamp long, sourceType integer);");
        tables.add("create table if not exists speed (_ID integer primary key autoincrement, internalSessionId integer, runtime integer, speed real, distance integer, timestamp long, sourceType integer);");
        tables.add("create table if not exists geotaggedPhoto (_ID integer primary key autoincrement, internalSessionId integer, altitude real, distance integer, duration long, fileName text, fileSize integer, height integer, isUploaded integer, latitude real, longitude real, note text, photoId long, timestamp long, width integer, url text, assetId long);");
        tables.add("create table if not exists heartRate (_ID integer primary key autoincrement, internalSessionId integer, heartRate integer, timestamp integer, duration integer, distance integer);");
        tables.add("create table if not exists gps (_ID integer primary key autoincrement, internalSessionId integer, longitude real, latitude real, altitude real, distance integer, runtime integer, systemTimeStamp integer, locationTimeStamp integer, accuracy integer, speed real, elevationGain integer, elevationLoss integer);");
        // The defaults given here, for example maxElevation -32768, minElevation 32767, deletedAt
        // -1 and dehydration -1, are the same ones addSessionColumns uses. Sessions from fresh and
        // upgraded databases therefore start with the same values in those columns.
        tables.add("create table if not exists session (_ID integer primary key autoincrement, userId long, serverSessionId integer, sportType integer, distance integer, pauseInMillis integer, startTime long, month integer, year integer, endTime long, runtime integer, elevationGain integer, elevationLoss integer, elevationGainGps integer, elevationLossGps integer, avgSpeed integer, maxSpeed real, calories integer, serverUpdatedAt integer, temperature float default -300.0, weatherId integer default 0, surfaceId integer default 0, feelingId integer default 0, note text, maxPulse integer, avgPulse integer, numberOfCheeringsReceived integer, numberOfFriendsCheered integer, numberOfGeoTaggedPhotos integer, isComplete integer, isGpsAvailable integer, isHrAvailable integer, isElevationAvailable integer, isSpeedAvailable integer, isIndoor integer, isLiveTracking integer default 0, isOnline integer, isSharedOnFb integer, isSharedOnTwitter integer, locationName text, firstLongitude real, firstLatitude real, gpsTraceVersion integer, gpsTrace binary, gpsTraceCount integer default 0, hrTraceVersion integer, hrTrace binary, hrTraceCount integer default 0, elevationTraceVersion integer, elevationTrace binary, elevationTraceCount integer default 0, speedTraceVersion integer, speedTrace binary, speedTraceCount integer default 0, workoutType integer, workoutSubType integer, workoutData1 real, workoutData2 integer, workoutData3 integer, storyRunId integer, isGpsTraceSpeedInKmh integer default 1,isHrZoneStatAvailable integer default 0,isSensorUsageStatisticAvailable integer default 0,isSharedOnGPlus integer,isGradientZonesAvailable integer default 0,routeId text, maxElevation integer default -32768, minElevation integer default 32767, deletedAt long default -1, isInvalid integer default 0, tracesLoaded integer default 0, windDirection integer default -1, windSpeed real default -1, humidity integer default -1, updatedAt long default -1,encodedTrace text, lastLatitude real, lastLongitude real, dehydration integer default -1, ghostRunSessionId integer, cadenceTraceVersion integer, cadenceTrace binary, cadenceTraceCount integer default 0, isCadenceAvailable integer, maxCadence integer, avgCadence integer, crankRevolutions integer default 0, wheelCircumference integer default 0,isCadenceZoneStatAvailable integer default 0, isIndoorSession integer default 0, isExportedToGoogleFit integer default 0, isGoogleFitSession integer default 0, googleFitOrigin text, googleFitIdentifier text);");
        tables.add("create table if not exists heartRateZones (_ID integer primary key autoincrement, sessionId integer, maxHr integer, restHr integer, belowLevel1distance integer, belowLevel1duration integer, level1 integer, level1distance integer, level1duration integer, level2 integer, level2distance integer, level2duration integer, level3 integer, level3distance integer, level3duration integer, level4 integer, level4distance integer, level4duration integer, level5 integer, level5distance integer, level5duration integer, level6 integer, aboveLevel6distance integer, aboveLevel6duration integer);");
        tables.add("create table if not exists heartRateZoneSettings (_ID integer primary key autoincrement, userId long, maxHr integer, restHr integer, level1 integer, level2 integer, level3 integer, level4 integer, level5 integer, level6 integer );");
        tables.add("create table if not exists sensorUsageStatistic (_ID integer primary key autoincrement, internalSessionId integer, batteryLevel double, sourceCategory text, vendor text, connectionType text, name text, firmwareVersion text);");
        tables.add("create table if not exists routes (_id integer primary key autoincrement, isBookmarked integer default 0, bookmarkedAt long, communityRating float default -1, createdAt long, description text, distance integer, elevationGain integer, elevationLoss integer, firstLatitude float, firstLongitude float, routeTrace binary, routeTraceCount integer, routeTraceUpdatedAt long, routeTraceVersion integer, isPrivate integer, maxAltitude integer, minAltitude integer, routeName text, isOwned integer default 0, ownedAt long, globalRouteId text, sportTypeId integer, tagsAdditional text, tagsFrequented text, tagsProfile text, tagsRecommended text, tagsSurface text, updatedAt long, isUsed integer default 0, usedAt long, userId long, ownRating float default -1, ratingUserCount integer default -1);");
        tables.add("create table if not exists routeSearchHistory(_id integer primary key autoincrement, userId long default -1, name text, description text, latitude float,longitude float,entered long);");
        tables.add("create table if not exists gradientZones (_id integer primary key autoincrement, zoneName text, bottomLevel real, topLevel real, distance real default 0, duration integer default 0, average real default -1, min real, max real, sessionId integer);");
        tables.add("create table if not exists cadence (_ID integer primary key autoincrement, internalSessionId integer, cadence integer, speed real, timestamp long, duration long, distance real, totalRevs integer);");
        tables.add("create table if not exists fastestPath (_id integer primary key autoincrement, type text, achievement integer default -1, position long default -1, sessionId integer);");
        tables.add("create table if not exists cadenceZones (_ID integer primary key autoincrement, sessionId integer, maxCadence integer, belowZone1distance integer, belowZone1duration integer, level1 integer, zone1distance integer, zone1duration integer, level2 integer, zone2distance integer, zone2duration integer, level3 integer, zone3distance integer, zone3duration integer, level4 integer, zone4distance integer, zone4duration integer);");
        tables.add("create table if not exists cadenceZoneSettings (_ID integer primary key autoincrement, userId long, level1 integer, level2 integer, level3 integer, level4 integer );");
        // Clearing before addAll stops a repeated onCreate call from running the shared static
        // list's statements twice.
        createTableStatements.clear();
        createTableStatements.addAll(tables);

        List<String> indexes = new LinkedList<>();
        indexes.add("create index if not exists idxInternalId on session (_ID);");
        indexes.add("create index if not exists idxMonth on session (month);");
        indexes.add("create index if not exists idxYear on session (year);");
        indexes.add("create index if not exists idxUser on session (userId);");
        // Shared with createRouteSearchHistoryTable, so a created database and an upgraded one get
        // the same index on routeSearchHistory.
        indexes.addAll(getRouteSearchHistoryIndexes());
        // This is the same index statement that the version 11 upgrade block runs.
        indexes.add("create index if not exists idxSessionId on gradientZones (sessionId);");
        createIndexStatements.clear();
        createIndexStatements.addAll(indexes);

        List<String> seeds = new LinkedList<>();
        // Upgrade blocks 14, 26 and 29 run these same inserts after deleting the isDefault rows,
        // so the preset rows are identical in fresh and upgraded databases.
        seeds.addAll(getDefaultWorkoutInserts());
        seedStatements.clear();
        seedStatements.addAll(seeds);

        // Tables run first, then indexes, then seed rows, all inside one transaction. The order
        // matters because the indexes and inserts need their tables to exist.
        db.beginTransaction();
        for (String sql : createTableStatements) {
            db.execSQL(sql);
        }
        for (String sql : createIndexStatements) {
            db.execSQL(sql);
        }
        for (String sql : seedStatements) {
            db.execSQL(sql);
        }
        // Marks the work as successful, so the endTransaction that follows commits it instead of
        // rolling it back.
        db.setTransactionSuccessful();
        db.endTransaction();

        // Runs after the transaction has ended and passes every facade from FacadeUtils. This lets
        // the versioning content provider create its own tables in the same database file.
        VersioningContentProviderManager.getInstance(this.context).onCreate(db, FacadeUtils.getFacades(this.context));
    }

    /**
     * Walks oldVersion forward. Each if block handles exactly one stored version, applies its
     * changes and adds one, so the next block then matches. For example, a database at version 5
     * runs blocks 5 to 30 in order. The two ensure calls between blocks run for every upgrade,
     * whatever the stored version.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // Logged before any change, with the version read from the file and the target version.
        Log.i("DradatroSQLiteOpenHelper", "onUpgrade: " + oldVersion + ", to: " + newVersion);

        // One transaction spans every step. If any statement throws, the finally block ends the
        // transaction without setTransactionSuccessful, so nothing done in this call is committed.
        // The exception then leaves the method before the versioning upgrade runs.
        db.beginTransaction();

        try {
            // apply upgrades consecutively
            if (oldVersion == 1) {
                // The new column takes default 1 in every existing row. The following update then
                // sets it to 0 only for rows that have no speedTrace, a non-null
                // numberOfGeoTaggedPhotos and a workoutType other than 3.
                db.execSQL("alter table session add column isGpsTraceSpeedInKmh integer default 1;");
                db.execSQL("update session set isGpsTraceSpeedInKmh = 0 where speedTrace is null and numberOfGeoTaggedPhotos is not null and workoutType != 3;");
                oldVersion += 1;
            }
            // Versions 2, 4, 8, 12, 13, 15, 20 to 25 and 28 have no schema work here. Their blocks
            // only pass the version on to the next block.
            if (oldVersion == 2) {
                oldVersion += 1;
            }
            // This block must stay before the heart rate schema check that follows. That check
            // runs on every upgrade and adds isHrZoneStatAvailable only if it finds the column
            // missing, so it does not add the column again after this block has.
            if (oldVersion == 3) {
                // heart rate zones
                db.execSQL("create table if not exists heartRateZones (_ID integer primary key autoincrement, sessionId integer, maxHr integer, restHr integer, belowLevel1distance integer, belowLevel1duration integer, level1 integer, level1distance integer, level1duration integer, level2 integer, level2distance integer, level2duration integer, level3 integer, level3distance integer, level3duration integer, level4 integer, level4distance integer, level4duration integer, level5 integer, level5distance integer, level5duration integer, level6 integer, aboveLevel6distance integer, aboveLevel6duration integer);");
                db.execSQL("create table if not exists heartRateZoneSettings (_ID integer primary key autoincrement, userId long, maxHr integer, restHr integer, level1 integer, level2 integer, level3 integer, level4 integer, level5 integer, level6 integer );");
                // Adds the flag column for this block's version only. Databases that skip this
                // block get the column from ensureHeartRateZoneSchema instead.
                db.execSQL("alter table session ADD COLUMN isHrZoneStatAvailable integer default 0;");
                oldVersion += 1;
            }
            // always re-check the heart rate zone schema
            ensureHeartRateZoneSchema(db);

            if (oldVersion == 4) {
                oldVersion += 1;
            }
            // Creates sensorUsageStatistic already including batteryLevel. This is why block 18
            // checks for that column before adding it.
            if (oldVersion == 5) {
                db.execSQL("create table if not exists sensorUsageStatistic (_ID integer primary key autoincrement, internalSessionId integer, batteryLevel double, sourceCategory text, vendor text, connectionType text, name text, firmwareVersion text);");
                db.execSQL("alter table session ADD COLUMN isSensorUsageStatisticAvailable integer default 0;");
                db.execSQL("alter table session ADD COLUMN isSharedOnGPlus integer;");
                oldVersion += 1;
            }
            // voiceFeedback is not among this class's create statements, so the alter needs that
            // table to exist already. If it fails, the outer transaction ends without committing
            // any of this call's steps.
            if (oldVersion == 6) {
                // voice feedback gender
                db.execSQL("alter table voiceFeedback ADD COLUMN gender integer default 1;");
                // Both new rows are inserted with isBuiltIn, isAvailable and version set to 0 and
                // gender set to 2. Rows already in the table take the new column's default of 1.
                db.execSQL("INSERT INTO " + "voiceFeedback" + " (" + "name" + ", " + "isBuiltIn" + ", " + "isAvailable" + ", " + "version" + ", " + "language" + ", " + "systemLanguageName" + ", " + "gender" + ") VALUES ('Lukas', " + 0 + ", " + 0 + ", " + 0 + ", 'de', 'de2', " + 2 + ");");
                db.execSQL("INSERT INTO " + "voiceFeedback" + " (" + "name" + ", " + "isBuiltIn" + ", " + "isAvailable" + ", " + "version" + ", " + "language" + ", " + "systemLanguageName" + ", " + "gender" + ") VALUES ('William', " + 0 + ", " + 0 + ", " + 0 + ", 'en', 'en2', " + 2 + ");");
                oldVersion += 1;
            }
            // Adds routeId here. ensureRoutesSchema, which runs right after this block, checks for
            // the column first and so does not add it a second time.
            if (oldVersion == 7) {
                // routes
                db.execSQL("alter table session ADD COLUMN routeId text;");
                db.execSQL("create table if not exists routes (_id integer primary key autoincrement, isBookmarked integer default 0, bookmarkedAt long, communityRating float default -1, createdAt long, description text, distance integer, elevationGain integer, elevationLoss integer, firstLatitude float, firstLongitude float, routeTrace binary, routeTraceCount integer, routeTraceUpdatedAt long, routeTraceVersion integer, isPrivate integer, maxAltitude integer, minAltitude integer, routeName text, isOwned integer default 0, ownedAt long, globalRouteId text, sportTypeId integer, tagsAdditional text, tagsFrequented text, tagsProfile text, tagsRecommended text, tagsSurface text, updatedAt long, isUsed integer default 0, usedAt long, userId long, ownRating float default -1, ratingUserCount integer default -1);");
                oldVersion += 1;
            }
            // always re-check the routes schema
            ensureRoutesSchema(db);

            if (oldVersion == 8) {
                oldVersion += 1;
            }
            // Creates routeSearchHistory together with its index, through the same helper whose
            // index list onCreate also uses.
            if (oldVersion == 9) {
                // route search history
                createRouteSearchHistoryTable(db);
                oldVersion += 1;
            }
            // Only VersioningFacade is handed to the manager here, so only that facade's content
            // table is created. The installed version of "VoiceFeedback" is then recorded as 1.
            // Both calls work on db inside the open upgrade transaction.
            if (oldVersion == 10) {
                // voice feedback versioning
                final VersioningFacade vcf = new VersioningFacade(this.context);
                List<ContentProviderFacade> list = new ArrayList<ContentProviderFacade>();
                list.add(vcf);
                final VersioningContentProviderManager mgr = VersioningContentProviderManager.getInstance(this.context);

                mgr.onCreate(db, list);//create content table stored in versioning content provider
                mgr.setInstalledFacadeVersion(db, "VoiceFeedback", 1);//sets versioning version table stored in versioning content provider

                oldVersion += 1;
            }
            // Creates gradientZones, its sessionId index and the session flag column. All three
            // match what onCreate builds.
            if (oldVersion == 11) {
                // gradient zones
                db.execSQL("create table if not exists gradientZones (_id integer primary key autoincrement, zoneName text, bottomLevel real, topLevel real, distance real default 0, duration integer default 0, average real default -1, min real, max real, sessionId integer);");
                db.execSQL("create index if not exists idxSessionId on gradientZones (sessionId);");
                db.execSQL("alter table session add column isGradientZonesAvailable integer default 0;");
                oldVersion += 1;
            }
            if (oldVersion == 12) {
                oldVersion += 1;
            }
            if (oldVersion == 13) {
                oldVersion += 1;
            }
            // Apart from workout.appType, addSessionColumns adds its session and geotaggedPhoto
            // columns without checking for them first. Since "alter table add column" fails when
            // the name already exists, each of those columns must be absent when this block runs.
            if (oldVersion == 14) {
                // add session columns
                addSessionColumns(db);
                oldVersion += 1;
            }
            if (oldVersion == 15) {
                oldVersion += 1;
            }
            // Adds the cadence sample table, a sourceType column on speed and eight cadence
            // columns on session, matching onCreate's definitions.
            if (oldVersion == 16) {
                // cadence support
                db.execSQL("create table if not exists cadence (_ID integer primary key autoincrement, internalSessionId integer, cadence integer, speed real, timestamp long, duration long, distance real, totalRevs integer);");
                db.execSQL("alter table speed add column sourceType integer;");
                db.execSQL("alter table session add column " + "cadenceTraceVersion integer;");
                db.execSQL("alter table session add column " + "cadenceTrace binary;");
                db.execSQL("alter table session add column " + "cadenceTraceCount integer default 0;");
                db.execSQL("alter table session add column " + "isCadenceAvailable integer;");
                db.execSQL("alter table session add column " + "maxCadence integer;");
                db.execSQL("alter table session add column " + "avgCadence integer;");
                db.execSQL("alter table session add column " + "crankRevolutions integer default 0;");
                db.execSQL("alter table session add column " + "wheelCircumference integer default 0;");
                oldVersion += 1;
            }
            // Adds the ghost run link column that onCreate's session table already contains.
            if (oldVersion == 17) {
                db.execSQL("alter table session add column " + "ghostRunSessionId integer;");
                oldVersion += 1;
            }
            // batteryLevel is already part of sensorUsageStatistic when the table was created by
            // block 5 or by onCreate. The hasColumn check adds it only to a table that lacks it.
            if (oldVersion == 18) {
                db.execSQL("create table if not exists fastestPath (_id integer primary key autoincrement, type text, achievement integer default -1, position long default -1, sessionId integer);");
                if (!hasColumn(db, "sensorUsageStatistic", "batteryLevel")) {
                    db.execSQL("alter table sensorUsageStatistic add column batteryLevel double;");
                }
                oldVersion += 1;
            }
            // Adds the indoor and Google Fit columns with the same defaults as in onCreate.
            if (oldVersion == 19) {
                db.execSQL("alter table session add column " + "isIndoorSession integer default 0;");
                db.execSQL("alter table session add column " + "isExportedToGoogleFit integer default 0;");
                db.execSQL("alter table session add column " + "isGoogleFitSession integer default 0;");
                db.execSQL("alter table session add column " + "googleFitOrigin text;");
                db.execSQL("alter table session add column " + "googleFitIdentifier text;");
                oldVersion += 1;
            }
            if (oldVersion == 20) {
                oldVersion += 1;
            }
            if (oldVersion == 21) {
                oldVersion += 1;
            }
            if (oldVersion == 22) {
                oldVersion += 1;
            }
            if (oldVersion == 23) {
                oldVersion += 1;
            }
            if (oldVersion == 24) {
                oldVersion += 1;
            }
            if (oldVersion == 25) {
                oldVersion += 1;
            }
            // migrateWorkoutAppType makes sure workout.appType exists, fills null values and
            // resets the default workout rows.
            if (oldVersion == 26) {
                migrateWorkoutAppType(db);
                oldVersion += 1;
            }
            // The session flag column acts as the marker for this whole block. If the flag already
            // exists, the two cadence zone tables are not created here either.
            if (oldVersion == 27) {
                if (!hasColumn(db, "session", "isCadenceZoneStatAvailable")) {
                    db.execSQL("alter table session add column " + "isCadenceZoneStatAvailable integer default 0;");
                    db.execSQL("create table if not exists cadenceZones (_ID integer primary key autoincrement, sessionId integer, maxCadence integer, belowZone1distance integer, belowZone1duration integer, level1 integer, zone1distance integer, zone1duration integer, level2 integer, zone2distance integer, zone2duration integer, level3 integer, zone3distance integer, zone3duration integer, level4 integer, zone4distance integer, zone4duration integer);");
                    db.execSQL("create table if not exists cadenceZoneSettings (_ID integer primary key autoincrement, userId long, level1 integer, level2 integer, level3 integer, level4 integer );");
                }
                oldVersion += 1;
            }
            if (oldVersion == 28) {
                oldVersion += 1;
            }
            // Fills null appType values with this app's type and replaces the default workout
            // rows.
            if (oldVersion == 29) {
                updateWorkoutDefaults(db);
                oldVersion += 1;
            }
            // Deletes the rows of both heart rate zone tables whose level6 is 0. This is the last
            // block, and unlike the others it does not increment oldVersion, so a block for
            // version 31 would first need the increment here in order to match.
            if (oldVersion == 30) {
                db.delete("heartRateZoneSettings", "level6 = 0", null);
                db.delete("heartRateZones", "level6 = 0", null);
            }
            //end of upgrade code
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction in every case. It commits only if setTransactionSuccessful ran,
            // which happens only when every step above has completed without throwing.
            db.endTransaction();
        }
        // Reached only when no step threw. It gives every facade the chance to upgrade its own
        // tables after the schema transaction here has ended.
        VersioningContentProviderManager.getInstance(this.context).onUpgrade(db, FacadeUtils.getFacades(this.context));
    }

    /**
     * Called on every upgrade after block 3, whatever the stored version. Every action in it must
     * therefore leave an already current schema unchanged: columns are added only when missing,
     * and tables only with "if not exists".
     */
    private static void ensureHeartRateZoneSchema(SQLiteDatabase db) {
        /*
         * isHrZoneStatAvailable or isGpsTraceSpeedInKmh may be missing: add whichever is,
         * then make sure the heart rate zone tables exist
         */
        Cursor cursor = db.rawQuery("PRAGMA TABLE_INFO(session)", null);
        // If the query returns no cursor, both column checks are skipped, but the two create
        // statements at the end still run.
        if (cursor != null) {
            boolean hasHrColumn = false;
            boolean hasOutdoorColumn = false;
            while (cursor.moveToNext()) {
                String col = cursor.getString(1);
                // The |= operator keeps each flag true once any row has matched, so the loop reads
                // every column instead of stopping at the first hit.
                hasHrColumn |= "isHrZoneStatAvailable".equalsIgnoreCase(col);
                hasOutdoorColumn |= "isGpsTraceSpeedInKmh".equalsIgnoreCase(col);
            }
            // The cursor is closed before the alter statements below change the same table.
            cursor.close();
            if (!hasHrColumn) {
                db.execSQL("alter table session ADD COLUMN isHrZoneStatAvailable integer default 0;");
            }
            // Repeats block 1's column and data update for a database that reached this point
            // without the column.
            if (!hasOutdoorColumn) {
                db.execSQL("alter table session add column isGpsTraceSpeedInKmh integer default 1;");
                db.execSQL("update session set isGpsTraceSpeedInKmh = 0 where speedTrace is null and numberOfGeoTaggedPhotos is not null and workoutType != 3;");
            }
        }
        // With "if not exists", both creates do nothing on a database that already went through
        // block 3 or was created fresh.
        db.execSQL("create table if not exists heartRateZones (_ID integer primary key autoincrement, sessionId integer, maxHr integer, restHr integer, belowLevel1distance integer, belowLevel1duration integer, level1 integer, level1distance integer, level1duration integer, level2 integer, level2distance integer, level2duration integer, level3 integer, level3distance integer, level3duration integer, level4 integer, level4distance integer, level4duration integer, level5 integer, level5distance integer, level5duration integer, level6 integer, aboveLevel6distance integer, aboveLevel6duration integer);");
        db.execSQL("create table if not exists heartRateZoneSettings (_ID integer primary key autoincrement, userId long, maxHr integer, restHr integer, level1 integer, level2 integer, level3 integer, level4 integer, level5 integer, level6 integer );");
    }

    private void ensureRoutesSchema(SQLiteDatabase db) {
        boolean exists = false;
        Cursor cursor = db.rawQuery("PRAGMA TABLE_INFO(session)", null);
        if (cursor != null) {
            // Compares names ignoring case and stops at the first match.
            while (cursor.moveToNext()) {
                String col = cursor.getString(1);
                if ("routeId".equalsIgnoreCase(col)) {
                    exists = true;
                    break;
                }
            }
            cursor.close();

            // The alter sits inside the branch for a non-null cursor. Without a cursor, routeId is
            // neither checked nor added, but routes is still created.
            if (!exists) {
                db.execSQL("alter table session ADD COLUMN routeId text;");
            }
        }
        db.execSQL("create table if not exists routes (_id integer primary key autoincrement, isBookmarked integer default 0, bookmarkedAt long, communityRating float default -1, createdAt long, description text, distance integer, elevationGain integer, elevationLoss integer, firstLatitude float, firstLongitude float, routeTrace binary, routeTraceCount integer, routeTraceUpdatedAt long, routeTraceVersion integer, isPrivate integer, maxAltitude integer, minAltitude integer, routeName text, isOwned integer default 0, ownedAt long, globalRouteId text, sportTypeId integer, tagsAdditional text, tagsFrequented text, tagsProfile text, tagsRecommended text, tagsSurface text, updatedAt long, isUsed integer default 0, usedAt long, userId long, ownRating float default -1, ratingUserCount integer default -1);");
    }

    /**
     * Creates the table first and then runs each statement from getRouteSearchHistoryIndexes,
     * because an index can only follow the table it names.
     */
    private void createRouteSearchHistoryTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists routeSearchHistory(_id integer primary key autoincrement, userId long default -1, name text, description text, latitude float,longitude float,entered long);");
        for (String sql : getRouteSearchHistoryIndexes()) {
            db.execSQL(sql);
        }
    }

    /**
     * This is upgrade block 14. The appType guard comes first so that the positional workout
     * inserts near the end, ten values each, match a workout table that has ten columns.
     */
    private void addSessionColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "workout", "appType")) {
            db.execSQL("alter table workout add column " + "appType integer default null;");
        }
        // minElevation gets the default 32767 and maxElevation gets -32768, the same as in
        // onCreate's session table. Existing rows receive those values.
        db.execSQL("alter table session add column " + "minElevation integer default " + 32767 + ";");
        db.execSQL("alter table session add column " + "maxElevation integer default " + -32768 + ";");
        db.execSQL("alter table session add column " + "tracesLoaded integer default 0;");
        db.execSQL("alter table session add column " + "deletedAt long default -1;");
        db.execSQL("alter table session add column " + "isInvalid integer default 0;");
        db.execSQL("alter table session add column " + "windDirection integer default -1;");
        db.execSQL("alter table session add column " + "windSpeed real default -1;");
        db.execSQL("alter table session add column " + "humidity integer default -1;");
        db.execSQL("alter table session add column " + "updatedAt long default -1;");
        db.execSQL("alter table session add column " + "encodedTrace text;");
        db.execSQL("alter table session add column " + "lastLatitude real;");
        db.execSQL("alter table session add column " + "lastLongitude real;");
        db.execSQL("alter table session add column " + "locationName text;");
        db.execSQL("alter table session add column " + "dehydration integer default " + -1 + ";");

        // move story runs into their own column and turn them into basic workouts
        db.execSQL("alter table session add column " + "storyRunId integer;");
        // For rows whose workoutType has the StoryRun code, this copies workoutData2 into
        // storyRunId and switches workoutType to the BasicWorkout code. storyRunId must exist
        // before this runs, which is why the line before adds it.
        db.execSQL("UPDATE session SET storyRunId=workoutData2, workoutType=" + WorkoutType.Type.BasicWorkout.getCode() + " WHERE workoutType=" + WorkoutType.Type.StoryRun.getCode());

        db.execSQL("alter table geotaggedPhoto add column " + "url text;");
        db.execSQL("alter table geotaggedPhoto add column " + "assetId long;");

        // Removes photo rows with isUploaded=1. The remaining rows keep null in the url and
        // assetId columns added just above.
        db.delete("geotaggedPhoto", "isUploaded=1", null);

        // Deleting the rows with isDefault=1 before running the inserts again stops the presets
        // from being duplicated. Rows whose isDefault is anything other than 1 are left alone.
        db.delete("workout", "isDefault=1", null);
        //-- re-insert default data into the table
        List<String> defaultWorkouts = getDefaultWorkoutInserts();
        for (String sql : defaultWorkouts) {
            db.execSQL(sql);
        }
        // Added after the inserts. Those inserts target workout, not session, so their order
        // relative to this alter has no effect.
        db.execSQL("alter table session add column " + "workoutData3 integer;");

    }

    /**
     * Repeats the appType guard from addSessionColumns, so the default inserts below always find
     * the column. Rows with a null appType are set to this app's type before the defaults are
     * reset.
     */
    private void migrateWorkoutAppType(SQLiteDatabase db) {
        if (!hasColumn(db, "workout", "appType")) {
            //-- normally added in addSessionColumns; added here if it is still missing
            db.execSQL("alter table workout add column " + "appType integer default null;");
        }
        // The ContentValues holds the single column that the update below writes.
        ContentValues values = new ContentValues();
        values.put("appType", DradatroConfiguration.getAppType(this.context));
        // The re-inserted defaults carry their own appType values, so only rows already present
        // before this call are set to this app's type.
        db.update("workout", values, "appType is null ", null);
        //-- drop any default workout tuples and re-set
        db.delete("workout", "isDefault=1", null);
        for (String sql : getDefaultWorkoutInserts()) {
            db.execSQL(sql);
        }
    }

    /**
     * This is upgrade block 29: the same fill-then-reset sequence as migrateWorkoutAppType, but
     * without the column check. It relies on workout.appType existing, which migrateWorkoutAppType
     * ensures whenever an upgrade passes through block 26.
     */
    private void updateWorkoutDefaults(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("appType", DradatroConfiguration.getAppType(this.context));
        // Rows that already have an appType keep it. Only the null ones receive this app's type
        // before the defaults are replaced.
        db.update("workout", values, "appType is null ", null);
        //-- drop any default workout tuples and re-set
        db.delete("workout", "isDefault=1", null);
        for (String sql : getDefaultWorkoutInserts()) {
            db.execSQL(sql);
        }
    }

    /**
     * Builds a new list on each call, so callers can iterate it independently of one another.
     * Every statement supplies all ten workout columns in table order, with null for _ID so SQLite
     * assigns it. Any change to the workout table's columns has to be reflected in every row here.
     */
    private static List<String> getDefaultWorkoutInserts() {
        List<String> list = new LinkedList<>();
        //@formatter:off
		list.add("INSERT INTO workout VALUES (null, 1, 2, 5000, null, null, 1, 'distance5000_desc', 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 10500, null, null, 1, 'distance10500_desc', 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 21100, null, null, 1, 'distance21100_desc', 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 42200, null, null, 1, 'distance42200_desc', 1, 0);");

		// The same four distances again with isMetric 0, so both values of that flag have rows for
		// appType 0.
		list.add("INSERT INTO workout VALUES (null, 1, 2, 5000, null, null, 1, 'distance5000_desc', 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 10500, null, null, 1, 'distance10500_desc', 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 21100, null, null, 1, 'distance21100_desc', 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 42200, null, null, 1, 'distance42200_desc', 0, 0);");
		//end running

		//cycling
		list.add("INSERT INTO workout VALUES (null, 1, 2, 20000, null, null, 1, 'distance20000_metric_desc', 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 40000, null, null, 1, 'distance40000_metric_desc', 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 60000, null, null, 1, 'distance60000_metric_desc', 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 80000, null, null, 1, 'distance80000_metric_desc', 1, 1);");

		// These rows store fractional distances, such as 16093.439, in the same column, with
		// isMetric 0 and appType 1.
		list.add("INSERT INTO workout VALUES (null, 1, 2, 16093.439, null, null, 1, 'distance10000_imperial_desc', 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 32186.879, null, null, 1, 'distance20000_imperial_desc', 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 64373.758, null, null, 1, 'distance40000_imperial_desc', 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 80467.2, null, null, 1, 'distance50000_imperial_desc', 0, 1);");
		//end cycling

		//mountainbiking
		list.add("INSERT INTO workout VALUES (null, 1, 2, 10000, null, null, 1, 'distance10000_metric_desc', 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 20000, null, null, 1, 'distance20000_metric_desc', 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 30000, null, null, 1, 'distance30000_metric_desc', 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 40000, null, null, 1, 'distance40000_metric_desc', 1, 2);");

		list.add("INSERT INTO workout VALUES (null, 1, 2, 16093.439, null, null, 1, 'distance10000_imperial_desc', 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 24140.16, null, null, 1, 'distance15000_imperial_desc', 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 32186.879, null, null, 1, 'distance20000_imperial_desc', 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 2, 40233.6, null, null, 1, 'distance25000_imperial_desc', 0, 2);");
		//end mountainbiking
		// end sportType

		//start training
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 720000, null, 1, null, null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 1200000, null, 1, null, null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 1800000, null, 1, null, null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 2700000, null, 1, null, null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 3600000, null, 1, null, null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 5400000, null, 1, null, null, 0);");

		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 3600000, null, 1, null, null, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 7200000, null, 1, null, null, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 10800000, null, 1, null, null, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 14400000, null, 1, null, null, 1);");

		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 3600000, null, 1, null, null, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 7200000, null, 1, null, null, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 10800000, null, 1, null, null, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 3, null, 14400000, null, 1, null, null, 2);");
		//end training

		//start cooldown
		list.add("INSERT INTO workout VALUES (null, 1, 0, 5000, 1800000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 10000, 3600000, null, 1, null, 1 ,0);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 5000, 1500000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 10000, 3000000, null, 1, null, 1, 0);");

		list.add("INSERT INTO workout VALUES (null, 1, 0, 5000, 1800000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 10000, 3600000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 5000, 1500000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 10000, 3000000, null, 1, null, 0, 0);");

		// Time values can be SQL expressions, which SQLite evaluates at insert time. For example,
		// 100*60*1000 is stored as 6000000 and 45*60*1000 as 2700000.
		list.add("INSERT INTO workout VALUES (null, 1, 0, 40000, 100*60*1000, null, 1, null, 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 20000, 45*60*1000, null, 1, null, 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 30000, 60*60*1000, null, 1, null, 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 10000, 15*60*1000, null, 1, null, 1, 1);");

		list.add("INSERT INTO workout VALUES (null, 1, 0, 40233.6, 100*60*1000, null, 1, null, 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 24140.16, 45*60*1000, null, 1, null, 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 16093.439, 30*60*1000, null, 1, null, 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 32186.879, 50*60*1000, null, 1, null, 0, 1);");

		list.add("INSERT INTO workout VALUES (null, 1, 0, 40000, 3*60*60*1000, null, 1, null, 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 30000, 2*60*60*1000, null, 1, null, 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 20000, 1*60*60*1000, null, 1, null, 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 10000, 25*60*1000, null, 1, null, 1, 2);");

		list.add("INSERT INTO workout VALUES (null, 1, 0, 40233.6, 3*60*60*1000, null, 1, null, 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 24140.16, 90*60*1000, null, 1, null, 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 16093.439, 60*60*1000, null, 1, null, 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 0, 32186.879, 90*60*1000, null, 1, null, 0, 2);");
		//end cooldown

		//Challenges
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 200, 1, 'calories200_desc', null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 500, 1, 'calories500_desc', null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 800, 1, 'calories800_desc', null, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 1000, 1, 'calories1000_desc', null, 0);");

		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 200, 1, 'calories200_desc', null, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 500, 1, 'calories500_desc', null, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 800, 1, 'calories800_desc', null, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 1000, 1, 'calories1000_desc', null, 1);");

		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 200, 1, 'calories200_desc', null, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 500, 1, 'calories500_desc', null, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 800, 1, 'calories800_desc', null, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 4, null, null, 1000, 1, 'calories1000_desc', null, 2);");
		//end Challenges

		list.add("INSERT INTO workout VALUES (null, 1, 1, 1000, (6*60+30)*1000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1000, (8*60)*1000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1000, (9*60)*1000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1000, (10*60)*1000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1000, (11*60+30)*1000, null, 1, null, 0, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1000, (13*60)*1000, null, 1, null, 0, 0);");

		// These six rows use distance 1609.344 with isMetric 1, while the six above use 1000 with
		// isMetric 0. All twelve have appType 0.
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1609.344, (4*60)*1000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1609.344, (5*60)*1000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1609.344, (6*60)*1000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1609.344, (6*60+30)*1000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1609.344, (7*60)*1000, null, 1, null, 1, 0);");
		list.add("INSERT INTO workout VALUES (null, 1, 1, 1609.344, (8*60)*1000, null, 1, null, 1, 0);");
		//end Runningbenchmark

		//start free endurance running
		list.add("INSERT INTO workout VALUES (null, 1, 7, 25000, 60*60*1000, null, 1, null, 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 30000, 60*60*1000, null, 1, null, 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 35000, 60*60*1000, null, 1, null, 1, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 40000, 60*60*1000, null, 1, null, 1, 1);");

		list.add("INSERT INTO workout VALUES (null, 1, 7, 24140.16, 60*60*1000, null, 1, null, 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 32186.879, 60*60*1000, null, 1, null, 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 40233.6, 60*60*1000, null, 1, null, 0, 1);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 48280.32, 60*60*1000, null, 1, null, 0, 1);");

		list.add("INSERT INTO workout VALUES (null, 1, 7, 20000, 60*60*1000, null, 1, null, 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 25000, 60*60*1000, null, 1, null, 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 30000, 60*60*1000, null, 1, null, 1, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 35000, 60*60*1000, null, 1, null, 1, 2);");

		list.add("INSERT INTO workout VALUES (null, 1, 7, 24140.16, 60*60*1000, null, 1, null, 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 32186.879, 60*60*1000, null, 1, null, 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 40233.6, 60*60*1000, null, 1, null, 0, 2);");
		list.add("INSERT INTO workout VALUES (null, 1, 7, 48280.32, 60*60*1000, null, 1, null, 0, 2);");
		//end free endurance running
        //@formatter:on
        return list;
    }

    /**
     * The single source of the routeSearchHistory index statement, used by both onCreate and
     * createRouteSearchHistoryTable.
     */
    private static List<String> getRouteSearchHistoryIndexes() {
        List<String> list = new ArrayList<>();
        list.add("create index if not exists idxSearchHistoryUser on routeSearchHistory (userId);");
        return list;
    }

    private static boolean hasColumn(final SQLiteDatabase db, final String table, final String column) {
        Cursor c = db.rawQuery("PRAGMA TABLE_INFO(" + table + ")", null);
        if (c != null) {
            boolean found = false;
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(1))) {
                    found = true;
                    break;
                }
            }
            // Closes the cursor through CursorHelper on both the found and the not-found path
            // before returning.
            CursorHelper.closeCursor(c);
            return found;
        }
        return false;
    }
}
