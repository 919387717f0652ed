/*
 * Maps one row of the session table onto a mutable summary object. fromCursor builds a summary
 * with its defaults, then overwrites each field only when the cursor's projection has that column
 * and the value isn't SQL NULL, so a partial query still yields a usable object. Several fields
 * start at sentinel values that mean unknown rather than zero. The derived getters (average pace,
 * decoded trace, dehydration) compute from the stored fields on every call instead of caching a
 * result.
 */
package com.dradatro.android.data.bolt;

import android.database.Cursor;

import com.dradatro.android.util.CalorieCalculator;
import com.dradatro.android.util.DradatroUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The stored summary of one session: a row of the session table.
 */
public class SessionSummary {
    private int sessionId;
    /**
     * -1 marks a session with no server id; fromCursor keeps it when the serverSessionId column is
     * missing or NULL.
     */
    private int serverSessionId = -1;
    private int sportType;
    private float distance;
    private long duration;
    private long pause;
    private long startTime;
    private long endTime;
    private int calories;
    private float avgSpeed;
    private float maxSpeed;
    private int avgHeartRate;
    private int maxHeartRate;
    private int avgCadence;
    private int maxCadence;
    private int elevationGain;
    private int elevationLoss;
    /**
     * Short.MIN_VALUE (-32768) stands for no elevation reading, since 0 is a valid elevation.
     */
    private int maxElevation = Short.MIN_VALUE;
    /**
     * -1 means not known, the same value calculateDehydration documents for a loss it can't work
     * out.
     */
    private int dehydration = -1;
    private float firstLatitude;
    private float firstLongitude;
    private float lastLatitude;
    private float lastLongitude;
    private String locationName;
    private String routeName;
    private String serverRouteId;
    private String encodedTraceList;
    private int workoutType;
    private int workoutSubType;
    private float workoutData1;
    private int workoutData2;
    private int workoutData3;
    private int storyRunId;
    /**
     * -300 is outside any real air temperature and marks that none was recorded.
     */
    private float additionalInfoTemperature = -300f;
    private int additionalInfoWeather;
    private int additionalInfoSurface;
    private int additionalInfoFeeling;
    private String additionalInfoNote;
    /**
     * -1 marks no recorded wind speed here and no humidity on the next field, as neither value can
     * be negative.
     */
    private float additionalInfoWindSpeed = -1f;
    private int additionalInfoHumidity = -1;
    private int numberOfCheeringsReceived;
    private int numberOfFriendsCheered;
    /**
     * The flags from here on are read from integer columns in fromCursor and are false when their
     * column is missing.
     */
    private boolean indoor;
    private boolean tracesLoaded;
    private boolean heartrateTraceAvailable;
    private boolean sessionDeleted;
    private boolean googleFitSession;
    private String googleFitOrigin;
    /**
     * Never read from the cursor; it is false after fromCursor and changes only through
     * setIsNewSession.
     */
    private boolean isNewSession;

    public SessionSummary() {
    }

