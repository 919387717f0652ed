/*
 * getInfo queries the sessions provider with the incomplete-session filter, newest first, and
 * wraps the first row's id, start time and workout type in Info. With no row, Info carries id -1
 * and isRecoverable is false. load calls getInfo again and reads that session's gps, heart rate,
 * cadence, speed and altitude rows, sorted by time, into Data. Each list has its null rows
 * removed. Every cursor is closed in a finally block, whether reading returns or throws.
 */
package com.dradatro.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.contentProvider.CursorContentValuesHelper;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a session that was left incomplete, e.g. because the app was killed while it ran, and
 * reads back its live data (gps, heart rate, cadence, speed and altitude samples) from the session
 * database so that it can be continued.
 */
public final class SessionRecovery {

    /**
     * getInfo binds all three placeholders to "0". A row matches when isComplete and isInvalid
     * equal 0 and deletedAt is below 0.
     */
    private static final String INCOMPLETE_SESSION = "isComplete = ? AND isInvalid = ? AND deletedAt < ?";

    /**
     * The newest incomplete session of the current user, or none.
     */
    public static final class Info {
        /**
         * This is -1 when no session matched, which makes isRecoverable false.
         */
        private final int sessionId;
        private final long startTime;
        private final WorkoutType.Type workoutType;
        private final WorkoutType.SubType subType;

        private Info(int sessionId, long startTime, WorkoutType.Type workoutType, WorkoutType.SubType subType) {
            this.sessionId = sessionId;
            this.startTime = startTime;
            this.workoutType = workoutType;
            this.subType = subType;
        }

        public boolean isRecoverable() {
            return sessionId >= 0;
        }

        public int getSessionId() {
            return sessionId;
        }

        /**
         * Boxes the primitive start time, so the result is never null; it is 0 when nothing
         * matched.
         */
        public Long getStartTime() {
            return startTime;
        }

        public WorkoutType.Type getWorkoutType() {
            return workoutType;
        }

        public WorkoutType.SubType getSubType() {
            return subType;
        }
    }

    /**
     * The live data stored for the incomplete session.
     */
    public static final class Data {
        private final List<SessionGpsData> gpsData;
        private final List<HeartRateDataNew> heartRates;
        private final List<BikeDataNew> bikeData;
        private final List<SpeedData> speeds;
        private final List<AltitudeData> altitudes;

        private Data(List<SessionGpsData> gpsData, List<HeartRateDataNew> heartRates, List<BikeDataNew> bikeData, List<SpeedData> speeds, List<AltitudeData> altitudes) {
            this.gpsData = gpsData;
            this.heartRates = heartRates;
            this.bikeData = bikeData;
            this.speeds = speeds;
            this.altitudes = altitudes;
        }

        public List<SessionGpsData> getGpsData() {
            return gpsData;
        }

        /**
         * Builds a new list on each call, in the order of gpsData, which load sorts by run time.
         */
        public List<LatLng> getLatLngs() {
            List<LatLng> latLngs = new ArrayList<LatLng>(gpsData.size());
            for (SessionGpsData gps : gpsData) {
                latLngs.add(new LatLng(gps.getLatitude(), gps.getLongitude()));
            }
            return latLngs;
        }

        public List<HeartRateDataNew> getHeartRates() {
            return heartRates;
        }

        public List<BikeDataNew> getBikeData() {
            return bikeData;
        }

        public List<SpeedData> getSpeeds() {
            return speeds;
        }

        public List<AltitudeData> getAltitudes() {
            return altitudes;
        }
    }

    public static Info getInfo(Context context) {
        // The projection fixes the column order that the getInt(0) and getLong(1) reads below
        // depend on. Sorting by startTime DESC makes the first row the newest match.
        Cursor cursor = context.getContentResolver().query(DradatroContentProvider.sessionsUri,
                new String[]{"_ID", "startTime", "workoutType", "workoutSubType"}, INCOMPLETE_SESSION,
                new String[]{"0", "0", "0"}, "startTime DESC");
        try {
            // A null or empty cursor skips this block and ends with the -1 Info.
            if (cursor != null && cursor.moveToFirst()) {
                WorkoutType type = CursorContentValuesHelper.readWorkoutType(cursor);
                // If no workout type could be read, both the type and the subtype stay null.
                return new Info(cursor.getInt(0), cursor.getLong(1), type != null ? type.getWorkoutType() : null, type != null ? type.getSubType() : null);
            }
        } finally {
            // This runs on both the found and the not-found path, before the return takes effect.
            CursorHelper.closeCursor(cursor);
        }
        return new Info(-1, 0, null, null);
    }

    public static Data load(Context context) {
        // Queries the sessions table again instead of taking an Info from the caller.
        Info info = getInfo(context);
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[]{String.valueOf(info.getSessionId())};

        // The gps rows are sorted by runtime and the other four by timestamp, so each list comes
        // back in time order.
        Cursor gps = resolver.query(DradatroContentProvider.sessionGpsUri, null, "internalSessionId = ?", args, "runtime");
        Cursor hr = resolver.query(DradatroContentProvider.sessionHrUri, null, "internalSessionId = ?", args, "timestamp");
        Cursor bike = resolver.query(DradatroContentProvider.sessionCadenceUri, null, "internalSessionId = ?", args, "timestamp");
        Cursor speed = resolver.query(DradatroContentProvider.sessionSpeedUri, null, "internalSessionId = ?", args, "timestamp");
        Cursor altitude = resolver.query(DradatroContentProvider.sessionAltitudeUri, null, "internalSessionId = ?", args, "timestamp");
        // All five cursors are opened before reading starts, and all of them are closed even if
        // one read throws.
        try {
            return new Data(orEmpty(CursorContentValuesHelper.readSessionGpsDataList(gps)),
                    orEmpty(CursorContentValuesHelper.readHeartRateDataList(hr)),
                    orEmpty(CursorContentValuesHelper.readBikeDataList(bike)),
                    orEmpty(CursorContentValuesHelper.readSpeedDataList(speed)),
                    orEmpty(CursorContentValuesHelper.readAltitudeDataList(altitude)));
        } finally {
            CursorHelper.closeCursor(gps);
            CursorHelper.closeCursor(hr);
            CursorHelper.closeCursor(bike);
            CursorHelper.closeCursor(speed);
            CursorHelper.closeCursor(altitude);
        }
    }

    /**
     * Always returns a new list. A null list gives an empty one, and null items are dropped.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            for (T item : list) {
                // rows that could not be read come back as null
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
