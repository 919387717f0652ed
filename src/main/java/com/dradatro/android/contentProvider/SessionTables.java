/*
 * Holds the column lists of two tables of the session database. When the class loads, qualify
 * turns each list into "table.column AS column" expressions. Each expression names its table and
 * also aliases back to the bare column. A query can therefore join session and geotaggedPhoto and
 * still read a shared column such as distance or note from the cursor under its plain name.
 */
package com.dradatro.android.contentProvider;

/**
 * Column lists of the session database's tables.
 */
public final class SessionTables {

    /**
     * Private so that this holder of constants is never instantiated.
     */
    private SessionTables() {
    }

    /**
     * The session table.
     */
    public static final class Session {
        public static final String TABLE = "session";

        /**
         * Every column of a session row, named after the table so that joins keep them apart.
         */
        public static final String[] COLUMNS = qualify(TABLE, new String[]{
                "_ID", "userId", "serverSessionId", "sportType", "distance", "pauseInMillis", "startTime",
                "month", "year", "endTime", "runtime", "elevationGain", "elevationLoss", "elevationGainGps",
                "elevationLossGps", "avgSpeed", "maxSpeed", "calories", "serverUpdatedAt", "temperature",
                "weatherId", "surfaceId", "feelingId", "note", "maxPulse", "avgPulse",
                "numberOfCheeringsReceived", "numberOfFriendsCheered", "numberOfGeoTaggedPhotos",
                "isComplete", "isGpsAvailable", "isHrAvailable", "isElevationAvailable", "isSpeedAvailable",
                "isIndoor", "isLiveTracking", "isOnline", "isSharedOnFb", "isSharedOnTwitter",
                "locationName", "firstLongitude", "firstLatitude", "gpsTraceVersion", "gpsTrace",
                "gpsTraceCount", "hrTraceVersion", "hrTrace", "hrTraceCount", "elevationTraceVersion",
                "elevationTrace", "elevationTraceCount", "speedTraceVersion", "speedTrace",
                "speedTraceCount", "workoutType", "workoutSubType", "workoutData1", "workoutData2",
                "workoutData3", "storyRunId", "isGpsTraceSpeedInKmh", "isHrZoneStatAvailable",
                "isSensorUsageStatisticAvailable", "isSharedOnGPlus", "isGradientZonesAvailable", "routeId",
                "maxElevation", "minElevation", "deletedAt", "isInvalid", "tracesLoaded", "windDirection",
                "windSpeed", "humidity", "updatedAt", "encodedTrace", "lastLatitude", "lastLongitude",
                "dehydration", "ghostRunSessionId", "cadenceTraceVersion", "cadenceTrace",
                "cadenceTraceCount", "isCadenceAvailable", "maxCadence", "avgCadence", "crankRevolutions",
                "wheelCircumference", "isCadenceZoneStatAvailable", "isIndoorSession",
                "isExportedToGoogleFit", "isGoogleFitSession", "googleFitOrigin", "googleFitIdentifier"});

        private Session() {
        }
    }

    /**
     * The geotagged photo table.
     */
    public static final class GeotaggedPhoto {
        public static final String TABLE = "geotaggedPhoto";

        /**
         * Qualified the same way as Session.COLUMNS, so for example "latitude" becomes
         * "geotaggedPhoto.latitude AS latitude". Both tables have _ID, distance and note, and in a
         * join the table prefix is what keeps these apart.
         */
        public static final String[] COLUMNS = qualify(TABLE, new String[]{
                "_ID", "internalSessionId", "altitude", "distance", "duration", "fileName", "fileSize",
                "height", "isUploaded", "latitude", "longitude", "note", "photoId", "timestamp", "width",
                "url", "assetId"});

        private GeotaggedPhoto() {
        }
    }

    /**
     * "table.column AS column" for each column.
     */
    static String[] qualify(String table, String[] columns) {
        // There is one output per input, in the same order, so index i of the result still matches
        // index i of the bare list; an empty list gives an empty array.
        String[] result = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Example: table "session" and column "_ID" give "session._ID AS _ID". The names are
            // joined exactly as given, with no quoting.
            result[i] = table + "." + columns[i] + " AS " + columns[i];
        }
        return result;
    }
}