    /**
     * Reads the summary from the current row; columns the projection lacks keep their defaults.
     */
    public static SessionSummary fromCursor(Cursor cursor) {
        // Each field is passed its own current value as the fallback, so the defaults above
        // survive missing or NULL columns. The cursor must already sit on a row, since nothing
        // here moves it.
        SessionSummary s = new SessionSummary();
        s.sessionId = getInt(cursor, "_ID", s.sessionId);
        s.serverSessionId = getInt(cursor, "serverSessionId", s.serverSessionId);
        s.sportType = getInt(cursor, "sportType", s.sportType);
        s.distance = getFloat(cursor, "distance", s.distance);
        // Column names differ from field names in places: duration comes from runtime, pause from
        // pauseInMillis, and the heart rates from avgPulse and maxPulse.
        s.duration = getLong(cursor, "runtime", s.duration);
        s.pause = getLong(cursor, "pauseInMillis", s.pause);
        s.startTime = getLong(cursor, "startTime", s.startTime);
        s.endTime = getLong(cursor, "endTime", s.endTime);
        s.calories = getInt(cursor, "calories", s.calories);
        s.avgSpeed = getFloat(cursor, "avgSpeed", s.avgSpeed);
        s.maxSpeed = getFloat(cursor, "maxSpeed", s.maxSpeed);
        s.avgHeartRate = getInt(cursor, "avgPulse", s.avgHeartRate);
        s.maxHeartRate = getInt(cursor, "maxPulse", s.maxHeartRate);
        s.avgCadence = getInt(cursor, "avgCadence", s.avgCadence);
        s.maxCadence = getInt(cursor, "maxCadence", s.maxCadence);
        s.elevationGain = getInt(cursor, "elevationGain", s.elevationGain);
        s.elevationLoss = getInt(cursor, "elevationLoss", s.elevationLoss);
        s.maxElevation = getInt(cursor, "maxElevation", s.maxElevation);
        s.dehydration = getInt(cursor, "dehydration", s.dehydration);
        s.firstLatitude = getFloat(cursor, "firstLatitude", s.firstLatitude);
        s.firstLongitude = getFloat(cursor, "firstLongitude", s.firstLongitude);
        s.lastLatitude = getFloat(cursor, "lastLatitude", s.lastLatitude);
        s.lastLongitude = getFloat(cursor, "lastLongitude", s.lastLongitude);
        s.locationName = getString(cursor, "locationName", s.locationName);
        s.routeName = getString(cursor, "routeName", s.routeName);
        // The routeId column fills serverRouteId.
        s.serverRouteId = getString(cursor, "routeId", s.serverRouteId);
        s.encodedTraceList = getString(cursor, "encodedTrace", s.encodedTraceList);
        s.workoutType = getInt(cursor, "workoutType", s.workoutType);
        s.workoutSubType = getInt(cursor, "workoutSubType", s.workoutSubType);
        s.workoutData1 = getFloat(cursor, "workoutData1", s.workoutData1);
        s.workoutData2 = getInt(cursor, "workoutData2", s.workoutData2);
        s.workoutData3 = getInt(cursor, "workoutData3", s.workoutData3);
        s.storyRunId = getInt(cursor, "storyRunId", s.storyRunId);
        s.additionalInfoTemperature = getFloat(cursor, "temperature", s.additionalInfoTemperature);
        s.additionalInfoWeather = getInt(cursor, "weatherId", s.additionalInfoWeather);
        s.additionalInfoSurface = getInt(cursor, "surfaceId", s.additionalInfoSurface);
        s.additionalInfoFeeling = getInt(cursor, "feelingId", s.additionalInfoFeeling);
        s.additionalInfoNote = getString(cursor, "note", s.additionalInfoNote);
        s.additionalInfoWindSpeed = getFloat(cursor, "windSpeed", s.additionalInfoWindSpeed);
        s.additionalInfoHumidity = getInt(cursor, "humidity", s.additionalInfoHumidity);
        s.numberOfCheeringsReceived = getInt(cursor, "numberOfCheeringsReceived", s.numberOfCheeringsReceived);
        s.numberOfFriendsCheered = getInt(cursor, "numberOfFriendsCheered", s.numberOfFriendsCheered);
        // Booleans are stored as integers and only exactly 1 counts as true, so 2, 0 or NULL all
        // read as false.
        s.indoor = getInt(cursor, "isIndoor", 0) == 1;
        s.tracesLoaded = getInt(cursor, "tracesLoaded", 0) == 1;
        // True when the explicit flag is 1 or the row reports any positive hrTraceCount, so a
        // query that projects only the count still sets it.
        s.heartrateTraceAvailable = getInt(cursor, "isHrAvailable", 0) == 1 || getInt(cursor, "hrTraceCount", 0) > 0;
        // A deletion time above 0 marks the session deleted; a stored 0 and the fallback -1, used
        // for a missing or NULL column, both read as not deleted.
        s.sessionDeleted = getLong(cursor, "deletedAt", -1L) > 0;
        s.googleFitSession = getInt(cursor, "isGoogleFitSession", 0) == 1;
        s.googleFitOrigin = getString(cursor, "googleFitOrigin", s.googleFitOrigin);
        return s;
    }

