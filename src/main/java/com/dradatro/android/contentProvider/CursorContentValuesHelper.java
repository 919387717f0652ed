/*
 * Converts between the app's session, sensor, photo, route, workout and records objects and the
 * ContentValues rows and Cursor results used by the content provider. Writer methods build one
 * ContentValues (or an array of them) per object and fill derived columns such as month, year,
 * isIndoor and the trace availability flags. Reader methods start at a cursor's first row and map
 * named columns back into objects, turning a missing column into a null result instead of an
 * exception in most cases. Every method is static and no field is kept; the only shared inputs are
 * the settings singletons that supply the user id and the unit system. Records travel as strings
 * in memory and as numbers in rows, and the parse and toString helpers at the end convert between
 * the two, with -1 and "none" standing for the same empty value.
 */
package com.dradatro.android.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import at.dradatro.server.comm.resources.data.sportsession.AdditionalInfoRequest;
import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;
import at.dradatro.server.comm.resources.data.sportsession.RecordsData;
import at.dradatro.server.comm.resources.data.sportsession.RecordsEntryData;
import at.dradatro.server.comm.resources.data.sportsession.part.SensorInfo;
import at.dradatro.server.comm.resources.data.sportsession.part.Zone;
import at.dradatro.server.comm.resources.data.sportsession.v2.Photos;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetails;

import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.GradientZoneData;
import com.dradatro.android.data.HeartRateZoneSettings;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.ManualSessionData;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.AppConstants;
import com.dradatro.android.util.Base64Helper;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.util.FastestSplits;
import com.dradatro.android.viewmodel.CadenceZoneSettings;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds no state. No method here closes a cursor, so the cursor's lifetime stays with whoever
 * queried it, and reader methods leave its position wherever their loop stopped.
 */