    /**
     * The four readers share one pattern: getColumnIndex returns -1 for a column the projection
     * lacks, and isNull is checked before reading so that a NULL never turns into a number and
     * hides the fallback.
     */
    private static int getInt(Cursor c, String column, int fallback) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? fallback : c.getInt(i);
    }

    private static long getLong(Cursor c, String column, long fallback) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? fallback : c.getLong(i);
    }

    private static float getFloat(Cursor c, String column, float fallback) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? fallback : c.getFloat(i);
    }

    private static String getString(Cursor c, String column, String fallback) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? fallback : c.getString(i);
    }

    /**
     * The fluid loss (ml) from the stored values, or -1 when it can't be told.
     */
    public int calculateDehydration() {
        // Passes the stored values through unchanged, including sentinels such as maxElevation
        // Short.MIN_VALUE, temperature -300 and humidity -1. The result is not stored; call
        // setDehydration to keep it.
        return CalorieCalculator.getInstance().calculateCalories(sportType, calories, duration, maxElevation, additionalInfoTemperature, additionalInfoHumidity);
    }

    /**
     * Ids and several statistics have only getters, so after fromCursor they change only by
     * reading a new row.
     */
    public int getSessionId() { return sessionId; }
    public int getServerSessionId() { return serverSessionId; }
    public int getSportType() { return sportType; }
    public void setSportType(int sportType) { this.sportType = sportType; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getPause() { return pause; }
    public void setPause(long pause) { this.pause = pause; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = calories; }
    public float getAvgSpeed() { return avgSpeed; }
    public void setAvgSpeed(float avgSpeed) { this.avgSpeed = avgSpeed; }
    public float getMaxSpeed() { return maxSpeed; }
    public void setMaxSpeed(float maxSpeed) { this.maxSpeed = maxSpeed; }
    /**
     * 3600000 is the number of milliseconds in an hour, so a speed per hour becomes milliseconds
     * per distance unit: 12 gives 300000 ms, which is five minutes. A speed of 0 or below returns
     * 0 instead of dividing by zero.
     */
    public float getAvgPace() { return avgSpeed > 0 ? 3600000f / avgSpeed : 0f; }
    public int getAvgHeartRate() { return avgHeartRate; }
    public void setAvgHeartRate(int avgHeartRate) { this.avgHeartRate = avgHeartRate; }
    public int getMaxHeartRate() { return maxHeartRate; }
    public void setMaxHeartRate(int maxHeartRate) { this.maxHeartRate = maxHeartRate; }
    public int getAvgCadence() { return avgCadence; }
    public int getMaxCadence() { return maxCadence; }
    public int getElevationGain() { return elevationGain; }
    public void setElevationGain(int elevationGain) { this.elevationGain = elevationGain; }
    public int getElevationLoss() { return elevationLoss; }
    public void setElevationLoss(int elevationLoss) { this.elevationLoss = elevationLoss; }
    public int getMaxElevation() { return maxElevation; }
    public int getDehydration() { return dehydration; }
    public void setDehydration(int dehydration) { this.dehydration = dehydration; }
    public float getFirstLatitude() { return firstLatitude; }
    public float getFirstLongitude() { return firstLongitude; }
    public float getLastLatitude() { return lastLatitude; }
    public float getLastLongitude() { return lastLongitude; }
    public String getLocationName() { return locationName; }
    public String getRouteName() { return routeName; }
    public String getServerRouteId() { return serverRouteId; }
    /** The trace stored in encoded form, as points; null without one. */
    public List<LatLng> getEncodedTraceList() { return encodedTraceList == null ? null : DradatroUtils.decodeGoogleRouteLatLng(encodedTraceList); }
    public int getWorkoutType() { return workoutType; }
    public void setWorkoutType(int workoutType) { this.workoutType = workoutType; }
    public int getWorkoutSubType() { return workoutSubType; }
    public float getWorkoutData1() { return workoutData1; }
    public int getWorkoutData2() { return workoutData2; }
    public int getWorkoutData3() { return workoutData3; }
    public int getStoryRunId() { return storyRunId; }
    public float getAdditionalInfoTemperature() { return additionalInfoTemperature; }
    public int getAdditionalInfoWeather() { return additionalInfoWeather; }
    public int getAdditionalInfoSurface() { return additionalInfoSurface; }
    public int getAdditionalInfoFeeling() { return additionalInfoFeeling; }
    public String getAdditionalInfoNote() { return additionalInfoNote; }
    public float getAdditionalInfoWindSpeed() { return additionalInfoWindSpeed; }
    public int getAdditionalInfoHumidity() { return additionalInfoHumidity; }
    public int getNumberOfCheeringsReceived() { return numberOfCheeringsReceived; }
    public int getNumberOfFriendsCheered() { return numberOfFriendsCheered; }
    public boolean isIndoor() { return indoor; }
    public boolean hasTracesLoaded() { return tracesLoaded; }
    /**
     * One of only two flags with a setter (isNewSession is the other), so a loader can mark the
     * traces as loaded without re-reading the row.
     */
    public void setTracesLoaded(boolean tracesLoaded) { this.tracesLoaded = tracesLoaded; }
    public boolean isHeartrateTraceAvailable() { return heartrateTraceAvailable; }
    public boolean isSessionDeleted() { return sessionDeleted; }
    public boolean isGoogleFitSession() { return googleFitSession; }
    public String getGoogleFitOrigin() { return googleFitOrigin; }
    public boolean isNewSession() { return isNewSession; }
    public void setIsNewSession(boolean isNewSession) { this.isNewSession = isNewSession; }
}