public final class CursorContentValuesHelper
{
    /**
     * Builds the row for a manually entered session. Only the inputs' figures come from
     * manualSessionData; the flags are fixed: not live tracked, complete, and serverUpdatedAt 0,
     * unlike runSessionDetailsValues which takes the server's timestamp.
     */
    public final static ContentValues manualSessionValues(final ManualSessionData manualSessionData)
    {
        final ContentValues values = new ContentValues();
        values.put("avgSpeed", manualSessionData.getAvgSpeed());
        values.put("calories", manualSessionData.getCalories());
        values.put("distance", manualSessionData.getDistance());
        values.put("startTime", manualSessionData.getStartTime());
        values.put("endTime", manualSessionData.getEndTime());
        values.put("runtime", manualSessionData.getDuration());
        values.put("workoutType", manualSessionData.getWorkoutType());
        values.put("sportType", manualSessionData.getSportType());
        values.put("isLiveTracking", 0);
        values.put("isComplete", 1);
        // The indoor flag is derived from the sport type through isIndoorSportType and stored as
        // an integer 1 or 0, the same convention the other writers use.
        values.put("isIndoor", isIndoorSportType(manualSessionData.getSportType()) ? 1 : 0);

        // Month and year come from startTime through Calendar.getInstance, which uses the device's
        // default time zone, so the same start instant can land in a different month on devices in
        // different zones.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(manualSessionData.getStartTime());
        // Calendar.MONTH counts from zero, hence the +1: a start in January stores 1 and one in
        // December stores 12.
        values.put("month", calendar.get(Calendar.MONTH) + 1);
        values.put("year", calendar.get(Calendar.YEAR));
        values.put("serverUpdatedAt", 0);
        // The user id is read from the settings singleton at call time, so settings must already
        // be loaded; every session row built here is tied to whichever user is active at that
        // moment.
        values.put("userId", DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
        return values;
    }

    /**
     * Builds the row for the session being recorded from its view model. Most values are read from
     * observable holders with get() and stored directly; heart rates, weather, subtype data and
     * the last location are optional and are left out of the row when missing, so an update keeps
     * what the stored row already has for those columns.
     */
    public final static ContentValues currentSessionValues(final CurrentSessionViewModel currentSession)
    {
        final ContentValues values = new ContentValues();

        // Heart rates of 25 or less count as no reading and the column is omitted entirely rather
        // than written: an average of 20 writes nothing, 26 writes 26. The null check comes first
        // so intValue never runs on a null.
        if(currentSession.avgHeartRate != null && currentSession.avgHeartRate.intValue() > 25) values.put("avgPulse", currentSession.avgHeartRate);
        if(currentSession.maxHeartRate != null && currentSession.maxHeartRate.intValue() > 25) values.put("maxPulse", currentSession.maxHeartRate);
        // The temperature and condition holders may themselves be null; when present their inner
        // value is stored as it is, with no range check.
        if(currentSession.temperature != null) values.put("temperature", currentSession.temperature.get());
        if(currentSession.condition != null) values.put("weatherId", currentSession.condition.get());

        // From here the holders are dereferenced without null checks, so the view model must have
        // every one of these initialised before this is called.
        values.put("avgSpeed", currentSession.avgSpeed.get());
        values.put("maxSpeed", currentSession.maxSpeed.get());
        values.put("calories", currentSession.calories.get());
        values.put("distance", currentSession.distance.get());
        values.put("elevationGain", currentSession.elevationGain.get());
        values.put("elevationLoss", currentSession.elevationLoss.get());
        values.put("elevationGainGps", currentSession.gpsElevationGain);
        values.put("elevationLossGps", currentSession.gpsElevationLoss);
        // Indoor is derived from the current sport type, the same rule manualSessionValues uses,
        // so both kinds of locally created session agree on the flag.
        values.put("isIndoor", isIndoorSportType(currentSession.sportType.get()) ? 1 : 0);
        // The live flag is a Boolean holder unboxed here, stored as 1 or 0.
        values.put("isLiveTracking", currentSession.isLiveSession.get() ? 1 : 0);
        values.put("serverSessionId", currentSession.getServerSessionId());
        values.put("avgCadence", currentSession.avgCadence.get());
        values.put("maxCadence", currentSession.maxCadence.get());
        values.put("crankRevolutions", currentSession.crankRevolutions.get());
        values.put("wheelCircumference", currentSession.wheelCircumference.get());
        values.put("numberOfGeoTaggedPhotos", currentSession.getNumOfGeoTaggedPhotos());
        // Pause time is stored separately from runtime; this method does not subtract one from the
        // other.
        values.put("pauseInMillis", currentSession.getPauseTime());
        values.put("runtime", currentSession.duration.get());
        // The main workout type must be set, since getCode is called on it directly; the subtype
        // and the three data values below are optional and are omitted when null.
        values.put("workoutType", currentSession.workoutType.get().getCode());

        if(currentSession.workoutSubType.get() != null)
        {
            values.put("workoutSubType", currentSession.workoutSubType.get().getCode());
        }

        if(currentSession.workoutSubTypeData1.get() != null)
        {
            values.put("workoutData1", currentSession.workoutSubTypeData1.get());
        }

        if(currentSession.workoutSubTypeData2.get() != null)
        {
            values.put("workoutData2", currentSession.workoutSubTypeData2.get());
        }

        if(currentSession.workoutSubTypeData3.get() != null)
        {
            values.put("workoutData3", currentSession.workoutSubTypeData3.get());
        }

        // Sport type is stored as well as used above for isIndoor, so both columns always come
        // from the same value.
        values.put("sportType", currentSession.sportType.get());
        values.put("startTime", currentSession.getStartTime());
        // Same month and year derivation as in manualSessionValues: zero-based MONTH plus one, in
        // the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentSession.getStartTime());
        values.put("month", calendar.get(Calendar.MONTH) + 1);
        values.put("year", calendar.get(Calendar.YEAR));
        // serverUpdatedAt 0 marks a locally produced row; runSessionDetailsValues is the writer
        // that stores a server timestamp here.
        values.put("serverUpdatedAt", 0);
        values.put("userId", DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());

        // Weather, elevation range and dehydration are written unconditionally, so whatever the
        // holders contain, including defaults, reaches the row.
        values.put("windDirection", currentSession.windDirectionDegree.get());
        values.put("windSpeed", currentSession.windSpeed.get());
        values.put("humidity", currentSession.relativeHumidity.get());
        values.put("maxElevation", currentSession.maxElevation.get());
        values.put("minElevation", currentSession.minElevation.get());
        values.put("dehydration", currentSession.getDehydration());

        // The last latitude and longitude are written only when a valid location was recorded;
        // otherwise both columns are left out together, never one without the other.
        if(currentSession.lastValidLocation != null)
        {
            values.put("lastLatitude", currentSession.lastValidLocation.getLocation().getLatitude());
            values.put("lastLongitude", currentSession.lastValidLocation.getLocation().getLongitude());
        }
        // Written even when null, so a null name is stored as it is rather than skipped.
        values.put("locationName", currentSession.locationName);

        // Story run and ghost run ids are stored unconditionally; a null held value is put as null
        // rather than skipped.
        values.put("storyRunId", currentSession.storyRunId.get());

        values.put("ghostRunSessionId", currentSession.ghostRunSessionId.get());

        return values;
    }

    /**
     * Builds the row for one geotagged photo. The three location columns are written only when the
     * photo has a location, and then always together; every other column is written as the getters
     * return it.
     */
    public final static ContentValues geotaggedPhotoValues(final GeotaggedPhoto geotaggedPhoto)
    {
        final ContentValues values = new ContentValues();

        if(geotaggedPhoto.getLocation() != null)
        {
            values.put("altitude", geotaggedPhoto.getLocation().getAltitude());
            values.put("latitude", geotaggedPhoto.getLocation().getLatitude());
            values.put("longitude", geotaggedPhoto.getLocation().getLongitude());
        }
        values.put("distance", geotaggedPhoto.getDistance());
        values.put("duration", geotaggedPhoto.getDuration());
        values.put("fileName", geotaggedPhoto.getFileName());
        values.put("fileSize", geotaggedPhoto.getFileSize());
        values.put("height", geotaggedPhoto.getHeight());
        // internalSessionId links the photo row to its session; readGeotaggedPhoto later reads
        // this same column back.
        values.put("internalSessionId", geotaggedPhoto.getInternalSessionId());
        values.put("isUploaded", geotaggedPhoto.isUploaded());
        values.put("note", geotaggedPhoto.getNote());
        // The photo's own id goes into photoId here, while readGeotaggedPhoto reads its id from
        // the "_ID" column.
        values.put("photoId", geotaggedPhoto.getId());
        values.put("timestamp", geotaggedPhoto.getTimestamp());
        values.put("width", geotaggedPhoto.getWidth());

        return values;
    }

    /********************************************************************************************************************************************************/
    /* Read data from a cursor and return it 																																*/
    /********************************************************************************************************************************************************/
    private final static SessionGpsData readSessionGpsData(final Cursor cursor)
    {
        // Reads only the cursor's current row and never moves it. Any column missing from the
        // projection makes getColumnIndexOrThrow throw, and the catch turns the whole row into
        // null rather than returning a half-filled object.
        SessionGpsData result = null;
        if(cursor != null)
        {
            // The object is created before the reads so each setter can fill it in turn; on
            // failure it is discarded by the catch below.
            result = new SessionGpsData();
            try
            {
                result.setAccuracy(cursor.getInt(cursor.getColumnIndexOrThrow("accuracy")));
                result.setAltitude(cursor.getFloat(cursor.getColumnIndexOrThrow("altitude")));
                result.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
                result.setElevationGain(cursor.getFloat(cursor.getColumnIndexOrThrow("elevationGain")));
                result.setElevationLoss(cursor.getFloat(cursor.getColumnIndexOrThrow("elevationLoss")));
                result.setInternalSessionId(cursor.getLong(cursor.getColumnIndexOrThrow("internalSessionId")));
                // Latitude and longitude are read with getFloat, so coordinates come back at float
                // precision whatever precision the column holds.
                result.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow("latitude")));
                result.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow("longitude")));
                result.setRunTime(cursor.getInt(cursor.getColumnIndexOrThrow("runtime")));
                result.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("speed")));
                // The two timestamp columns use a capital S in TimeStamp; the names must match the
                // projection exactly.
                result.setSystemTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("systemTimeStamp")));
                result.setLocationTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("locationTimeStamp")));
            }
            catch(Exception e)
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Walks every row from the first. A null cursor gives null, an empty cursor gives an empty
     * list, and a row that fails to read is added as a null entry, so the list size always equals
     * the row count and callers must check entries. The cursor is left past its last row.
     */
    public final static List<SessionGpsData> readSessionGpsDataList(final Cursor cursor)
    {
        List<SessionGpsData> gpsData = null;

        if(cursor != null)
        {
            gpsData = new Vector<SessionGpsData>();
            boolean next = cursor.moveToFirst();
            while(next)
            {
                gpsData.add(CursorContentValuesHelper.readSessionGpsData(cursor));
                next = cursor.moveToNext();
            }
        }

        return gpsData;
    }

    /**
     * Reads the current row without moving the cursor. The object is created up front and replaced
     * by null if any column is missing; the broad catch also covers a null cursor, which would
     * throw inside the try.
     */
    private final static HeartRateDataNew readHeartRateData(final Cursor cursor)
    {
        HeartRateDataNew result = new HeartRateDataNew();

        try
        {
            result.setInternalSessionId(cursor.getLong(cursor.getColumnIndexOrThrow("internalSessionId")));
            result.setHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("heartRate")));
            result.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            result.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
            result.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
        }
        catch(Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Same traversal rules as readSessionGpsDataList: null for a null cursor, one entry per row,
     * and null entries for rows that fail.
     */
    public final static List<HeartRateDataNew> readHeartRateDataList(final Cursor cursor)
    {
        List<HeartRateDataNew> hrData = null;

        if(cursor != null)
        {
            hrData = new Vector<HeartRateDataNew>();
            boolean next = cursor.moveToFirst();
            while(next)
            {
                hrData.add(CursorContentValuesHelper.readHeartRateData(cursor));
                next = cursor.moveToNext();
            }
        }

        return hrData;
    }

    /**
     * Reads one bike sensor row; the total crank revolutions come from the "totalRevs" column and
     * speed is read as an int, dropping any fractional part the column holds.
     */
    private final static BikeDataNew readBikeData(final Cursor cursor)
    {
        BikeDataNew result = new BikeDataNew();

        try
        {
            result.setInternalSessionId(cursor.getLong(cursor.getColumnIndexOrThrow("internalSessionId")));
            result.setCadence(cursor.getInt(cursor.getColumnIndexOrThrow("cadence")));
            result.setSpeed(cursor.getInt(cursor.getColumnIndexOrThrow("speed")));
            result.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            result.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
            result.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
            result.setTotalCrankRevolutions(cursor.getInt(cursor.getColumnIndexOrThrow("totalRevs")));
        }
        catch(Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Same traversal rules as the other list readers: null cursor gives null, a failed row gives a
     * null entry.
     */
    public final static List<BikeDataNew> readBikeDataList(final Cursor cursor)
    {
        List<BikeDataNew> bikeData = null;

        if(cursor != null)
        {
            bikeData = new Vector<BikeDataNew>();
            boolean next = cursor.moveToFirst();
            while(next)
            {
                bikeData.add(CursorContentValuesHelper.readBikeData(cursor));
                next = cursor.moveToNext();
            }
        }

        return bikeData;
    }

    /**
     * Unlike the other list readers this never returns null: a null or empty cursor gives an empty
     * list. Entries can still be null when a row fails in readGeotaggedPhoto.
     */
    @NonNull public final static List<GeotaggedPhoto> readGeotaggedPhotoList(final Cursor cursor)
    {
        final List<GeotaggedPhoto> geotaggedPhotos = new Vector<GeotaggedPhoto>();

        if(cursor != null)
        {
            boolean next = cursor.moveToFirst();
            while(next)
            {
                geotaggedPhotos.add(CursorContentValuesHelper.readGeotaggedPhoto(cursor));

                next = cursor.moveToNext();
            }
        }

        return geotaggedPhotos;
    }

    /**
     * Reads every column into locals first and builds the photo only after all reads succeed, so a
     * missing column leaves the result null and no partly filled photo is returned.
     */
    private final static GeotaggedPhoto readGeotaggedPhoto(final Cursor cursor)
    {
        if(cursor == null) return null;

        GeotaggedPhoto result = null;
        try
        {
            // internalSessionId is read as an int here, whereas the GPS, heart rate and bike
            // readers read the same column name with getLong.
            final int internalSessionId = cursor.getInt(cursor.getColumnIndexOrThrow("internalSessionId"));
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_ID"));
            final int width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
            final int height = cursor.getInt(cursor.getColumnIndexOrThrow("height"));
            final int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("fileSize"));
            final String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
            final String note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
            final long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            final int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
            final int distance = cursor.getInt(cursor.getColumnIndexOrThrow("distance"));
            final boolean isUploaded = cursor.getInt(cursor.getColumnIndexOrThrow("isUploaded")) > 0;

            final float longitude = cursor.getFloat(cursor.getColumnIndexOrThrow("longitude"));
            final float latitude = cursor.getFloat(cursor.getColumnIndexOrThrow("latitude"));
            final float altitude = cursor.getFloat(cursor.getColumnIndexOrThrow("altitude"));

            // The url column is read with getString, which can give null when the row has no url.
            final String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));

            // The coordinate is built with longitude first, then latitude, then altitude; swapping
            // these arguments would silently place the photo elsewhere.
            result = new GeotaggedPhoto(internalSessionId, id, width, height, fileSize, fileName, note, timestamp, duration, distance, isUploaded, new GpsCoordinate(
                longitude, latitude, altitude), url);
        }
        catch(Exception e)
        {
            //use the assigned default value
        }

        return result;
    }

    /**
     * Reads heart rate zone settings from the first row only; any further rows are ignored. A null
     * or empty cursor, or any missing column, gives null. The eight values go into the constructor
     * in column order: maximum, resting, then levels one to six.
     */
    public final static HeartRateZoneSettings readHeartRateZoneSettings(final Cursor cursor)
    {
        HeartRateZoneSettings result = null;

        if(cursor == null) return null;

        if(cursor.moveToFirst())
        {
            try
            {
                final int maxHr = cursor.getInt(cursor.getColumnIndexOrThrow("maxHr"));
                final int restHr = cursor.getInt(cursor.getColumnIndexOrThrow("restHr"));
                final int level1 = cursor.getInt(cursor.getColumnIndexOrThrow("level1"));
                final int level2 = cursor.getInt(cursor.getColumnIndexOrThrow("level2"));
                final int level3 = cursor.getInt(cursor.getColumnIndexOrThrow("level3"));
                final int level4 = cursor.getInt(cursor.getColumnIndexOrThrow("level4"));
                final int level5 = cursor.getInt(cursor.getColumnIndexOrThrow("level5"));
                final int level6 = cursor.getInt(cursor.getColumnIndexOrThrow("level6"));

                result = new HeartRateZoneSettings(maxHr, restHr, level1, level2, level3, level4, level5, level6);
            }
            catch(Exception e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Reads four cadence zone levels from the first row only, with the same null rules as
     * readHeartRateZoneSettings: null cursor, empty cursor or missing column gives null.
     */
    public final static CadenceZoneSettings readCadenceZoneSettings(final Cursor cursor)
    {
        CadenceZoneSettings result = null;

        if(cursor == null) return null;

        if(cursor.moveToFirst())
        {
            try
            {
                final int level1 = cursor.getInt(cursor.getColumnIndexOrThrow("level1"));
                final int level2 = cursor.getInt(cursor.getColumnIndexOrThrow("level2"));
                final int level3 = cursor.getInt(cursor.getColumnIndexOrThrow("level3"));
                final int level4 = cursor.getInt(cursor.getColumnIndexOrThrow("level4"));

                result = new CadenceZoneSettings(level1, level2, level3, level4);
            }
            catch(Exception e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Rebuilds records from one row per record type. Each row fills the matching field in both the
     * achievements and the positions entry, turning -1 back into "none"; for example a
     * "fastest_km" row with achievement 3 and position -1 sets fastestKm to "3" and "none". Types
     * that never appear keep whatever the new RecordsEntryData holds.
     */
    public final static RecordsData readRecordsData(final Cursor cursor)
    {
        RecordsData result = null;

        if(cursor != null && cursor.moveToFirst())
        {
            try
            {
                // Both entries are created before the loop so every matched row can set its field
                // without a null check.
                result = new RecordsData();
                result.setAchievements(new RecordsEntryData());
                result.setPositions(new RecordsEntryData());

                do
                {
                    // Column indexes use getColumnIndex rather than the throwing variant here. A
                    // null type makes equals throw, and the catch below turns that into a null
                    // result.
                    final String type = cursor.getString(cursor.getColumnIndex("type"));

                    // The type strings here must match those written by recordsValues exactly,
                    // since rows are matched by plain string equality.
                    if(type.equals("fastest_5_km"))
                    {
                        result.getAchievements().setFastest5k(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions()
                            .setFastest5k(CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_3_mi"))
                    {
                        result.getAchievements().setFastest3Mi(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions()
                            .setFastest3Mi(CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_mi"))
                    {
                        result.getAchievements().setFastestMi(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastestMi(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_km"))
                    {
                        result.getAchievements().setFastestKm(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastestKm(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_10_km"))
                    {
                        result.getAchievements().setFastest10k(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastest10k(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_20_km"))
                    {
                        result.getAchievements().setFastest20k(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastest20k(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_50_km"))
                    {
                        result.getAchievements().setFastest50k(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastest50k(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_100_km"))
                    {
                        result.getAchievements().setFastest100k(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastest100k(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_half_marathon"))
                    {
                        result.getAchievements().setFastestHalfMarathon(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastestHalfMarathon(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else if(type.equals("fastest_marathon"))
                    {
                        result.getAchievements().setFastestMarathon(
                            CursorContentValuesHelper.achievementToString(cursor.getInt(cursor.getColumnIndex("achievement"))));
                        result.getPositions().setFastestMarathon(
                            CursorContentValuesHelper.positionToString(cursor.getLong(cursor.getColumnIndex("position"))));
                    }
                    else
                    {
                        // One unknown type discards the whole result, including fields already
                        // filled from earlier rows, and returns at once.
                        result = null;
                        return result;
                    }
                }
                while(cursor.moveToNext());
            }
            catch(Exception e)
            {
                // Any other failure while reading also yields null rather than a partial
                // RecordsData.
                result = null;
            }
        }

        return result;
    }

    /**
     * Reads one speed row. Only IllegalArgumentException from a missing column is caught. The
     * single timestamp column fills both the timestamp and the sensor timestamp, duration comes
     * from the "runtime" column, and the source is always set to the speed sensor regardless of
     * what the row holds.
     */
    private final static SpeedData readSpeedData(final Cursor cursor)
    {
        SpeedData result = null;

        if(cursor != null)
        {
            result = new SpeedData();
            try
            {
                result.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("runtime")));
                result.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("speed")));
                result.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                result.setSensorTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                result.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
                result.setSourceType(Sensor.SourceType.SPEED_SENSOR);
            }
            catch(IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Same traversal rules as the other list readers: null for a null cursor, one entry per row,
     * null entries for rows with a missing column.
     */
    public final static List<SpeedData> readSpeedDataList(final Cursor cursor)
    {
        List<SpeedData> data = null;

        if(cursor != null)
        {
            data = new Vector<SpeedData>();
            boolean next = cursor.moveToFirst();
            while(next)
            {
                data.add(CursorContentValuesHelper.readSpeedData(cursor));
                next = cursor.moveToNext();
            }
        }

        return data;
    }

    /**
     * Reads one altitude row; the altitude comes from the "elevation" column and duration from
     * "runtime". Only IllegalArgumentException from a missing column is caught and turns the row
     * into null.
     */
    private final static AltitudeData readAltitudeData(final Cursor cursor)
    {
        AltitudeData result = null;

        if(cursor != null)
        {
            result = new AltitudeData();
            try
            {
                result.setElevationGain(cursor.getFloat(cursor.getColumnIndexOrThrow("elevationGain")));
                result.setAltitude(cursor.getFloat(cursor.getColumnIndexOrThrow("elevation")));
                result.setElevationLoss(cursor.getFloat(cursor.getColumnIndexOrThrow("elevationLoss")));
                result.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
                result.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("runtime")));
                // The source type is read as a short, so the stored value must fit that range.
                result.setSourceType(cursor.getShort(cursor.getColumnIndexOrThrow("sourceType")));
                result.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
            }
            catch(IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Same traversal rules as the other list readers, with a null entry for any row that fails.
     */
    public final static List<AltitudeData> readAltitudeDataList(final Cursor cursor)
    {
        List<AltitudeData> data = null;

        if(cursor != null)
        {
            data = new Vector<AltitudeData>();
            boolean next = cursor.moveToFirst();
            while(next)
            {
                data.add(CursorContentValuesHelper.readAltitudeData(cursor));
                next = cursor.moveToNext();
            }
        }

        return data;
    }

    /********************************************************************************************************************************************************/
    /* Big method to convert a run session detail instance into a content values instance 													*/
    /********************************************************************************************************************************************************/
    public final static ContentValues runSessionDetailsValues(final RunSessionDetails runSessionResponse, final boolean isWorkoutTypeComplete,
                                                              final Context ctx)
    {
        final ContentValues values = new ContentValues();

        //Summary Data
        values.put("calories", runSessionResponse.getCalories());
        // Distance, runtime and elevation come straight from the response; the GPS-based gain and
        // loss are kept in separate columns from the plain ones.
        values.put("distance", runSessionResponse.getDistance());
        values.put("runtime", runSessionResponse.getDuration());
        values.put("elevationGain", runSessionResponse.getElevationGain());
        values.put("elevationLoss", runSessionResponse.getElevationLoss());
        values.put("elevationGainGps", runSessionResponse.getGpsElevationGain());
        values.put("elevationLossGps", runSessionResponse.getGpsElevationLoss());
        values.put("endTime", runSessionResponse.getEndTime());

        // isGpsAvailable is written only when the response has a GPS block at all, so a response
        // without one leaves that column out of the row.
        if(runSessionResponse.getGpsData() != null)
        {
            // The first coordinates need both latitude and longitude, so a half-known start point
            // is never stored.
            if(runSessionResponse.getGpsData().getLatitude() != null && runSessionResponse.getGpsData().getLongitude() != null)
            {
                values.put("firstLatitude", runSessionResponse.getGpsData().getLatitude());
                values.put("firstLongitude", runSessionResponse.getGpsData().getLongitude());
            }
            boolean isGpsAvailable = false;
            // A trace is decoded only when its count is above zero and the trace string exists.
            // The string's bytes are Base64 decoded into a blob, and count and version are stored
            // only after a successful decode. A decode IOException is logged and the flag stays 0,
            // while the first coordinates above are still kept. A count of 0 with a trace gives
            // isGpsAvailable 0 and no trace columns.
            if(runSessionResponse.getGpsData().getCount() != null && runSessionResponse.getGpsData().getCount() > 0
                    && runSessionResponse.getGpsData().getTrace() != null)
            {
                try
                {
                    values.put("gpsTrace", Base64Helper.decode(runSessionResponse.getGpsData().getTrace().getBytes()));
                    values.put("gpsTraceCount", runSessionResponse.getGpsData().getCount());
                    values.put("gpsTraceVersion", runSessionResponse.getGpsData().getVersion());
                    isGpsAvailable = true;
                }
                catch(IOException e)
                {
                    Logger.error("dradatro",
                        "ContentvaluesAndCurosrHelper::addSession, runsessionDetailResponse, gpsTrace b64Decode", e);
                }
            }
            values.put("isGpsAvailable", isGpsAvailable ? 1 : 0);
        }
        // Average and maximum pulse are stored whenever the heart rate block exists, even when its
        // trace is missing or fails to decode.
        if(runSessionResponse.getHeartRateData() != null)
        {
            values.put("avgPulse", runSessionResponse.getHeartRateData().getAvg());
            values.put("maxPulse", runSessionResponse.getHeartRateData().getMax());
            boolean isHrAvailable = false;
            // Same decode rule as the GPS trace: positive count, non-null trace, and the count and
            // version stored only with a successful decode.
            if(runSessionResponse.getHeartRateData().getCount() != null && runSessionResponse.getHeartRateData().getCount() > 0
                    && runSessionResponse.getHeartRateData().getTrace() != null)
            {
                try
                {
                    values.put("hrTrace", Base64Helper.decode(runSessionResponse.getHeartRateData().getTrace().getBytes()));
                    values.put("hrTraceCount", runSessionResponse.getHeartRateData().getCount());
                    values.put("hrTraceVersion", runSessionResponse.getHeartRateData().getVersion());
                    isHrAvailable = true;
                }
                catch(IOException e)
                {
                    Logger.error("dradatro",
                        "ContentvaluesAndCurosrHelper::addSession, runsessionDetailResponse, hrTrace b64Decode", e);
                }
            }
            values.put("isHrAvailable", isHrAvailable ? 1 : 0);

            final List<Zone> hrZones = runSessionResponse.getHeartRateData().getZones();
            // Heart rate zone statistics need at least six zones: five zones give 0, six or more
            // give 1.
            final boolean isHrZoneStatAvailable = hrZones != null && hrZones.size() >= 6;
            values.put("isHrZoneStatAvailable", isHrZoneStatAvailable ? 1 : 0);

            // The sensor usage flag depends only on whether the heart rate block names a sensor,
            // not on any trace.
            final boolean isStatisticAvailable = runSessionResponse.getHeartRateData().getSensor() != null;
            values.put("isSensorUsageStatisticAvailable", isStatisticAvailable ? 1 : 0);
        }
        // Speed follows the same pattern: summary values whenever the block exists, trace columns
        // only after a successful decode.
        if(runSessionResponse.getSpeedData() != null)
        {
            values.put("avgSpeed", runSessionResponse.getSpeedData().getAvg());
            values.put("maxSpeed", runSessionResponse.getSpeedData().getMax());
            boolean isSpeedAvailable = false;
            if(runSessionResponse.getSpeedData().getCount() != null && runSessionResponse.getSpeedData().getCount() > 0
                    && runSessionResponse.getSpeedData().getTrace() != null)
            {
                try
                {
                    values.put("speedTrace", Base64Helper.decode(runSessionResponse.getSpeedData().getTrace().getBytes()));
                    values.put("speedTraceCount", runSessionResponse.getSpeedData().getCount());
                    values.put("speedTraceVersion", runSessionResponse.getSpeedData().getVersion());
                    isSpeedAvailable = true;
                }
                catch(IOException e)
                {
                    Logger.error("dradatro",
                        "ContentvaluesAndCurosrHelper::addSession, runsessionDetailResponse, speedTrace b64Decode", e);
                }
            }

            values.put("isSpeedAvailable", isSpeedAvailable ? 1 : 0);
        }

        // Elevation has no summary values here, only the trace and its flag; the gain and loss
        // columns were already filled from the session summary above.
        if(runSessionResponse.getElevationData() != null)
        {
            boolean isElevationAvailable = false;
            if(runSessionResponse.getElevationData().getCount() != null && runSessionResponse.getElevationData().getCount() > 0
                    && runSessionResponse.getElevationData().getTrace() != null)
            {
                try
                {
                    values.put("elevationTrace", Base64Helper.decode(runSessionResponse.getElevationData().getTrace().getBytes()));
                    values.put("elevationTraceCount", runSessionResponse.getElevationData().getCount());
                    values.put("elevationTraceVersion", runSessionResponse.getElevationData().getVersion());
                    isElevationAvailable = true;
                }
                catch(IOException e)
                {
                    Logger.error("dradatro",
                        "ContentvaluesAndCurosrHelper::addSession, runsessionDetailResponse, elevationTrace b64Decode", e);
                }
            }
            values.put("isElevationAvailable", isElevationAvailable ? 1 : 0);
        }

        // Cadence follows the same pattern as heart rate, with its own zone flag below.
        if(runSessionResponse.getCadenceData() != null)
        {
            values.put("avgCadence", runSessionResponse.getCadenceData().getAvg());
            values.put("maxCadence", runSessionResponse.getCadenceData().getMax());

            boolean isCadenceAvailable = false;
            if(runSessionResponse.getCadenceData().getCount() != null && runSessionResponse.getCadenceData().getCount() > 0
                    && runSessionResponse.getCadenceData().getTrace() != null)
            {
                try
                {
                    values.put("cadenceTrace", Base64Helper.decode(runSessionResponse.getCadenceData().getTrace().getBytes()));
                    values.put("cadenceTraceCount", runSessionResponse.getCadenceData().getCount());
                    values.put("cadenceTraceVersion", runSessionResponse.getCadenceData().getVersion());
                    isCadenceAvailable = true;
                }
                catch(IOException e)
                {
                    Logger.error("dradatro",
                        "ContentvaluesAndCurosrHelper::addSession, runsessionDetailResponse, cadenceTrace b64Decode", e);
                }
            }
            values.put("isCadenceAvailable", isCadenceAvailable ? 1 : 0);

            final List<Zone> cadenceZones = runSessionResponse.getCadenceData().getZones();
            // Unlike heart rate, one cadence zone is enough to mark cadence zone statistics as
            // available.
            final boolean isCadenceZoneStatAvailable = cadenceZones != null && cadenceZones.size() > 0;
            values.put("isCadenceZoneStatAvailable", isCadenceZoneStatAvailable ? 1 : 0);
        }

        /**
         * Additional Info
         */
        final AdditionalInfoRequest infoData = runSessionResponse.getAdditionalInfoData();
        // Both branches write the same five columns, so a server session row always has feeling,
        // surface, weather, temperature and note, with 0, -300 and an empty string standing for
        // missing values.
        if(infoData != null)
        {
            final Integer feelingId = infoData.getFeelingId();
            values.put("feelingId", feelingId == null ? 0 : feelingId);

            final Integer surfaceId = infoData.getSurfaceId();
            values.put("surfaceId", surfaceId == null ? 0 : surfaceId);

            final Integer weatherId = infoData.getWeatherId();
            values.put("weatherId", weatherId == null ? 0 : weatherId);

            final Float temperature = infoData.getTemperature();
            // A missing temperature and a NaN both store -300, so readers only have to check for
            // one marker value.
            values.put("temperature", temperature == null || temperature.isNaN() ? -300F : temperature);

            final String notes = infoData.getNotes();
            values.put("note", notes == null ? "" : notes);
        }
        else
        {
            values.put("feelingId", 0);
            values.put("surfaceId", 0);
            values.put("weatherId", 0);
            values.put("temperature", -300f);
            values.put("note", "");
        }

        // The server session id links the local row to the server copy.
        values.put("serverSessionId", runSessionResponse.getId());
        values.put("sportType", runSessionResponse.getSportTypeId());
        values.put("startTime", runSessionResponse.getStartTime());
        // Month and year use the same zero-based MONTH plus one rule as the local writers, in the
        // device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(runSessionResponse.getStartTime());
        values.put("month", calendar.get(Calendar.MONTH) + 1);
        values.put("year", calendar.get(Calendar.YEAR));
        // The server's update time is stored here, unlike the local writers which store 0.
        values.put("serverUpdatedAt", runSessionResponse.getUpdatedAt());

        // Sessions built from a server response are always marked online and complete.
        values.put("isOnline", 1);
        values.put("isComplete", 1);
        values.put("userId", DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
        final Boolean isLiveTracking = runSessionResponse.getLiveTrackingEnabled();
        // A null live tracking flag is stored as false rather than left out.
        values.put("isLiveTracking", isLiveTracking == null ? false : isLiveTracking);

        values.put("pauseInMillis", runSessionResponse.getPause());

        // Cheering counts are written only when the response carries a cheering summary; otherwise
        // both columns are left out together.
        if(runSessionResponse.getCheeringSummary() != null)
        {
            values.put("numberOfCheeringsReceived", runSessionResponse.getCheeringSummary().getNoOfCheerings());
            values.put("numberOfFriendsCheered", runSessionResponse.getCheeringSummary().getNoOfFriends());
        }

        // An empty route id is treated like a missing one and the column is left out.
        if(runSessionResponse.getRouteId() != null && runSessionResponse.getRouteId().length() > 0)
        {
            values.put("routeId", runSessionResponse.getRouteId());
        }

        // The gradient flag is written only as 1 when at least one zone exists; it is never
        // written as 0, so an update keeps a previously stored value.
        if(runSessionResponse.getGradientData() != null)
        {
            if(runSessionResponse.getGradientData().getZones() != null && !runSessionResponse.getGradientData().getZones().isEmpty())
            {
                values.put("isGradientZonesAvailable", 1);
            }
        }

        // Each extended field is written only when present. Dehydration is truncated to an int
        // through intValue, and the story run key is turned into a local story run id through
        // StoryRunHelper, the only use of ctx.
        ExtendedSportSessionData extData = runSessionResponse.getExtData();
        if(extData != null)
        {
            if(extData.getHumidity() != null)
            {
                values.put("humidity", extData.getHumidity());
            }

            if(extData.getWindSpeed() != null)
            {
                values.put("windSpeed", extData.getWindSpeed());
            }

            if(extData.getWindDirection() != null)
            {
                values.put("windDirection", extData.getWindDirection());
            }

            if(extData.getDehydrationVolume() != null)
            {
                values.put("dehydration", extData.getDehydrationVolume().intValue());
            }

            if(extData.getStoryRunning() != null)
            {
                values.put("storyRunId", StoryRunHelper.getStoryRunId(ctx, extData.getStoryRunning().getStoryRunKey()));
            }
        }
        // The indoor flag comes from the server's own field here, not from the sport type as in
        // the local writers; a null field counts as outdoor.
        final boolean isIndoor = runSessionResponse.getIndoor() != null && runSessionResponse.getIndoor() ? true : false;
        values.put("isIndoor", isIndoor ? 1 : 0);

        values.put("encodedTrace", runSessionResponse.getEncodedTrace());

        // When isWorkoutTypeComplete is false, a fallback workout type is written: ManualEntry for
        // manual sessions, otherwise BasicWorkout. With the flag true the column is left alone
        // unless the training plan rule below applies.
        final boolean isManualEntry = runSessionResponse.getManual() != null && runSessionResponse.getManual();
        if(!isWorkoutTypeComplete)
        {
            values.put("workoutType",
                (isManualEntry == true ? WorkoutType.Type.ManualEntry.getCode() : WorkoutType.Type.BasicWorkout.getCode()));
        }

        // A non-zero scheduled training activity id always wins, even over a complete workout
        // type: manual with activity 0 stores ManualEntry, while activity 42 stores TrainingPlan
        // with workoutData1 42.
        if(runSessionResponse.getScheduledTrainingActivityId() != null && runSessionResponse.getScheduledTrainingActivityId().intValue() != 0)
        {
            values.put("workoutType", WorkoutType.Type.TrainingPlan.getCode());
            values.put("workoutData1", runSessionResponse.getScheduledTrainingActivityId());
        }

        // The photo count comes from the size of the response's photo list, or 0 when the list is
        // absent.
        values.put("numberOfGeoTaggedPhotos", runSessionResponse.getPhotos() != null ? runSessionResponse.getPhotos().size() : 0);

        // updatedAt is set to -1 for every row built from a server response.
        values.put("updatedAt", -1);

        return values;
    }

    /**
     * Returns true when the sport type equals one of the secondary types at indexes 0 to 16,
     * stopping at the first match. Entries past index 16 never count as indoor, and the array must
     * hold at least 17 entries because the loop bound is fixed.
     */
    private static boolean isIndoorSportType(final int sportType)
    {
        boolean isIndoorType = false;
        final int[] subTypes = SportTypes.getSecondaryTypes();
        // only the first 17 entries are checked
        for(int i = 0; i < 17; i++)
        {
            if(subTypes[i] == sportType)
            {
                isIndoorType = true;
                break;
            }
        }
        return isIndoorType;
    }

    /**
     * Reads the workout type and subtype codes from the first row and maps them through
     * WorkoutType.Type.getType and WorkoutType.SubType.getSubType. A null or empty cursor, or a
     * missing column, gives null; other rows are ignored.
     */
    public final static WorkoutType readWorkoutType(final Cursor cursor)
    {
        WorkoutType result = null;

        if(cursor != null && cursor.moveToFirst())
        {
            try
            {
                result = new WorkoutType();
                result.setWorkoutType(WorkoutType.Type.getType(cursor.getInt(cursor.getColumnIndexOrThrow("workoutType"))));
                result.setSubType(WorkoutType.SubType.getSubType(cursor.getInt(cursor.getColumnIndexOrThrow("workoutSubType"))));
            }
            catch(IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Reads a full workout definition from the first row. After the common fields, the subtype
     * decides which columns fill the two data slots; subtypes without a case leave both slots as
     * the new WorkoutType holds them. Only IllegalArgumentException from a missing column is
     * caught.
     */
    public final static WorkoutType readWorkoutTypeWithData(final Cursor cursor)
    {
        WorkoutType result = null;

        if(cursor != null && cursor.moveToFirst())
        {
            try
            {
                result = new WorkoutType();
                // The description is read from the column name spelled "descritpion"; it must
                // match the table's column exactly for this read to succeed.
                result.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("descritpion")));
                result.setWorkoutType(WorkoutType.Type.getType(cursor.getInt(cursor.getColumnIndexOrThrow("workoutType"))));
                WorkoutType.SubType subType = WorkoutType.SubType.getSubType(cursor.getInt(cursor.getColumnIndexOrThrow("workoutSubType")));
                result.setSubType(subType);
                result.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")));
                // Only a stored 1 makes the workout the default; 0 or any other value gives false.
                result.setDefaultWorkout(cursor.getInt(cursor.getColumnIndexOrThrow("isDefault")) == 1 ? true : false);

                switch(subType)
                {
                    // Calories keeps its kcal value in slot one as an int.
                    case calories:
                        result.setSubTypeData1(cursor.getInt(cursor.getColumnIndexOrThrow("kcal")));
                        break;
                    // Distance, distanceTime and Speed keep distance in slot one as a float;
                    // distanceTime and Speed also keep time in slot two.
                    case distance:
                        result.setSubTypeData1(cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
                        break;
                    case distanceTime:
                        result.setSubTypeData1(cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
                        result.setSubTypeData2(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
                        break;
                    case time:
                        result.setSubTypeData1(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
                        break;
                    // For pace, slot one is not read from the cursor: it is 1000 when the user's
                    // settings are metric, otherwise AppConstants.defaultScale, and slot two holds
                    // the time column.
                    case pace:
                        result.setSubTypeData1(ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric() ? 1000.0F : AppConstants.defaultScale);
                        result.setSubTypeData2(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
                        break;
                    case Speed:
                        result.setSubTypeData1(cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
                        result.setSubTypeData2(cursor.getInt(cursor.getColumnIndexOrThrow("time")));
                        break;
                    default:
                        break;
                }
            }
            catch(IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Builds one row per sensor entry for the given session. An empty map gives null rather than
     * an empty array; the map itself must not be null since isEmpty is called first. Rows follow
     * the map's key iteration order.
     */
    public final static ContentValues[] sensorInfoValues(final Map<Sensor.SourceCategory, SensorInfo> sensorInfos, final int internalSessionId)
    {
        ContentValues[] values = null;

        if(sensorInfos.isEmpty())
        {
            return values;
        }

        values = new ContentValues[sensorInfos.size()];

        int i = 0;
        for(Sensor.SourceCategory sourceCategory : sensorInfos.keySet())
        {
            final SensorInfo info = sensorInfos.get(sourceCategory);

            final ContentValues content = new ContentValues();

            content.put("internalSessionId", internalSessionId);
            // The source category is stored by its enum name, so renaming an enum constant would
            // stop stored rows from matching it.
            content.put("sourceCategory", sourceCategory.name());
            content.put("connectionType", info.getConnectionType());
            content.put("name", info.getName());
            content.put("firmwareVersion", info.getFirmwareVersion());
            content.put("batteryLevel", info.getBatteryLevel());
            content.put("vendor", info.getVendor());

            // The array is sized to the map, and each key adds exactly one row, so the index never
            // runs past its end.
            values[i++] = content;
        }

        return values;
    }

    /**
     * Builds a light route list for display, one model per row. It never returns null: a null or
     * empty cursor gives an empty list. There is no catch here, so a missing column throws
     * IllegalArgumentException straight to the caller instead of skipping the row.
     */
    public final static List<RouteViewModel> readRouteViewModelList(final Cursor cursor)
    {
        final List<RouteViewModel> routes = new ArrayList<RouteViewModel>();

        if(cursor != null && cursor.moveToFirst())
        {
            // The loop tests isAfterLast and advances with moveToNext at the end of each pass, so
            // every row including the last is read once.
            while(!cursor.isAfterLast())
            {
                final RouteViewModel viewModel = new RouteViewModel();

                viewModel.setCommunityRating(cursor.getFloat(cursor.getColumnIndexOrThrow("communityRating")));
                viewModel.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
                viewModel.setElevationGain(cursor.getInt(cursor.getColumnIndexOrThrow("elevationGain")));
                viewModel.setFirstLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow("firstLatitude")));
                viewModel.setFirstLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow("firstLongitude")));
                viewModel.setInternalId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                viewModel.setName(cursor.getString(cursor.getColumnIndexOrThrow("routeName")));
                viewModel.setServerRouteId(cursor.getString(cursor.getColumnIndexOrThrow("globalRouteId")));
                viewModel.setSportTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("sportTypeId")));
                // The three flags count as true only when stored as 1; any other value gives
                // false.
                viewModel.setIsBookmarked(cursor.getInt(cursor.getColumnIndexOrThrow("isBookmarked")) == 1 ? true : false);
                viewModel.setIsUsed(cursor.getInt(cursor.getColumnIndexOrThrow("isUsed")) == 1 ? true : false);
                viewModel.setIsOwned(cursor.getInt(cursor.getColumnIndexOrThrow("isOwned")) == 1 ? true : false);

                routes.add(viewModel);
                cursor.moveToNext();
            }
        }

        return routes;
    }

    /**
     * Reads one full route, including its decoded trace, from the first row only. A null or empty
     * cursor gives null, and a missing column gives null through the catch; only
     * IllegalArgumentException is caught, so other failures propagate.
     */
    public final static RouteViewModel readRouteViewModel(final Cursor cursor)
    {
        RouteViewModel result = null;

        if(cursor != null && cursor.moveToFirst())
        {
            result = new RouteViewModel();
            try
            {
                // The bookmark, used and owned flags are read twice: as raw ints through
                // setBookmarked, setUsed and setOwned here and further down, and as booleans
                // through the setIs setters at the end, so both forms on the model carry the row's
                // values.
                result.setBookmarked(cursor.getInt(cursor.getColumnIndexOrThrow("isBookmarked")));
                result.setBookmarkedAt(cursor.getLong(cursor.getColumnIndexOrThrow("bookmarkedAt")));
                result.setCommunityRating(cursor.getFloat(cursor.getColumnIndexOrThrow("communityRating")));
                result.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("createdAt")));
                result.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                result.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("distance")));
                result.setElevationGain(cursor.getInt(cursor.getColumnIndexOrThrow("elevationGain")));
                result.setElevationLoss(cursor.getInt(cursor.getColumnIndexOrThrow("elevationLoss")));
                result.setFirstLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow("firstLatitude")));
                result.setFirstLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow("firstLongitude")));

                // The route trace blob is decoded by DradatroUtils.decodeRouteGpsTrace and
                // appended to the model's existing trace list rather than replacing it.
                final byte[] bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("routeTrace"));
                result.getGpsTrace().addAll(DradatroUtils.decodeRouteGpsTrace(bytes));
                result.setGpsTraceCount(cursor.getInt(cursor.getColumnIndexOrThrow("routeTraceCount")));
                result.setGpsTraceUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("routeTraceUpdatedAt")));
                result.setGpsTraceVersion(cursor.getInt(cursor.getColumnIndexOrThrow("routeTraceVersion")));

                result.setInternalId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                result.setIsPrivate(cursor.getInt(cursor.getColumnIndexOrThrow("isPrivate")) == 1 ? true : false);
                result.setMaxAltitude(cursor.getInt(cursor.getColumnIndexOrThrow("maxAltitude")));
                result.setMinAltitude(cursor.getInt(cursor.getColumnIndexOrThrow("minAltitude")));
                result.setName(cursor.getString(cursor.getColumnIndexOrThrow("routeName")));
                result.setOwned(cursor.getInt(cursor.getColumnIndexOrThrow("isOwned")));
                result.setOwnedAt(cursor.getLong(cursor.getColumnIndexOrThrow("ownedAt")));
                result.setServerRouteId(cursor.getString(cursor.getColumnIndexOrThrow("globalRouteId")));
                result.setSportTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("sportTypeId")));
                result.setTagsAdditional(cursor.getString(cursor.getColumnIndexOrThrow("tagsAdditional")));
                result.setTagsFrequented(cursor.getString(cursor.getColumnIndexOrThrow("tagsFrequented")));
                result.setTagsProfile(cursor.getString(cursor.getColumnIndexOrThrow("tagsProfile")));
                result.setTagsRecommended(cursor.getString(cursor.getColumnIndexOrThrow("tagsRecommended")));
                result.setTagsSurface(cursor.getString(cursor.getColumnIndexOrThrow("tagsSurface")));
                result.setUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("updatedAt")));
                result.setUsed(cursor.getInt(cursor.getColumnIndexOrThrow("isUsed")));
                result.setUsedAt(cursor.getLong(cursor.getColumnIndexOrThrow("usedAt")));
                result.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
                result.setUserRating(cursor.getFloat(cursor.getColumnIndexOrThrow("ownRating")));
                result.setRatingUserCount(cursor.getInt(cursor.getColumnIndexOrThrow("ratingUserCount")));

                result.setIsBookmarked(cursor.getInt(cursor.getColumnIndexOrThrow("isBookmarked")) == 1 ? true : false);
                result.setIsUsed(cursor.getInt(cursor.getColumnIndexOrThrow("isUsed")) == 1 ? true : false);
                result.setIsOwned(cursor.getInt(cursor.getColumnIndexOrThrow("isOwned")) == 1 ? true : false);
            }
            catch(IllegalArgumentException e)
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Builds a route row from the model. A null model gives an empty ContentValues rather than
     * null. The trace is supplied separately as a Base64 string with its point count, and the user
     * id comes from the ViewModel singleton at call time.
     */
    public final static ContentValues routeViewModelValues(final RouteViewModel routeViewModel, final String encodedTrace, final int gpsTraceCount)
    {
        final ContentValues values = new ContentValues();

        if(routeViewModel != null)
        {
            values.put("bookmarkedAt", routeViewModel.getBookmarkedAt());
            values.put("communityRating", routeViewModel.getCommunityRating());
            values.put("createdAt", routeViewModel.getCreatedAt());
            values.put("description", routeViewModel.getDescription());
            values.put("distance", routeViewModel.getDistance());
            values.put("elevationGain", routeViewModel.getElevationGain());
            values.put("elevationLoss", routeViewModel.getElevationLoss());
            values.put("firstLatitude", routeViewModel.getFirstLatitude());
            values.put("firstLongitude", routeViewModel.getFirstLongitude());
            // The flag columns take the raw int getters, the same values readRouteViewModel
            // restores through setBookmarked, setOwned and setUsed.
            values.put("isBookmarked", routeViewModel.getBookmarked());
            values.put("isOwned", routeViewModel.getOwned());
            values.put("isPrivate", routeViewModel.getIsPrivate());
            values.put("isUsed", routeViewModel.getUsed());
            values.put("maxAltitude", routeViewModel.getMaxAltitude());
            values.put("minAltitude", routeViewModel.getMinAltitude());
            values.put("routeName", routeViewModel.getName());
            values.put("ownRating", routeViewModel.getUserRating());
            values.put("ownedAt", routeViewModel.getOwnedAt());
            values.put("ratingUserCount", routeViewModel.getRatingUserCount());
            // The trace is stored only when the string is non-empty and the count is positive. A
            // decode failure is swallowed and both trace columns are left out, so an update keeps
            // any previously stored trace.
            if(encodedTrace != null && encodedTrace.length() > 0 && gpsTraceCount > 0)
            {
                try
                {
                    values.put("routeTrace", Base64Helper.decode(encodedTrace.getBytes()));
                    values.put("routeTraceCount", gpsTraceCount);
                }
                catch(Exception e)
                {
                }
            }
            // Trace update time and version are written even when no new trace was stored above.
            values.put("routeTraceUpdatedAt", routeViewModel.getGpsTraceUpdatedAt());
            values.put("routeTraceVersion", routeViewModel.getGpsTraceVersion());
            values.put("globalRouteId", routeViewModel.getServerRouteId());
            values.put("sportTypeId", routeViewModel.getSportTypeId());
            values.put("tagsAdditional", routeViewModel.getTagsAdditional());
            values.put("tagsFrequented", routeViewModel.getTagsFrequented());
            values.put("tagsProfile", routeViewModel.getTagsProfile());
            values.put("tagsRecommended", routeViewModel.getTagsRecommended());
            values.put("tagsSurface", routeViewModel.getTagsSurface());
            values.put("updatedAt", routeViewModel.getUpdatedAt());
            values.put("usedAt", routeViewModel.getUsedAt());
            values.put("userId", ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
        }

        return values;
    }

    /**
     * Builds one gradient zone row tied to a session. A null zone gives an empty ContentValues;
     * the session link uses the column name "sessionId", and the zone is stored by its type's
     * name.
     */
    public final static ContentValues gradientZoneValues(final GradientZoneData gradientZone, final long internalSessionId)
    {
        final ContentValues values = new ContentValues();

        if(gradientZone != null)
        {
            values.put("average", gradientZone.getAverage());
            values.put("bottomLevel", gradientZone.getBottomLevel());
            values.put("distance", gradientZone.getDistance());
            values.put("duration", gradientZone.getDuration());
            values.put("max", gradientZone.getMax());
            values.put("min", gradientZone.getMin());
            values.put("sessionId", internalSessionId);
            values.put("topLevel", gradientZone.getTopLevel());
            values.put("zoneName", gradientZone.getZoneType().getName());
        }

        return values;
    }

    /**
     * Builds a photo row from a server photo entry. A null photo gives null, unlike
     * gradientZoneValues which returns an empty object. The description goes into note, the server
     * id into assetId, and the row is always marked uploaded.
     */
    public final static ContentValues photosValues(final Photos photo, final int internalSessionId)
    {
        ContentValues values = null;
        if(photo != null)
        {
            values = new ContentValues();
            values.put("internalSessionId", internalSessionId);
            values.put("note", photo.getDescription());
            values.put("fileName", photo.getFilename());
            values.put("assetId", photo.getId());
            values.put("latitude", photo.getLatitude());
            values.put("longitude", photo.getLongitude());
            values.put("url", photo.getUrl());
            values.put("isUploaded", 1);
        }
        return values;
    }

    /**
     * Produces one records row per split the sport asks for, each carrying sessionId, type,
     * achievement and position. Null data or a missing achievements or positions entry gives null;
     * strings are turned into numbers by parseIntValue and parseLongValue, with -1 for "none" or
     * unreadable text.
     */
    public final static ContentValues[] recordsValues(final RecordsData data, final int sessionId, final int sportTypeId)
    {
        if(data == null || data.getAchievements() == null || data.getPositions() == null)
        {
            return null;
        }

        List<ContentValues> result = new ArrayList<ContentValues>();
        ContentValues values;

        // The sport's split indexes are looked up in FastestSplits.SPLIT_KEYS to build the list of
        // requested keys; only keys in that list produce rows below.
        final int[] requestedFastestsSplits = FastestSplits.getSplitIndicesForSport(sportTypeId);
        List<String> requestedFastestsSplitKeys = new ArrayList<String>();
        for(int i = 0; i < requestedFastestsSplits.length; ++i)
        {
            requestedFastestsSplitKeys.add(FastestSplits.SPLIT_KEYS[requestedFastestsSplits[i]]);
        }

        // Rows are emitted in this fixed order whatever order the splits came in; the type strings
        // must match those readRecordsData checks for.
        if(requestedFastestsSplitKeys.contains("fastest_5_km"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_5_km");
            values.put("achievement", parseIntValue(data.getAchievements().getFastest5k()));
            values.put("position", parseLongValue(data.getPositions().getFastest5k()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_3_mi"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_3_mi");
            values.put("achievement", parseIntValue(data.getAchievements().getFastest3Mi()));
            values.put("position", parseLongValue(data.getPositions().getFastest3Mi()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_mi"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_mi");
            values.put("achievement", parseIntValue(data.getAchievements().getFastestMi()));
            values.put("position", parseLongValue(data.getPositions().getFastestMi()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_km"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_km");
            values.put("achievement", parseIntValue(data.getAchievements().getFastestKm()));
            values.put("position", parseLongValue(data.getPositions().getFastestKm()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_10_km"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_10_km");
            values.put("achievement", parseIntValue(data.getAchievements().getFastest10k()));
            values.put("position", parseLongValue(data.getPositions().getFastest10k()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_20_km"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_20_km");
            values.put("achievement", parseIntValue(data.getAchievements().getFastest20k()));
            values.put("position", parseLongValue(data.getPositions().getFastest20k()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_50_km"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_50_km");
            values.put("achievement", parseIntValue(data.getAchievements().getFastest50k()));
            values.put("position", parseLongValue(data.getPositions().getFastest50k()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_100_km"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_100_km");
            values.put("achievement", parseIntValue(data.getAchievements().getFastest100k()));
            values.put("position", parseLongValue(data.getPositions().getFastest100k()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_half_marathon"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_half_marathon");
            values.put("achievement", parseIntValue(data.getAchievements().getFastestHalfMarathon()));
            values.put("position", parseLongValue(data.getPositions().getFastestHalfMarathon()));

            result.add(values);
        }

        if(requestedFastestsSplitKeys.contains("fastest_marathon"))
        {
            values = new ContentValues();
            values.put("sessionId", sessionId);
            values.put("type", "fastest_marathon");
            values.put("achievement", parseIntValue(data.getAchievements().getFastestMarathon()));
            values.put("position", parseLongValue(data.getPositions().getFastestMarathon()));

            result.add(values);
        }

        // When the sport requests none of these splits the result is an empty array, not null.
        final ContentValues[] contentValues = new ContentValues[result.size()];
        for(int i = 0, c = result.size(); i < c; ++i)
        {
            contentValues[i] = result.get(i);
        }

        return contentValues;
    }

    /**
     * Returns -1 for null, empty, "none" or text that still fails to parse after trimming.
     * Trimming truncates instead of rounding: "12.7" becomes 12, and "2:34.645" becomes "2:34",
     * which fails and gives -1.
     */
    public static int parseIntValue(String value)
    {
        int result = -1;

        if(value != null && !value.isEmpty() && !value.equals("none"))
        {
            try
            {
                result = Integer.parseInt(trimNumericSuffix(value));
            }
            catch(NumberFormatException e)
            {

            }
        }

        return result;
    }

    /**
     * Returns -1 for null, empty or "none". Numeric text is trimmed and parsed first; "12,9" gives
     * 12. If that fails, the untrimmed text is parsed as a date and its epoch milliseconds are
     * returned, or -1 if that fails too.
     */
    public static long parseLongValue(String value)
    {
        long result = -1;

        if(value != null && !value.isEmpty() && !value.equals("none"))
        {
            // the value is either a number or a date such as "yyyy-MM-dd HH:mm:ss Z"
            try
            {
                result = Long.parseLong(trimNumericSuffix(value));
            }
            catch(NumberFormatException e)
            {
                // A new formatter is made on each call, so no formatter state is shared between
                // calls. The Z in the pattern expects a numeric offset such as +0100 after the
                // time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                try
                {
                    result = sdf.parse(value).getTime();
                }
                catch(ParseException e1)
                {
                    // do nothing
                }
            }
        }

        return result;
    }

    /**
     * Cuts at the first '.' first, then at the first ',' in what remains: "3,7.1" becomes "3,7"
     * and then "3". Text without either character is returned unchanged.
     */
    private static String trimNumericSuffix(String value)
    {
        // cut away all the following characters: "for example 2:34.645" becomes "2:34"
        if(value.contains(".")) value = value.substring(0, value.indexOf("."));
        if(value.contains(",")) value = value.substring(0, value.indexOf(","));

        return value;
    }

    /**
     * Reverses the -1 sentinel of parseIntValue: an achievement stored as -1 reads back as "none",
     * any other value as its decimal text.
     */
    private static String achievementToString(int achievement)
    {
        return achievement == -1 ? "none" : String.valueOf(achievement);
    }

    /**
     * Same for positions: -1 becomes "none", so a position that recordsValues stored as -1 reads
     * back as "none".
     */
    private static String positionToString(long position)
    {
        return position == -1 ? "none" : String.valueOf(position);
    }
}
