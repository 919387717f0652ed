/*
 * A single shared instance, from getInstance, holds one ContentResolver and a fixed set of
 * provider addresses, and every read and write goes through them. Live samples enter through the
 * add methods into five pending lists; addPending writes all of them with bulkInsert once any list
 * reaches BATCH_SIZE, flush writes them on demand, and every trace reader flushes first so that it
 * sees the queued rows. Session rows use deletedAt=-1 for "not deleted", a serverSessionId above 0
 * once the server knows them, and updatedAt for the change sync. The sync readers select on these
 * columns, and storeSyncSessionResponse and the save methods write the server's answers back. Many
 * session writes go through the no-notify address, and a batch of them ends with a bare query on
 * the sessionsDoNotify address.
 */
package com.dradatro.android.contentProvider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.routes.RouteDirectorySyncList;
import at.dradatro.server.comm.resources.data.routes.RouteInfo;
import at.dradatro.server.comm.resources.data.sportsession.AdditionalInfoRequest;
import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;
import at.dradatro.server.comm.resources.data.sportsession.part.AvgMaxTraceData;
import at.dradatro.server.comm.resources.data.sportsession.part.GpsTraceData;
import at.dradatro.server.comm.resources.data.sportsession.part.Zone;
import at.dradatro.server.comm.resources.data.sportsession.v2.Photos;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetails;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.appWidget.WidgetSessionSummary;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.CadenceZoneStatistics;
import com.dradatro.android.data.GeotaggedPhoto;
import com.dradatro.android.data.GradientData;
import com.dradatro.android.data.GradientZoneData;
import com.dradatro.android.data.HeartRateZoneSettings;
import com.dradatro.android.data.HeartRateZoneStatistics;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.ZoneStatistics;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.CadenceZoneSettings;
import com.dradatro.android.viewmodel.CadenceZoneSettingsViewModel;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.HeartRateZoneSettingsViewModel;
import com.dradatro.android.viewmodel.RouteViewModel;
import com.dradatro.android.viewmodel.ZoneSettingsViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The app's access to its stored sessions, traces, zones, workouts, routes, photos and map tiles,
 * through the app's content providers. Live samples of the running session are kept in memory and
 * written in batches (flush). Values always go in as selection arguments.
 */
public class SessionDatabase {
    private static final String TAG = "SessionDatabase";
    /** samples held back before they are written */
    private static final int BATCH_SIZE = 25;
    /** version of the app's binary trace layout (see DradatroUtils.encode...Trace) */
    private static final int TRACE_VERSION = 1;
    /**
     * 604,800,000 ms, that is 7 days × 24 h × 60 min × 60 s × 1000; the long suffix on the first
     * factor keeps the whole product in long arithmetic.
     */
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The one shared object, created lazily by getInstance.
     */
    private static SessionDatabase instance;
    private final Context context;
    private final ContentResolver resolver;
    /**
     * The five pending lists hold rows not yet in the provider. They are shared by live recording
     * and by insertSessionData, and only the synchronized addPending and flush change them.
     */
    private final List<ContentValues> pendingGps = new ArrayList<ContentValues>();
    private final List<ContentValues> pendingHeartRate = new ArrayList<ContentValues>();
    private final List<ContentValues> pendingSpeed = new ArrayList<ContentValues>();
    private final List<ContentValues> pendingAltitude = new ArrayList<ContentValues>();
    private final List<ContentValues> pendingCadence = new ArrayList<ContentValues>();
    /**
     * The fallback route for createSession, set by setRouteInfo; it stays until it is replaced or
     * cleared.
     */
    private RouteInfo routeInfo;
    private final Uri cadenceZoneSettingsUri;
    private final Uri hrZoneSettingsUri;
    private final Uri routesNoNotifyUri;
    private final Uri routesUri;
    private final Uri sensorUsageStatisticUri;
    private final Uri sessionAltitudeUri;
    private final Uri sessionCadenceUri;
    private final Uri sessionCadenceZonesUri;
    private final Uri sessionFastestPathUri;
    private final Uri sessionGeotagsServerIdUri;
    private final Uri sessionGeotagsUri;
    private final Uri sessionGpsUri;
    private final Uri sessionGradientUri;
    private final Uri sessionHrUri;
    private final Uri sessionHrZonesUri;
    private final Uri sessionSpeedUri;
    /**
     * The DoNotify and NoNotify session addresses are used in pairs: writes during recording and
     * sync go through the no-notify one, and a bare query on the do-notify one follows a finished
     * batch.
     */
    private final Uri sessionsDoNotifyUri;
    private final Uri sessionsNoNotifyUri;
    private final Uri sessionsSummaryUri;
    private final Uri sessionsUri;
    private final Uri workoutsUri;
    private final Uri reOpenUri;
    private final Uri osmUri;
    private final Uri storyRunsUri;

    private SessionDatabase(Context context) {
        // The application context is kept, so the long-lived instance does not hold on to the
        // caller's activity or service.
        this.context = context.getApplicationContext();
        this.resolver = this.context.getContentResolver();
        // the provider's own addresses, built here so that they hold before the provider runs
        String base = "content://" + this.context.getPackageName() + ".contentProvider.SQLite/";
        cadenceZoneSettingsUri = Uri.parse(base + "cadenceZoneSettings");
        hrZoneSettingsUri = Uri.parse(base + "hrZoneSettings");
        routesNoNotifyUri = Uri.parse(base + "routesNoNotify");
        routesUri = Uri.parse(base + "routes");
        sensorUsageStatisticUri = Uri.parse(base + "sensorUsageStatistic");
        sessionAltitudeUri = Uri.parse(base + "sessionAltitude");
        sessionCadenceUri = Uri.parse(base + "sessionCadence");
        sessionCadenceZonesUri = Uri.parse(base + "sessionCadenceZones");
        sessionFastestPathUri = Uri.parse(base + "sessionFastestPath");
        sessionGeotagsServerIdUri = Uri.parse(base + "sessionGeotagsServerId");
        sessionGeotagsUri = Uri.parse(base + "sessionGeotags");
        sessionGpsUri = Uri.parse(base + "sessionGps");
        sessionGradientUri = Uri.parse(base + "sessionGradient");
        sessionHrUri = Uri.parse(base + "sessionHr");
        sessionHrZonesUri = Uri.parse(base + "sessionHrZones");
        sessionSpeedUri = Uri.parse(base + "sessionSpeed");
        sessionsDoNotifyUri = Uri.parse(base + "sessionsDoNotify");
        sessionsNoNotifyUri = Uri.parse(base + "sessionsNoNotify");
        sessionsSummaryUri = Uri.parse(base + "sessionsSummary");
        sessionsUri = Uri.parse(base + "sessions");
        workoutsUri = Uri.parse(base + "workouts");
        reOpenUri = Uri.parse(base + "reOpen");
        // Map tiles live under a separate provider authority, GeoInfoDb, not under the SQLite one.
        osmUri = Uri.parse("content://" + this.context.getPackageName() + ".contentProvider.GeoInfoDb/osm");
        storyRunsUri = Uri.parse(base + "storyRuns");
    }

    /**
     * Synchronized, so two threads asking at the same time cannot create two instances. The
     * context of the first call is used; later contexts are ignored.
     */
    public static synchronized SessionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SessionDatabase(context);
        }
        return instance;
    }

    /**
     * Lets the provider open the database again at the data location now stored (after the
     * expert settings moved it).
     */
    public void reopen() {
        // Only the query call itself matters here; its result is not read.
        resolver.query(reOpenUri, null, null, null, null);
    }

    // ---------------------------------------------------------------- helpers

    private static String[] args(Object... values) {
        // Turns each value into text with String.valueOf, so the selection arguments line up with
        // the ? marks in order. A null value becomes the text "null". Example: args(12, 3L) gives
        // {"12", "3"}.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Accepts null because resolver.query can return null and callers close in finally.
     */
    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Takes the whole text of the returned address as the row id. A null address, or text that is
     * not a plain integer, gives -1.
     */
    private static int rowId(Uri inserted) {
        try {
            return inserted == null ? -1 : Integer.parseInt(inserted.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Reads the logged-in user's id from the settings view model; used by methods that get no user
     * id as a parameter.
     */
    private static long currentUserId() {
        return DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue();
    }

    /**
     * Runs a count(*) projection and reads the single column of the first row. A missing cursor or
     * an empty result counts as 0.
     */
    private int count(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = query(uri, new String[]{"count(*)"}, selection, selectionArgs, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            close(cursor);
        }
    }

    /**
     * Loads the chosen columns of one session into ContentValues, keyed by column name. Blobs stay
     * byte arrays, NULLs are stored as null, and everything else is read as text, which intOf and
     * longOf convert back through ContentValues. Returns null when there is no cursor, or when the
     * session does not exist or has no user.
     */
    private ContentValues sessionRow(int sessionId, String... columns) {
        Cursor cursor = query(sessionsUri, columns, "_ID=? and userId is not null", args(sessionId), null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_BLOB:
                        values.put(cursor.getColumnName(i), cursor.getBlob(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values.putNull(cursor.getColumnName(i));
                        break;
                    default:
                        values.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            return values;
        } finally {
            close(cursor);
        }
    }

    /**
     * Uses sessionsUri, not the no-notify address that most single-purpose updates in this class
     * use.
     */
    private void updateSessionRow(int sessionId, ContentValues values) {
        resolver.update(sessionsUri, values, "_ID=?", args(sessionId));
    }

    /**
     * A missing row, a missing key or an unconvertible value all read as 0, so callers treat "no
     * server id" and "server id 0" the same way.
     */
    private static int intOf(ContentValues values, String key) {
        Integer value = values == null ? null : values.getAsInteger(key);
        return value == null ? 0 : value;
    }

    /**
     * The long counterpart of intOf: anything missing reads as 0.
     */
    private static long longOf(ContentValues values, String key) {
        Long value = values == null ? null : values.getAsLong(key);
        return value == null ? 0L : value;
    }

    // ---------------------------------------------------------------- the running session

    /**
     * Stores a new session for the model's values and sets the model's internal session id.
     */
    public void createSession(long startTime, long userId, CurrentSessionViewModel model, boolean liveTracking) {
        // Writes every pending sample before the new session begins.
        flush();
        model.setStartTime(startTime);
        ContentValues values = CursorContentValuesHelper.currentSessionValues(model);
        values.put("userId", userId);
        values.put("startTime", startTime);
        values.put("isLiveTracking", liveTracking ? 1 : 0);
        values.put("isComplete", 0);
        // Route choice: the model's route with a server id wins, then the route set through
        // setRouteInfo; with neither, routeId is left out.
        if (model.routeViewModel.get() != null && model.routeViewModel.get().getServerRouteId() != null) {
            values.put("routeId", model.routeViewModel.get().getServerRouteId());
        } else if (routeInfo != null && routeInfo.getId() != null) {
            values.put("routeId", routeInfo.getId());
        }
        // The new row id becomes the model's internal session id, or -1 when the insert gives no
        // parsable address. Speed and altitude samples pick it up through currentSessionId.
        int id = rowId(resolver.insert(sessionsNoNotifyUri, values));
        model.internalSessionId.set(id);
    }

    /**
     * Writes the model's current values to the running session (not yet complete).
     */
    public void updateSession(int sessionId, long endTime, boolean isComplete, CurrentSessionViewModel model, GradientData gradientData) {
        ContentValues values = CursorContentValuesHelper.currentSessionValues(model);
        values.put("endTime", endTime);
        values.put("isComplete", isComplete ? 1 : 0);
        // Writes through the no-notify address; finishSession follows this with a query on the
        // do-notify address.
        resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
        // Gradient zones are replaced only when new ones are given; null keeps the stored ones.
        if (gradientData != null) {
            saveGradientData(gradientData, sessionId, Boolean.TRUE);
        }
    }

    /**
     * Ends a session made outside a live recording: its last values, end time and gradients.
     */
    public void finishSession(int sessionId, long endTime, CurrentSessionViewModel model, GradientData gradientData) {
        // Pending samples go into their tables before the session row is finished.
        flush();
        updateSession(sessionId, endTime, true, model, gradientData);
        resolver.query(sessionsDoNotifyUri, null, null, null, null);
    }

    /**
     * Saves the finished live session: its values, its samples and, as traces, what the sync
     * uploads. The session counts as changed since the last sync.
     */
    public void storeSession(CurrentSessionViewModel model) {
        // flush runs before the counts below, so samples that were still queued count toward the
        // availability flags.
        flush();
        // A model without an id maps to -1, and nothing is stored.
        int sessionId = model.internalSessionId.get() == null ? -1 : model.internalSessionId.get();
        if (sessionId < 0) {
            return;
        }
        ContentValues values = CursorContentValuesHelper.currentSessionValues(model);
        values.put("endTime", model.getEndTime());
        values.put("isComplete", 1);
        // tracesLoaded marks the traces as present on the device. updatedAt is what
        // getUnsyncedSessions compares with the last sync time once the server knows the session.
        values.put("tracesLoaded", 1);
        values.put("updatedAt", System.currentTimeMillis());
        // The first gps point gives the start coordinates. With no gps rows, neither the point nor
        // isGpsAvailable is written, so the stored values stay as they were.
        List<SessionGpsData> gps = getGpsTrace(sessionId);
        if (!gps.isEmpty()) {
            values.put("firstLatitude", gps.get(0).getLatitude());
            values.put("firstLongitude", gps.get(0).getLongitude());
            values.put("isGpsAvailable", 1);
        }
        // The flags come from the rows now in the trace tables: isHrAvailable is 1 with at least
        // one heart rate row. For cadence, 340 rows give isCadenceAvailable 1 and
        // cadenceTraceCount 340.
        values.put("isHrAvailable", count(sessionHrUri, "internalSessionId=?", args(sessionId)) > 0 ? 1 : 0);
        int cadenceCount = count(sessionCadenceUri, "internalSessionId=?", args(sessionId));
        values.put("isCadenceAvailable", cadenceCount > 0 ? 1 : 0);
        values.put("cadenceTraceCount", cadenceCount);
        // All values go in one update through sessionsUri, followed by the gradients and the
        // closing do-notify query.
        updateSessionRow(sessionId, values);
        if (model.getGradientData() != null) {
            saveGradientData(model.getGradientData(), sessionId, Boolean.TRUE);
        }
        resolver.query(sessionsDoNotifyUri, null, null, null, null);
    }

    /**
     * Loads a stored session's values into the model (to go on with an interrupted session).
     */
    public void loadSession(int sessionId, CurrentSessionViewModel model) {
        // Only a session that has a user is loaded; an unknown id leaves the model unchanged.
        Cursor cursor = query(sessionsUri, null, "_ID=? and userId is not null", args(sessionId), null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Most fields come through SessionSummary. The live-tracking flag, the photo count and
            // the subtype's null test are read from the cursor by name, and getColumnIndexOrThrow
            // throws if the provider leaves out one of these columns.
            SessionSummary summary = SessionSummary.fromCursor(cursor);
            model.internalSessionId.set(sessionId);
            model.setServerSessionId(summary.getServerSessionId());
            model.sportType.set(summary.getSportType());
            model.distance.set(summary.getDistance());
            model.duration.set(summary.getDuration());
            model.setStartTime(summary.getStartTime());
            model.setEndTime(summary.getEndTime());
            model.setPauseTime((int) summary.getPause());
            model.maxSpeed.set(summary.getMaxSpeed());
            model.elevationGain.set((float) summary.getElevationGain());
            model.elevationLoss.set((float) summary.getElevationLoss());
            model.avgCadence.set(summary.getAvgCadence());
            model.maxCadence.set(summary.getMaxCadence());
            model.avgHeartRate = summary.getAvgHeartRate();
            model.maxHeartRate = summary.getMaxHeartRate();
            model.workoutType.set(WorkoutType.Type.getType(summary.getWorkoutType()));
            // a session stored without a subtype (an interval workout) keeps none
            model.workoutSubType.set(cursor.isNull(cursor.getColumnIndexOrThrow("workoutSubType")) ? null : WorkoutType.SubType.getSubType(summary.getWorkoutSubType()));
            model.workoutSubTypeData1.set((double) summary.getWorkoutData1());
            model.workoutSubTypeData2.set(summary.getWorkoutData2());
            model.workoutSubTypeData3.set(summary.getWorkoutData3());
            if (model.workoutType.get() == WorkoutType.Type.Interval) {
                // the interval workout, by its id kept as workout data 2
                Workout interval = WorkoutRepository.getInstance(context).getIntervalWorkout(summary.getWorkoutData2());
                model.workout.set(interval);
                model.workoutName.set(interval == null ? null : interval.name);
            }
            model.storyRunId.set(summary.getStoryRunId());
            model.isLiveSession.set(cursor.getInt(cursor.getColumnIndexOrThrow("isLiveTracking")) == 1);
            model.setNumOfGeoTaggedPhotos(cursor.getInt(cursor.getColumnIndexOrThrow("numberOfGeoTaggedPhotos")));
        } finally {
            close(cursor);
        }
    }

    public void updateServerSessionId(int serverSessionId) {
        // The session comes from the current session model, not from a parameter; with no running
        // session nothing is written.
        Integer sessionId = DradatroViewModel.getInstance().getCurrentSessionViewModel().internalSessionId.get();
        if (sessionId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("serverSessionId", serverSessionId);
        resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
    }

    /**
     * Turns the point into a row for the gps table and queues it. It reaches the provider at the
     * next flush, at the latest when this list holds 25 rows.
     */
    public void addLocation(SessionGpsData data) {
        ContentValues values = new ContentValues();
        values.put("internalSessionId", data.getInternalSessionId());
        values.put("longitude", data.getLongitude());
        values.put("latitude", data.getLatitude());
        values.put("altitude", data.getAltitude());
        // Distance is truncated to a whole number, so 1234.9 is stored as 1234.
        values.put("distance", (int) data.getDistance());
        values.put("runtime", data.getRunTime());
        values.put("systemTimeStamp", data.getSystemTimestamp());
        values.put("locationTimeStamp", data.getLocationTimestamp());
        values.put("accuracy", data.getAccuracy());
        values.put("speed", data.getSpeed());
        values.put("elevationGain", data.getElevationGain());
        values.put("elevationLoss", data.getElevationLoss());
        addPending(pendingGps, values);
    }

    public void addHeartRateData(HeartRateDataNew data) {
        ContentValues values = new ContentValues();
        // Uses the session id carried by the sample itself.
        values.put("internalSessionId", data.getInternalSessionId());
        values.put("heartRate", data.getHeartRate());
        values.put("timestamp", data.getTimestamp());
        values.put("duration", data.getDuration());
        values.put("distance", (int) data.getDistance());
        addPending(pendingHeartRate, values);
    }

    public void addSpeedData(SpeedData data) {
        ContentValues values = new ContentValues();
        // Speed and altitude samples carry no session id of their own. They are written under the
        // running session, or -1 when none is running.
        values.put("internalSessionId", currentSessionId());
        values.put("runtime", data.getDuration());
        values.put("speed", data.getSpeed());
        values.put("distance", (int) data.getDistance());
        values.put("timestamp", data.getTimestamp());
        // A sample without a source type gets -1 instead of a code.
        values.put("sourceType", data.getSourceType() == null ? -1 : data.getSourceType().getCode());
        addPending(pendingSpeed, values);
    }

    public void addAltitudeData(AltitudeData data) {
        ContentValues values = new ContentValues();
        values.put("internalSessionId", currentSessionId());
        values.put("distance", (int) data.getDistance());
        values.put("elevation", data.getAltitude());
        values.put("elevationGain", (int) data.getElevationGain());
        values.put("elevationLoss", (int) data.getElevationLoss());
        values.put("runtime", data.getDuration());
        values.put("timestamp", data.getTimestamp());
        values.put("sourceType", data.getSourceType() == null ? -1 : data.getSourceType().getCode());
        addPending(pendingAltitude, values);
    }

    public void addBikeData(BikeDataNew data) {
        ContentValues values = new ContentValues();
        // The sample's own id wins when it is above 0, as insertSessionData sets it; otherwise the
        // running session's id is used.
        values.put("internalSessionId", data.getInternalSessionId() > 0 ? data.getInternalSessionId() : currentSessionId());
        values.put("cadence", data.getCadence());
        values.put("speed", data.getSpeed());
        values.put("timestamp", data.getTimestamp());
        values.put("duration", data.getDuration());
        values.put("distance", data.getDistance());
        values.put("totalRevs", data.getTotalCrankRevolutions());
        addPending(pendingCadence, values);
    }

    /**
     * The weather of the session (temperature, condition, wind, humidity).
     */
    public void addWeatherData(int sessionId, WeatherData data) {
        ContentValues values = new ContentValues();
        // Temperature, wind speed and humidity are written only when known, so missing ones keep
        // what the row already holds. Condition and wind direction are always written.
        if (data.getDegreeCelsius() != null) {
            values.put("temperature", data.getDegreeCelsius());
        }
        values.put("weatherId", data.getCondition());
        if (data.getWindSpeed() != null) {
            values.put("windSpeed", data.getWindSpeed());
        }
        values.put("windDirection", data.getWindDirectionDeg());
        if (data.getRelativeHumidity() != null) {
            // Humidity is truncated to a whole number.
            values.put("humidity", data.getRelativeHumidity().intValue());
        }
        resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
    }

    /**
     * Stores a photo taken during a session, off the calling thread.
     */
    public void addGeoTaggedPhotoAsync(final GeotaggedPhoto photo) {
        // Each call starts its own thread, so photo inserts run in no fixed order relative to each
        // other or to the session's other writes, and no failure reaches the caller.
        new Thread(TAG + ".addGeoTaggedPhoto") {
            @Override
            public void run() {
                resolver.insert(sessionGeotagsUri, CursorContentValuesHelper.geotaggedPhotoValues(photo));
            }
        }.start();
    }

    public void saveSensorInfo(int sessionId, String vendor, String name, String connectionType, String firmwareVersion, Sensor.SourceCategory sourceCategory, int batteryLevel) {
        ContentValues values = new ContentValues();
        values.put("internalSessionId", sessionId);
        values.put("sourceCategory", sourceCategory.name());
        values.put("vendor", vendor);
        values.put("name", name);
        values.put("connectionType", connectionType);
        values.put("firmwareVersion", firmwareVersion);
        values.put("batteryLevel", batteryLevel);
        // Delete then insert keeps one row per session and source category: a second report from
        // the same category replaces the first.
        resolver.delete(sensorUsageStatisticUri, "internalSessionId=? and sourceCategory=?", args(sessionId, sourceCategory.name()));
        resolver.insert(sensorUsageStatisticUri, values);
        ContentValues flag = new ContentValues();
        flag.put("isSensorUsageStatisticAvailable", 1);
        // The flag on the session row tells readers that sensor rows exist for it.
        resolver.update(sessionsNoNotifyUri, flag, "_ID=?", args(sessionId));
    }

    /**
     * Writes the samples held back so far.
     */
    public synchronized void flush() {
        // Writes every list, not only the one that filled up. Each non-empty list goes in one
        // bulkInsert and is then emptied.
        writePending(sessionGpsUri, pendingGps);
        writePending(sessionHrUri, pendingHeartRate);
        writePending(sessionSpeedUri, pendingSpeed);
        writePending(sessionAltitudeUri, pendingAltitude);
        writePending(sessionCadenceUri, pendingCadence);
    }

    /**
     * Synchronized on the same object as flush, so no sample is added while a list is being
     * written and cleared; the nested flush re-enters the lock already held. Example: the 25th gps
     * point triggers a flush that also writes, say, 7 queued heart rate rows.
     */
    private synchronized void addPending(List<ContentValues> pending, ContentValues values) {
        pending.add(values);
        if (pending.size() >= BATCH_SIZE) {
            flush();
        }
    }

    private void writePending(Uri uri, List<ContentValues> pending) {
        if (!pending.isEmpty()) {
            // The list is cleared only after bulkInsert returns; if bulkInsert throws, the rows
            // stay queued for the next flush.
            resolver.bulkInsert(uri, pending.toArray(new ContentValues[pending.size()]));
            pending.clear();
        }
    }

    /**
     * -1 when no session is running.
     */
    private static int currentSessionId() {
        Integer id = DradatroViewModel.getInstance().getCurrentSessionViewModel().internalSessionId.get();
        return id == null ? -1 : id;
    }

    // ---------------------------------------------------------------- sessions

    public SessionSummary getSessionSummary(int sessionId) {
        // Addresses the row by an id appended to the path, unlike the selection-based reads;
        // returns null when nothing comes back.
        Cursor cursor = query(Uri.withAppendedPath(sessionsUri, String.valueOf(sessionId)), null, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? SessionSummary.fromCursor(cursor) : null;
        } finally {
            close(cursor);
        }
    }

    /**
     * Totals of the current user's sessions that match the given selection (widgets).
     */
    public WidgetSessionSummary getSessionSummary(String selection) {
        // The caller's selection is used as SQL text without arguments and joined with the
        // not-deleted filter, so it must be a complete condition. Example: "startTime>=0" becomes
        // "startTime>=0 and deletedAt=-1".
        Cursor cursor = query(sessionsSummaryUri, null, selection + " and deletedAt=-1", null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            WidgetSessionSummary summary = new WidgetSessionSummary();
            summary.setSessionCount(cursor.getInt(cursor.getColumnIndexOrThrow("sessionCount")));
            summary.setDistance(cursor.getLong(cursor.getColumnIndexOrThrow("sumDistance")));
            summary.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("sumRuntime")));
            summary.setCalories(cursor.getInt(cursor.getColumnIndexOrThrow("sumCalories")));
            summary.setCheers(cursor.getInt(cursor.getColumnIndexOrThrow("sumCheerings")));
            summary.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("startTime")));
            return summary;
        } finally {
            close(cursor);
        }
    }

    /**
     * The current user's latest session (last-activity widget).
     */
    public WidgetSessionSummary getLastSession() {
        // The LIMIT rides on the sort-order text. The cursor indexes below follow the projection
        // order, so the two must change together.
        Cursor cursor = query(sessionsUri, new String[]{"_ID", "distance", "runtime", "calories", "numberOfCheeringsReceived", "sportType", "startTime", "endTime"},
                "deletedAt=-1 and isComplete=1", null, "startTime DESC LIMIT 1");
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            WidgetSessionSummary summary = new WidgetSessionSummary();
            summary.setSessionId(cursor.getLong(0));
            summary.setDistance(cursor.getLong(1));
            summary.setDuration(cursor.getLong(2));
            summary.setCalories(cursor.getInt(3));
            summary.setCheers(cursor.getInt(4));
            summary.setActivityType(cursor.getInt(5));
            summary.setStartTime(cursor.getLong(6));
            summary.setEndTime(cursor.getLong(7));
            // A single session counts as 1 for widgets that show a session count.
            summary.setSessionCount(1);
            return summary;
        } finally {
            close(cursor);
        }
    }

    /**
     * Sessions of the current user, deleted ones left out.
     */
    public int getSessionCount() {
        // deletedAt=-1 marks rows that are not deleted; deleteSession puts a time there instead.
        return count(sessionsUri, "deletedAt=-1", null);
    }

    public int getSessionCount(long userId) {
        return count(sessionsUri, "userId=? and deletedAt=-1", args(userId));
    }

    /**
     * Same result as getSessionCount(userId).
     */
    public int countSessions(long userId) {
        return getSessionCount(userId);
    }

    /**
     * Sessions of the current user that started in the last seven days.
     */
    public int getWeeklySessionCount() {
        // Example: at now = 1,000,000,000,000 ms, the bound is 999,395,200,000 ms, which is
        // 604,800,000 ms earlier.
        return count(sessionsUri, "deletedAt=-1 and startTime>=?", args(System.currentTimeMillis() - WEEK_MILLIS));
    }

    /**
     * Start time of the user's latest session, 0 without one.
     */
    public long getLastSessionTime(long userId) {
        // max over no rows yields SQL NULL, which getLong reads as 0.
        Cursor cursor = query(sessionsUri, new String[]{"max(startTime)"}, "userId=? and deletedAt=-1", args(userId), null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            close(cursor);
        }
    }

    /**
     * End time of the user's latest session, 0 without one.
     */
    public long getLastSessionTimestamp(long userId) {
        // Same as getLastSessionTime, but on endTime.
        Cursor cursor = query(sessionsUri, new String[]{"max(endTime)"}, "userId=? and deletedAt=-1", args(userId), null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            close(cursor);
        }
    }

    /**
     * The user's number of sessions, an attribute of the A/B tests.
     */
    public int getUserAttributes(long userId) {
        return getSessionCount(userId);
    }

    /**
     * The workout type and sub type of a stored session.
     */
    public WorkoutType getSession(int sessionId) {
        // Reads only the two type columns; readWorkoutType does the conversion.
        Cursor cursor = query(sessionsUri, new String[]{"workoutType", "workoutSubType"}, "_ID=? and userId is not null", args(sessionId), null);
        try {
            return CursorContentValuesHelper.readWorkoutType(cursor);
        } finally {
            close(cursor);
        }
    }

    public void updateSessionType(int sessionId, WorkoutType.Type type, WorkoutType.SubType subType) {
        ContentValues values = new ContentValues();
        // A null type or subtype writes SQL NULL, clearing the stored value.
        values.put("workoutType", type == null ? null : type.getCode());
        values.put("workoutSubType", subType == null ? null : subType.getCode());
        updateSessionRow(sessionId, values);
    }

    /**
     * Removes a session. A session the server knows is only marked deleted, so that the next
     * sync deletes it there too, unless localOnly.
     */
    public void deleteSession(int sessionId, boolean localOnly) {
        // Only serverSessionId is read, to choose between marking and removing.
        ContentValues row = sessionRow(sessionId, "serverSessionId");
        // Soft delete when localOnly is false and the server id is above 0: deletedAt gets the
        // current time, which getDeletedSessions (deletedAt>0 and serverSessionId>0) later
        // reports. A missing row, or one without a server id, is removed at once.
        if (!localOnly && row != null && intOf(row, "serverSessionId") > 0) {
            ContentValues values = new ContentValues();
            values.put("deletedAt", System.currentTimeMillis());
            updateSessionRow(sessionId, values);
            return;
        }
        deleteSessionRows(sessionId);
    }

    private void deleteSessionRows(int sessionId) {
        // Child rows go first, keyed by internalSessionId or sessionId depending on the table; the
        // session row goes last.
        String[] id = args(sessionId);
        resolver.delete(sessionGpsUri, "internalSessionId=?", id);
        resolver.delete(sessionHrUri, "internalSessionId=?", id);
        resolver.delete(sessionSpeedUri, "internalSessionId=?", id);
        resolver.delete(sessionAltitudeUri, "internalSessionId=?", id);
        resolver.delete(sessionCadenceUri, "internalSessionId=?", id);
        resolver.delete(sessionGeotagsUri, "internalSessionId=?", id);
        resolver.delete(sensorUsageStatisticUri, "internalSessionId=?", id);
        resolver.delete(sessionHrZonesUri, "sessionId=?", id);
        resolver.delete(sessionCadenceZonesUri, "sessionId=?", id);
        resolver.delete(sessionGradientUri, "sessionId=?", id);
        resolver.delete(sessionFastestPathUri, "sessionId=?", id);
        resolver.delete(sessionsUri, "_ID=?", id);
    }

    /**
     * The server id of a session, null when it has none yet.
     */
    public Integer getSportSessionId(int sessionId) {
        ContentValues row = sessionRow(sessionId, "serverSessionId");
        int serverId = intOf(row, "serverSessionId");
        // A server id of 0 and a missing row both give null.
        return serverId > 0 ? Integer.valueOf(serverId) : null;
    }

    /**
     * The internal id of the session with the given server id, null when none is stored.
     */
    public Integer getSessionId(int serverSessionId) {
        // When several rows share one server id, the first row the cursor returns is taken.
        Cursor cursor = query(sessionsUri, new String[]{"_ID"}, "serverSessionId=?", args(serverSessionId), null);
        try {
            return cursor != null && cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : null;
        } finally {
            close(cursor);
        }
    }

    /**
     * {distance (Double), duration (Long)} of a session, for a ghost run against it; null when it
     * is not stored.
     */
    public Object[] getDistanceAndDuration(int sessionId) {
        Cursor cursor = query(sessionsUri, new String[]{"distance", "runtime"}, "_ID=? and userId is not null", args(sessionId), null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Distance is boxed as Double and runtime as Long, and callers unbox by these types.
            return new Object[]{Double.valueOf(cursor.getDouble(0)), Long.valueOf(cursor.getLong(1))};
        } finally {
            close(cursor);
        }
    }

    public Object[] getDistanceAndDuration(Integer sessionId) {
        // A null id passes through as null.
        return sessionId == null ? null : getDistanceAndDuration(sessionId.intValue());
    }

    public Object[] getGhostRunData(int sessionId) {
        return getDistanceAndDuration(sessionId);
    }

    public void saveMinMaxElevation(int sessionId, short min, short max) {
        ContentValues values = new ContentValues();
        values.put("minElevation", min);
        values.put("maxElevation", max);
        resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
    }

    public void saveLastLocation(int sessionId, float longitude, float latitude) {
        ContentValues values = new ContentValues();
        values.put("lastLongitude", longitude);
        values.put("lastLatitude", latitude);
        resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
    }

    /**
     * The route a new session follows when its model names none; null clears it.
     */
    public void setRouteInfo(RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    // ---------------------------------------------------------------- traces

    /**
     * Marks whether a session's stored trace speeds are in km/h.
     */
    public void updateGpsTraceSpeedUnit(long sessionId, boolean isGpsTraceSpeedInKmh) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0.
        values.put("isGpsTraceSpeedInKmh", isGpsTraceSpeedInKmh ? 1 : 0);
        resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
    }

    /**
     * The session's gps points: its recorded samples, else the trace it was synced with.
     */
    public List<SessionGpsData> getGpsTrace(long sessionId) {
        // flush first, so samples still queued for this session are in the table before it is
        // read.
        flush();
        // Rows in the table win over the blob, ordered by runtime. The stored gpsTrace blob is
        // decoded only when no rows exist.
        Cursor cursor = query(sessionGpsUri, null, "internalSessionId=?", args(sessionId), "runtime");
        try {
            List<SessionGpsData> rows = CursorContentValuesHelper.readSessionGpsDataList(cursor);
            if (rows != null && !rows.isEmpty()) {
                return rows;
            }
        } finally {
            close(cursor);
        }
        ContentValues row = sessionRow((int) sessionId, "gpsTrace");
        List<SessionGpsData> trace = DradatroUtils.decodeGpsTrace(row == null ? null : row.getAsByteArray("gpsTrace"));
        // The decoded points carry no session id, so each one gets this id; the other trace
        // readers return their decoded lists as they are.
        for (SessionGpsData data : trace) {
            data.setInternalSessionId(sessionId);
        }
        return trace;
    }

    public List<SessionGpsData> getSessionGpsData(long sessionId) {
        return getGpsTrace(sessionId);
    }

    /**
     * The gps points of the running session.
     */
    public List<SessionGpsData> getSessionGpsData() {
        // With no running session, this reads session -1.
        return getGpsTrace(currentSessionId());
    }

    public List<SessionGpsData> getGpsData(int sessionId) {
        return getGpsTrace(sessionId);
    }

    public List<HeartRateDataNew> getHeartRateTrace(long sessionId) {
        flush();
        // Heart rate and cadence rows are ordered by duration, gps and altitude rows by runtime.
        Cursor cursor = query(sessionHrUri, null, "internalSessionId=?", args(sessionId), "duration");
        try {
            List<HeartRateDataNew> rows = CursorContentValuesHelper.readHeartRateDataList(cursor);
            if (rows != null && !rows.isEmpty()) {
                return rows;
            }
        } finally {
            close(cursor);
        }
        // Falls back to the hrTrace blob, as getGpsTrace does with gpsTrace.
        ContentValues row = sessionRow((int) sessionId, "hrTrace");
        return DradatroUtils.decodeHeartRateTrace(row == null ? null : row.getAsByteArray("hrTrace"));
    }

    public List<AltitudeData> getAltitudeTrace(long sessionId) {
        flush();
        Cursor cursor = query(sessionAltitudeUri, null, "internalSessionId=?", args(sessionId), "runtime");
        try {
            List<AltitudeData> rows = CursorContentValuesHelper.readAltitudeDataList(cursor);
            if (rows != null && !rows.isEmpty()) {
                return rows;
            }
        } finally {
            close(cursor);
        }
        // Falls back to the elevationTrace blob when the altitude table has no rows for the
        // session.
        ContentValues row = sessionRow((int) sessionId, "elevationTrace");
        return DradatroUtils.decodeAltitudeTrace(row == null ? null : row.getAsByteArray("elevationTrace"));
    }

    public List<BikeDataNew> getCadenceTrace(long sessionId) {
        flush();
        Cursor cursor = query(sessionCadenceUri, null, "internalSessionId=?", args(sessionId), "duration");
        try {
            List<BikeDataNew> rows = CursorContentValuesHelper.readBikeDataList(cursor);
            if (rows != null && !rows.isEmpty()) {
                return rows;
            }
        } finally {
            close(cursor);
        }
        // Falls back to the cadenceTrace blob when the cadence table has no rows for the session.
        ContentValues row = sessionRow((int) sessionId, "cadenceTrace");
        return DradatroUtils.decodeCadenceTrace(row == null ? null : row.getAsByteArray("cadenceTrace"));
    }

    // ---------------------------------------------------------------- zones and gradients

    /** Zone bounds read back from a session's stored zones. */
    private static final class StoredZoneBounds extends ZoneSettingsViewModel {
        /**
         * The stored bounds, such as the six heart rate levels read from a zone row.
         */
        private final List<Integer> bounds;

        StoredZoneBounds(List<Integer> bounds) {
            // The zone count is the number of stored bounds: 6 for heart rate and 3 for cadence,
            // as the readers below build them.
            super(null, bounds.size());
            this.bounds = bounds;
            resetZoneToDefaultZones();
        }

        /**
         * Does nothing: these bounds belong to one stored session and are not written anywhere.
         */
        @Override
        public void save(Context context) {
        }

        @Override
        public boolean load(Context context) {
            // Nothing is loaded, and false is returned.
            return false;
        }

        @Override
        protected List<Integer> getDefaultZones() {
            // The super constructor asks before bounds is set; the constructor then resets.
            return bounds == null ? new ArrayList<Integer>() : bounds;
        }
    }

    /**
     * Column prefixes, one per zone in zone order; with "distance" or "duration" appended they
     * name the zone columns, such as level3distance.
     */
    private static final String[] HR_ZONE_COLUMNS = {"belowLevel1", "level1", "level2", "level3", "level4", "level5", "aboveLevel6"};
    private static final String[] CADENCE_ZONE_COLUMNS = {"belowZone1", "zone1", "zone2", "zone3", "zone4"};

    /**
     * Writes distance and duration for each zone and, from the second zone on, the zone's lower
     * bound as boundPrefix plus the index. For heart rate, zone 2 fills level2distance,
     * level2duration and level2 with its min, while zone 0 (belowLevel1) gets no bound. Missing
     * values become 0, and zones beyond the column list are ignored.
     */
    private static void putZones(ContentValues values, ZoneStatistics statistics, String[] zoneColumns, String boundPrefix) {
        List<Zone> zones = statistics.getZones();
        for (int i = 0; i < zones.size() && i < zoneColumns.length; i++) {
            Zone zone = zones.get(i);
            values.put(zoneColumns[i] + "distance", zone.getDistance() == null ? 0 : zone.getDistance());
            values.put(zoneColumns[i] + "duration", zone.getDuration() == null ? 0 : zone.getDuration());
            if (i > 0) {
                values.put(boundPrefix + i, zone.getMin() == null ? 0 : zone.getMin().intValue());
            }
        }
    }

    /**
     * Reads back only distance and duration; the bounds come from the StoredZoneBounds the
     * statistics were built with.
     */
    private static void readZones(Cursor cursor, ZoneStatistics statistics, String[] zoneColumns) {
        List<Zone> zones = statistics.getZones();
        for (int i = 0; i < zones.size() && i < zoneColumns.length; i++) {
            zones.get(i).setDistance(cursor.getInt(cursor.getColumnIndexOrThrow(zoneColumns[i] + "distance")));
            zones.get(i).setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(zoneColumns[i] + "duration")));
        }
    }

    public void saveZoneStatistics(HeartRateZoneStatistics statistics, int sessionId) {
        saveHeartRateZoneStatistics(statistics, sessionId);
    }

    public void saveZoneStatistics(CadenceZoneStatistics statistics, int sessionId) {
        saveCadenceZoneStatistics(statistics, sessionId);
    }

    public void saveHeartRateZoneStatistics(HeartRateZoneStatistics statistics, int sessionId) {
        // Nothing is stored without statistics or when hasValidValues is false; the stored zones
        // and flag stay as they were.
        if (statistics == null || !statistics.hasValidValues()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("sessionId", sessionId);
        HeartRateZoneSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings();
        // Max and rest heart rate are taken from the current settings at save time, not from the
        // statistics.
        values.put("maxHr", settings.maxHr);
        values.put("restHr", settings.restHr);
        putZones(values, statistics, HR_ZONE_COLUMNS, "level");
        List<Zone> zones = statistics.getZones();
        // level6 takes the last zone's lower bound. With seven zones this is the same value
        // putZones already wrote for index 6.
        values.put("level6", zones.get(zones.size() - 1).getMin() == null ? 0 : zones.get(zones.size() - 1).getMin().intValue());
        // Delete then insert keeps one zone row per session.
        resolver.delete(sessionHrZonesUri, "sessionId=?", args(sessionId));
        resolver.insert(sessionHrZonesUri, values);
        ContentValues flag = new ContentValues();
        flag.put("isHrZoneStatAvailable", 1);
        resolver.update(sessionsNoNotifyUri, flag, "_ID=?", args(sessionId));
    }

    /**
     * The session's stored heart rate zones, null when none are stored.
     */
    public HeartRateZoneStatistics getHeartRateZoneStatistics(long sessionId) {
        Cursor cursor = query(sessionHrZonesUri, null, "sessionId=?", args(sessionId), null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            List<Integer> bounds = new ArrayList<Integer>();
            // Bounds level1 to level6 become the six zone bounds of the statistics.
            for (int i = 1; i <= 6; i++) {
                bounds.add(cursor.getInt(cursor.getColumnIndexOrThrow("level" + i)));
            }
            HeartRateZoneStatistics statistics = new HeartRateZoneStatistics(new StoredZoneBounds(bounds));
            readZones(cursor, statistics, HR_ZONE_COLUMNS);
            return statistics;
        } finally {
            close(cursor);
        }
    }

    public void saveCadenceZoneStatistics(CadenceZoneStatistics statistics, int sessionId) {
        if (statistics == null || !statistics.hasValidValues()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("sessionId", sessionId);
        values.put("maxCadence", statistics.getMaxCadence());
        // Cadence zones write the bounds level1 to level4, taken from zones 1 to 4.
        putZones(values, statistics, CADENCE_ZONE_COLUMNS, "level");
        resolver.delete(sessionCadenceZonesUri, "sessionId=?", args(sessionId));
        resolver.insert(sessionCadenceZonesUri, values);
        ContentValues flag = new ContentValues();
        flag.put("isCadenceZoneStatAvailable", 1);
        resolver.update(sessionsNoNotifyUri, flag, "_ID=?", args(sessionId));
    }

    /**
     * The session's stored cadence zones, null when none are stored.
     */
    public CadenceZoneStatistics getCadenceZoneStatistics(int sessionId) {
        Cursor cursor = query(sessionCadenceZonesUri, null, "sessionId=?", args(sessionId), null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            List<Integer> bounds = new ArrayList<Integer>();
            // Only level1 to level3 are read back as bounds.
            for (int i = 1; i <= 3; i++) {
                bounds.add(cursor.getInt(cursor.getColumnIndexOrThrow("level" + i)));
            }
            CadenceZoneStatistics statistics = new CadenceZoneStatistics(new StoredZoneBounds(bounds));
            readZones(cursor, statistics, CADENCE_ZONE_COLUMNS);
            return statistics;
        } finally {
            close(cursor);
        }
    }

    public void saveHeartRateZoneSettings(HeartRateZoneSettingsViewModel settings, long userId) {
        List<Integer> bounds = settings.getZoneBounds();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("maxHr", settings.maxHr);
        values.put("restHr", settings.restHr);
        // At most six bounds go in, as level1 to level6, in list order.
        for (int i = 0; i < bounds.size() && i < 6; i++) {
            values.put("level" + (i + 1), bounds.get(i));
        }
        // Updates first and inserts only when no row of the user changed, so this method keeps a
        // single settings row per user.
        if (resolver.update(hrZoneSettingsUri, values, "userId=?", args(userId)) == 0) {
            resolver.insert(hrZoneSettingsUri, values);
        }
    }

    public HeartRateZoneSettings getHeartRateZoneSettings(long userId) {
        Cursor cursor = query(hrZoneSettingsUri, null, "userId=?", args(userId), null);
        try {
            return CursorContentValuesHelper.readHeartRateZoneSettings(cursor);
        } finally {
            close(cursor);
        }
    }

    public void saveCadenceZoneSettings(CadenceZoneSettingsViewModel settings, long userId) {
        List<Integer> bounds = settings.getZoneBounds();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        // At most four bounds go in, as level1 to level4.
        for (int i = 0; i < bounds.size() && i < 4; i++) {
            values.put("level" + (i + 1), bounds.get(i));
        }
        // Same update-then-insert as for the heart rate settings, one row per user.
        if (resolver.update(cadenceZoneSettingsUri, values, "userId=?", args(userId)) == 0) {
            resolver.insert(cadenceZoneSettingsUri, values);
        }
    }

    public CadenceZoneSettings getCadenceZoneSettings(long userId) {
        Cursor cursor = query(cadenceZoneSettingsUri, null, "userId=?", args(userId), null);
        try {
            return CursorContentValuesHelper.readCadenceZoneSettings(cursor);
        } finally {
            close(cursor);
        }
    }

    /**
     * Stores the session's three gradient zones (replacing stored ones). fromSession tells a
     * recorded session's zones from ones computed later for the detail screen.
     */
    public void saveGradientData(GradientData gradientData, int sessionId, Boolean fromSession) {
        // Null leaves the stored gradients untouched.
        if (gradientData == null) {
            return;
        }
        // Old rows go first, then one row for each zone, in downward, flat, upward order.
        resolver.delete(sessionGradientUri, "sessionId=?", args(sessionId));
        for (GradientZoneData zone : Arrays.asList(gradientData.getDownwardZone(), gradientData.getFlatZone(), gradientData.getUpwardZone())) {
            resolver.insert(sessionGradientUri, CursorContentValuesHelper.gradientZoneValues(zone, sessionId));
        }
        ContentValues flag = new ContentValues();
        flag.put("isGradientZonesAvailable", 1);
        resolver.update(sessionsNoNotifyUri, flag, "_ID=?", args(sessionId));
    }

    /**
     * The session's stored gradient zones, null when none are stored.
     */
    public GradientData getGradientData(int sessionId) {
        Cursor cursor = query(sessionGradientUri, null, "sessionId=?", args(sessionId), null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            GradientData data = new GradientData();
            // Each stored row is matched by zoneName to the zone whose type has that name. Rows
            // with an unknown name are skipped, and zones with no row keep the values a new
            // GradientData starts with.
            do {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("zoneName"));
                GradientZoneData zone = null;
                for (GradientZoneData candidate : Arrays.asList(data.getDownwardZone(), data.getFlatZone(), data.getUpwardZone())) {
                    if (candidate.getZoneType().getName().equals(name)) {
                        zone = candidate;
                    }
                }
                if (zone != null) {
                    zone.setDistance(cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
                    zone.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                    zone.setAverage(cursor.getFloat(cursor.getColumnIndexOrThrow("average")));
                    zone.setMin(cursor.getFloat(cursor.getColumnIndexOrThrow("min")));
                    zone.setMax(cursor.getFloat(cursor.getColumnIndexOrThrow("max")));
                }
            } while (cursor.moveToNext());
            return data;
        } finally {
            close(cursor);
        }
    }

    // ---------------------------------------------------------------- workouts

    public void addWorkoutType(WorkoutType workoutType) {
        ContentValues values = new ContentValues();
        // Type and subtype are stored as codes, or as NULL when absent.
        values.put("workoutType", workoutType.getWorkoutType() == null ? null : workoutType.getWorkoutType().getCode());
        values.put("workoutSubType", workoutType.getSubType() == null ? null : workoutType.getSubType().getCode());
        if (workoutType.getSubType() != null) {
            // Subtype data 1 goes to the column of its kind: calories as whole kcal, time
            // truncated to a whole number, distance as it is. Any other subtype stores data 1 as
            // distance and data 2 as time. Example: a time workout with data1 1800.7 stores time
            // 1800.
            switch (workoutType.getSubType()) {
                case calories:
                    values.put("kcal", (int) workoutType.getSubTypeData1());
                    break;
                case time:
                    values.put("time", (int) workoutType.getSubTypeData1());
                    break;
                case distance:
                    values.put("distance", workoutType.getSubTypeData1());
                    break;
                default:
                    values.put("distance", workoutType.getSubTypeData1());
                    values.put("time", workoutType.getSubTypeData2());
            }
        }
        values.put("isDefault", workoutType.isDefaultWorkout() ? 1 : 0);
        values.put("descritpion", workoutType.getDescription());
        values.put("isMetric", workoutType.isMetric() ? 1 : 0);
        // The app type comes from the project configuration, cast to DradatroConfiguration.
        values.put("appType", ((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getAppType());
        // The new row id, or -1 without a parsable address, goes back into the workout type.
        workoutType.setDbId(rowId(resolver.insert(workoutsUri, values)));
    }

    public void deleteWorkoutType(int workoutTypeId) {
        resolver.delete(workoutsUri, "_ID=?", args(workoutTypeId));
    }

    /**
     * Ids of the stored workouts the where clause picks (built by the caller from codes only).
     */
    public List<Integer> getWorkoutTypeIds(String whereClause) {
        List<Integer> ids = new ArrayList<Integer>();
        // The clause is used as SQL text with no arguments; ids come back in ascending _ID order.
        Cursor cursor = query(workoutsUri, new String[]{"_ID"}, whereClause, null, "_ID");
        try {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            close(cursor);
        }
        return ids;
    }

    public WorkoutType getWorkoutType(Integer workoutTypeId) {
        // A null id becomes the text "null" through args.
        Cursor cursor = query(workoutsUri, null, "_ID=?", args(workoutTypeId), null);
        try {
            return CursorContentValuesHelper.readWorkoutTypeWithData(cursor);
        } finally {
            close(cursor);
        }
    }

    // ---------------------------------------------------------------- story runs

    /**
     * The key of a story run, null when unknown.
     */
    public String getStoryRunKey(int storyRunId) {
        Cursor cursor = query(storyRunsUri, new String[]{"story_run_key"}, "_id=?", args(storyRunId), null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            close(cursor);
        }
    }

    public String getStoryRun(int storyRunId) {
        return getStoryRunKey(storyRunId);
    }

    // ---------------------------------------------------------------- sync

    /**
     * The user's finished sessions the server does not know yet.
     */
    public List<RunSessionUploadRequest> getSessionsToUpload(long userId) {
        // Not yet on the server means a server id that is NULL or not above 0; deleted and
        // unfinished sessions are left out.
        return readUploads("userId=? and isComplete=1 and deletedAt=-1 and (serverSessionId is null or serverSessionId<=0)", args(userId), true);
    }

    /**
     * The user's sessions deleted here that the server still has.
     */
    public List<RunSessionUploadRequest> getDeletedSessions(long userId) {
        // withData is false, so these requests carry only the server id.
        return readUploads("userId=? and deletedAt>0 and serverSessionId>0", args(userId), false);
    }

    /**
     * The user's sessions known to the server and changed here since the last sync.
     */
    public List<RunSessionUploadRequest> getUnsyncedSessions(long userId, long lastSyncedAt) {
        // lastSyncedAt is compared with updatedAt, which storeSession and insertSession set to the
        // current time.
        return readUploads("userId=? and deletedAt=-1 and serverSessionId>0 and updatedAt>?", args(userId, lastSyncedAt), true);
    }

    private List<RunSessionUploadRequest> readUploads(String selection, String[] selectionArgs, boolean withData) {
        List<RunSessionUploadRequest> result = new ArrayList<RunSessionUploadRequest>();
        // Sorted by start time, so older sessions come first.
        Cursor cursor = query(sessionsUri, null, selection, selectionArgs, "startTime");
        try {
            while (cursor != null && cursor.moveToNext()) {
                SessionSummary summary = SessionSummary.fromCursor(cursor);
                RunSessionUploadRequest request = new RunSessionUploadRequest();
                // Ids not above 0 are sent as null.
                request.setId(summary.getServerSessionId() > 0 ? Integer.valueOf(summary.getServerSessionId()) : null);
                if (withData) {
                    fillUpload(request, summary, cursor);
                }
                result.add(request);
            }
        } finally {
            close(cursor);
        }
        return result;
    }

    /**
     * Fills the request from the summary and the raw cursor, reading columns that SessionSummary
     * lacks by name. Each trace reader it calls may flush the pending samples before its query.
     */
    private void fillUpload(RunSessionUploadRequest request, SessionSummary summary, Cursor cursor) {
        request.setSportTypeId(summary.getSportType());
        request.setStartTime(summary.getStartTime());
        request.setEndTime(summary.getEndTime());
        request.setUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("updatedAt")));
        request.setCalories(summary.getCalories());
        request.setDistance((int) summary.getDistance());
        request.setDuration((int) summary.getDuration());
        request.setElevationGain(summary.getElevationGain());
        request.setElevationLoss(summary.getElevationLoss());
        request.setGpsElevationGain(cursor.getInt(cursor.getColumnIndexOrThrow("elevationGainGps")));
        request.setGpsElevationLoss(cursor.getInt(cursor.getColumnIndexOrThrow("elevationLossGps")));
        request.setPause(summary.getPause());
        request.setEncodedTrace(cursor.getString(cursor.getColumnIndexOrThrow("encodedTrace")));
        request.setLiveTrackingEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("isLiveTracking")) == 1);
        request.setIndoor(summary.isIndoor());
        // A session counts as manual when its workout type code equals the ManualEntry code.
        request.setManual(summary.getWorkoutType() == WorkoutType.Type.ManualEntry.getCode());
        request.setRouteId(summary.getServerRouteId());

        AdditionalInfoRequest info = new AdditionalInfoRequest();
        info.setFeelingId(summary.getAdditionalInfoFeeling());
        info.setSurfaceId(summary.getAdditionalInfoSurface());
        info.setWeatherId(summary.getAdditionalInfoWeather());
        info.setTemperature(summary.getAdditionalInfoTemperature());
        info.setNotes(summary.getAdditionalInfoNote());
        request.setAdditionalInfoData(info);

        ExtendedSportSessionData extData = new ExtendedSportSessionData();
        extData.setHumidity((float) summary.getAdditionalInfoHumidity());
        extData.setWindSpeed(summary.getAdditionalInfoWindSpeed());
        extData.setWindDirection((float) cursor.getInt(cursor.getColumnIndexOrThrow("windDirection")));
        extData.setDehydrationVolume(summary.getDehydration());
        request.setExtData(extData);

        // Each trace is read as the readers give it (table rows, else the stored blob) and sent
        // only when it is not empty.
        int sessionId = summary.getSessionId();
        List<SessionGpsData> gps = getGpsTrace(sessionId);
        if (!gps.isEmpty()) {
            GpsTraceData gpsData = new GpsTraceData();
            // The app's binary gps layout as Base64 text, with the point count, TRACE_VERSION and
            // the first point's coordinates.
            gpsData.setTrace(encode(DradatroUtils.encodeGpsTrace(gps)));
            gpsData.setCount(gps.size());
            gpsData.setVersion(TRACE_VERSION);
            gpsData.setLatitude(gps.get(0).getLatitude());
            gpsData.setLongitude(gps.get(0).getLongitude());
            request.setGpsData(gpsData);
        }
        List<HeartRateDataNew> heartRate = getHeartRateTrace(sessionId);
        if (!heartRate.isEmpty()) {
            request.setHeartRateData(traceData(encode(DradatroUtils.encodeHeartRateTrace(heartRate)), heartRate.size(), summary.getAvgHeartRate(), summary.getMaxHeartRate()));
        }
        List<AltitudeData> altitude = getAltitudeTrace(sessionId);
        if (!altitude.isEmpty()) {
            // Elevation has no average, so avg is null; max is the session's max elevation.
            request.setElevationData(traceData(encode(DradatroUtils.encodeAltitudeTrace(altitude)), altitude.size(), null, summary.getMaxElevation()));
        }
        List<BikeDataNew> cadence = getCadenceTrace(sessionId);
        if (!cadence.isEmpty()) {
            request.setCadenceData(traceData(encode(DradatroUtils.encodeCadenceTrace(cadence)), cadence.size(), summary.getAvgCadence(), summary.getMaxCadence()));
        }
    }

    private static AvgMaxTraceData traceData(String trace, int count, Integer avg, Integer max) {
        AvgMaxTraceData data = new AvgMaxTraceData();
        data.setTrace(trace);
        data.setCount(count);
        data.setVersion(TRACE_VERSION);
        data.setAvg(avg);
        data.setMax(max);
        return data;
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps the text on one line, without the line breaks that Base64.DEFAULT adds
        // every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Takes in the server's answer to a sync: its sessions replace or join the stored ones (an
     * uploaded session is found again by its start time), its deleted ids are removed here.
     */
    public void storeSyncSessionResponse(SyncSessionResponse response, Long userId, boolean isWorkoutTypeComplete) {
        // Sessions are stored before deletions are applied, so a session that is both sent and
        // listed as deleted ends up removed.
        if (response.getSessions() != null) {
            for (RunSessionDetails details : response.getSessions()) {
                storeSessionDetails(details, userId, isWorkoutTypeComplete);
            }
        }
        if (response.getDeletedSessionIds() != null) {
            for (Integer serverId : response.getDeletedSessionIds()) {
                // Server ids with no local session are skipped. Found ones are removed with all
                // their rows, not just marked.
                Integer sessionId = serverId == null ? null : getSessionId(serverId);
                if (sessionId != null) {
                    deleteSessionRows(sessionId);
                }
            }
        }
        // One do-notify query follows the whole response.
        resolver.query(sessionsDoNotifyUri, null, null, null, null);
    }

    private int storeSessionDetails(RunSessionDetails details, Long userId, boolean isWorkoutTypeComplete) {
        // Without details or a server id, nothing is stored and -1 is returned.
        if (details == null || details.getId() == null) {
            return -1;
        }
        Integer sessionId = getSessionId(details.getId());
        // A second lookup finds a session uploaded from here: same user and start time, and no
        // server id yet. The update below then writes the server's values into that row instead of
        // adding a copy.
        if (sessionId == null && details.getStartTime() != null) {
            Cursor cursor = query(sessionsUri, new String[]{"_ID"}, "userId=? and startTime=? and (serverSessionId is null or serverSessionId<=0)",
                    args(userId, details.getStartTime()), null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    sessionId = cursor.getInt(0);
                }
            } finally {
                close(cursor);
            }
        }
        // The flag passed on is true when the caller says the workout type is complete or when the
        // session is already stored.
        ContentValues values = CursorContentValuesHelper.runSessionDetailsValues(details, isWorkoutTypeComplete || sessionId != null, context);
        values.put("userId", userId);
        if (sessionId != null) {
            resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(sessionId));
        } else {
            // New sessions get their photos from the details; existing sessions keep theirs.
            sessionId = rowId(resolver.insert(sessionsNoNotifyUri, values));
            if (details.getPhotos() != null) {
                for (Photos photo : details.getPhotos()) {
                    resolver.insert(sessionGeotagsUri, CursorContentValuesHelper.photosValues(photo, sessionId));
                }
            }
        }
        // The row id found or inserted; an insert without a parsable address gives -1.
        return sessionId;
    }

    /**
     * Stores a session downloaded from the server (ghost run against it).
     */
    public void saveSession(RunSessionDetailResponse response) {
        // Stored for the current user, with false as the complete-workout-type flag.
        storeSessionDetails(response, currentUserId(), false);
        resolver.query(sessionsDoNotifyUri, null, null, null, null);
    }

    /**
     * Stores the full details (traces) of a session the server sent; its traces count as loaded.
     */
    public void saveSessionDetails(RunSessionDetailResponse response) {
        int sessionId = storeSessionDetails(response, currentUserId(), true);
        // Only a session that was actually stored gets tracesLoaded.
        if (sessionId >= 0) {
            ContentValues values = new ContentValues();
            values.put("tracesLoaded", 1);
            updateSessionRow(sessionId, values);
        }
    }

    // ---------------------------------------------------------------- photos

    /**
     * The user's photos not uploaded yet, of sessions the server knows.
     */
    public List<GeotaggedPhotoBean> getUnsyncedGeotaggedPhotos(Long userId) {
        List<GeotaggedPhotoBean> result = new ArrayList<GeotaggedPhotoBean>();
        // The join address adds the session's serverSessionId. A photo qualifies while it has no
        // asset id above 0, has a file name, and its session is on the server and belongs to the
        // user; results are ordered by photo timestamp.
        Cursor cursor = query(sessionGeotagsServerIdUri, null,
                "(geotaggedPhoto.assetId is null or geotaggedPhoto.assetId<=0) and geotaggedPhoto.fileName is not null and session.serverSessionId>0 and session.userId=?",
                args(userId), "geotaggedPhoto.timestamp");
        try {
            while (cursor != null && cursor.moveToNext()) {
                File file = new File(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                // Photos whose file is gone from storage are skipped, not removed.
                if (!file.exists()) {
                    continue;
                }
                result.add(new GeotaggedPhotoBean(file, cursor.getLong(cursor.getColumnIndexOrThrow("serverSessionId")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("longitude")), cursor.getFloat(cursor.getColumnIndexOrThrow("latitude")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")), cursor.getLong(cursor.getColumnIndexOrThrow("distance")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("duration")), cursor.getString(cursor.getColumnIndexOrThrow("note")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("width")), cursor.getLong(cursor.getColumnIndexOrThrow("height"))));
            }
        } finally {
            close(cursor);
        }
        return result;
    }

    /**
     * Marks the photo taken at the timestamp as uploaded, with the server's asset id.
     */
    public void setGeotaggedPhotoAssetId(long timestamp, Integer assetId) {
        ContentValues values = new ContentValues();
        values.put("assetId", assetId);
        values.put("isUploaded", 1);
        // Matched by timestamp only, so every photo row with that timestamp is updated.
        resolver.update(sessionGeotagsUri, values, "timestamp=?", args(timestamp));
    }

    public void updateGeotaggedPhotoAssetId(long timestamp, int assetId) {
        setGeotaggedPhotoAssetId(timestamp, Integer.valueOf(assetId));
    }

    // ---------------------------------------------------------------- Google Fit

    /**
     * The user's synced sessions since syncStart that are not in Google Fit yet (nor came from it).
     */
    public List<SessionSummary> getSessionsForGoogleFitSync(long userId, long syncStart) {
        List<SessionSummary> result = new ArrayList<SessionSummary>();
        // Oldest first; sessions not yet on the server or not finished are left out.
        Cursor cursor = query(sessionsUri, null,
                "userId=? and startTime>=? and deletedAt=-1 and isComplete=1 and serverSessionId>0 and isExportedToGoogleFit=0 and isGoogleFitSession=0",
                args(userId, syncStart), "startTime");
        try {
            while (cursor != null && cursor.moveToNext()) {
                result.add(SessionSummary.fromCursor(cursor));
            }
        } finally {
            close(cursor);
        }
        return result;
    }

    public void markSessionsSyncedToGoogleFit(List<SessionSummary> sessions) {
        ContentValues values = new ContentValues();
        values.put("isExportedToGoogleFit", 1);
        for (SessionSummary summary : sessions) {
            // One update per session through the no-notify address; no notify query follows here.
            resolver.update(sessionsNoNotifyUri, values, "_ID=?", args(summary.getSessionId()));
        }
    }

    /**
     * True when the user has the Google Fit session with this identifier stored already.
     */
    public boolean isSessionImported(String identifier, Long userId) {
        return count(sessionsUri, "userId=? and googleFitIdentifier=?", args(userId, identifier)) > 0;
    }

    /**
     * Stores a session imported from Google Fit; returns its internal id.
     */
    public int insertSession(SessionSummary summary) {
        ContentValues values = new ContentValues();
        // The session belongs to the current user, not to a user passed in.
        values.put("userId", currentUserId());
        values.put("sportType", summary.getSportType());
        values.put("distance", (int) summary.getDistance());
        values.put("runtime", summary.getDuration());
        values.put("pauseInMillis", summary.getPause());
        values.put("startTime", summary.getStartTime());
        values.put("endTime", summary.getEndTime());
        values.put("calories", summary.getCalories());
        values.put("avgSpeed", summary.getAvgSpeed());
        values.put("maxSpeed", summary.getMaxSpeed());
        values.put("avgPulse", summary.getAvgHeartRate());
        values.put("maxPulse", summary.getMaxHeartRate());
        values.put("elevationGain", summary.getElevationGain());
        values.put("elevationLoss", summary.getElevationLoss());
        values.put("workoutType", summary.getWorkoutType());
        values.put("isComplete", 1);
        values.put("tracesLoaded", summary.hasTracesLoaded() ? 1 : 0);
        values.put("updatedAt", System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(summary.getStartTime());
        // Calendar.MONTH counts from 0, so 1 is added: a session starting in March stores month 3,
        // in the default time zone.
        values.put("month", calendar.get(Calendar.MONTH) + 1);
        values.put("year", calendar.get(Calendar.YEAR));
        // Inserted through sessionsUri; -1 when the returned address does not parse as an id.
        return rowId(resolver.insert(sessionsUri, values));
    }

    /**
     * Stores the samples of an imported session and marks where it came from.
     */
    public void insertSessionData(int sessionId, List<SessionGpsData> gps, List<HeartRateDataNew> heartRate, List<SpeedData> speed, List<AltitudeData> altitude,
                                  List<BikeDataNew> cadence, List<GeotaggedPhoto> photos, boolean isGoogleFitSession, String identifier, String origin) {
        // Gps and heart rate samples go through the same queue as live recording, each stamped
        // with the imported session's id first.
        if (gps != null) {
            for (SessionGpsData data : gps) {
                data.setInternalSessionId(sessionId);
                addLocation(data);
            }
        }
        if (heartRate != null) {
            for (HeartRateDataNew data : heartRate) {
                data.setInternalSessionId(sessionId);
                addHeartRateData(data);
            }
        }
        // Writes the queued samples before the direct inserts, so none of this session's rows stay
        // queued.
        flush();
        if (speed != null) {
            // Speed and altitude rows are inserted one by one and carry no sourceType, unlike the
            // live rows.
            for (SpeedData data : speed) {
                ContentValues values = new ContentValues();
                values.put("internalSessionId", sessionId);
                values.put("runtime", data.getDuration());
                values.put("speed", data.getSpeed());
                values.put("distance", (int) data.getDistance());
                values.put("timestamp", data.getTimestamp());
                resolver.insert(sessionSpeedUri, values);
            }
        }
        if (altitude != null) {
            for (AltitudeData data : altitude) {
                ContentValues values = new ContentValues();
                values.put("internalSessionId", sessionId);
                values.put("distance", (int) data.getDistance());
                values.put("elevation", data.getAltitude());
                values.put("elevationGain", (int) data.getElevationGain());
                values.put("elevationLoss", (int) data.getElevationLoss());
                values.put("runtime", data.getDuration());
                values.put("timestamp", data.getTimestamp());
                resolver.insert(sessionAltitudeUri, values);
            }
        }
        if (cadence != null) {
            for (BikeDataNew data : cadence) {
                data.setInternalSessionId(sessionId);
                // With sessionId above 0, addBikeData keeps this id instead of the running
                // session's.
                addBikeData(data);
            }
            flush();
        }
        if (photos != null) {
            for (GeotaggedPhoto photo : photos) {
                resolver.insert(sessionGeotagsUri, CursorContentValuesHelper.geotaggedPhotoValues(photo));
            }
        }
        ContentValues values = new ContentValues();
        values.put("isGoogleFitSession", isGoogleFitSession ? 1 : 0);
        values.put("googleFitIdentifier", identifier);
        values.put("googleFitOrigin", origin);
        // The availability flags follow the given lists: an empty or null list writes 0.
        values.put("isGpsAvailable", gps != null && !gps.isEmpty() ? 1 : 0);
        values.put("isHrAvailable", heartRate != null && !heartRate.isEmpty() ? 1 : 0);
        if (gps != null && !gps.isEmpty()) {
            values.put("firstLatitude", gps.get(0).getLatitude());
            values.put("firstLongitude", gps.get(0).getLongitude());
        }
        updateSessionRow(sessionId, values);
    }

    // ---------------------------------------------------------------- routes

    public RouteViewModel getRoute(String serverRouteId) {
        // readRouteViewModel returns null when no route matches; the trace is read only for a
        // found route.
        Cursor cursor = query(routesUri, null, "globalRouteId=?", args(serverRouteId), null);
        try {
            RouteViewModel route = CursorContentValuesHelper.readRouteViewModel(cursor);
            if (route != null) {
                // the sync stores the trace gzip-compressed
                com.dradatro.android.routes.StoredRouteTrace.read(resolver, route);
            }
            return route;
        } finally {
            close(cursor);
        }
    }

    public String getRouteServerId(long routeId) {
        Cursor cursor = query(routesUri, new String[]{"globalRouteId"}, "_id=?", args(routeId), null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            close(cursor);
        }
    }

    public int getFlaggedRouteCount() {
        // Each route count uses the current user's routes and one flag column.
        return count(routesUri, "userId=? and isBookmarked=1", args(currentUserId()));
    }

    public int getCreatedRouteCount() {
        return count(routesUri, "userId=? and isOwned=1", args(currentUserId()));
    }

    public int getCompletedRouteCount() {
        return count(routesUri, "userId=? and isUsed=1", args(currentUserId()));
    }

    /**
     * Stores the routes of a sync; a route already stored keeps its flags and trace.
     */
    public void updateRoutes(Collection<RouteInfo> routes) {
        if (routes == null) {
            return;
        }
        for (RouteInfo info : routes) {
            RouteViewModel route = RouteViewModel.fromRouteInfo(info);
            if (route == null) {
                continue;
            }
            route.setServerRouteId(info.getId());
            ContentValues values = CursorContentValuesHelper.routeViewModelValues(route, null, 0);
            // Flag and trace columns are removed, so an update leaves them as stored and a new
            // route starts without them.
            for (String flag : new String[]{"isBookmarked", "isOwned", "isUsed", "bookmarkedAt", "ownedAt", "usedAt", "routeTraceUpdatedAt", "routeTraceVersion"}) {
                values.remove(flag);
            }
            // Updates first through the no-notify address; a route not yet stored is inserted
            // through routesUri.
            if (resolver.update(routesNoNotifyUri, values, "globalRouteId=?", args(info.getId())) == 0) {
                resolver.insert(routesUri, values);
            }
        }
    }

    /**
     * Sets one route list's flag (bookmarked, owned or used) on exactly the routes the server
     * lists in it.
     */
    public void updateRouteDirectory(RouteDirectorySyncList directory) {
        String column = directoryColumn(directory.getId());
        // An unknown list id changes nothing.
        if (column == null) {
            return;
        }
        String[] user = args(currentUserId());
        ContentValues clear = new ContentValues();
        clear.put(column, 0);
        // All of the user's routes lose the flag first, and then only the listed routes get it
        // back; a null id list leaves the flag cleared everywhere.
        resolver.update(routesNoNotifyUri, clear, "userId=?", user);
        if (directory.getRouteIds() != null) {
            ContentValues set = new ContentValues();
            set.put(column, 1);
            // The time column is derived from the flag: "isBookmarked" becomes "Bookmarked", then
            // "bookmarkedAt"; likewise ownedAt and usedAt. replace removes every "is", which these
            // three names contain only as a prefix. A missing update time stores 0.
            set.put(column.replace("is", "").toLowerCase() + "At", directory.getUpdatedAt() == null ? 0L : directory.getUpdatedAt());
            for (String routeId : directory.getRouteIds()) {
                resolver.update(routesNoNotifyUri, set, "userId=? and globalRouteId=?", args(currentUserId(), routeId));
            }
        }
    }

    private static String directoryColumn(String directoryId) {
        // Two spellings map to each column, compared without case, so "Flagged" gives
        // isBookmarked.
        if ("bookmarked".equalsIgnoreCase(directoryId) || "flagged".equalsIgnoreCase(directoryId)) {
            return "isBookmarked";
        }
        if ("owned".equalsIgnoreCase(directoryId) || "created".equalsIgnoreCase(directoryId)) {
            return "isOwned";
        }
        if ("used".equalsIgnoreCase(directoryId) || "completed".equalsIgnoreCase(directoryId)) {
            return "isUsed";
        }
        return null;
    }

    /**
     * Drops the user's routes that are in none of the lists anymore.
     */
    public void invalidateOldRoutes() {
        // Removes the user's routes left with all three flags at 0, which updateRouteDirectory
        // leaves on routes that no list names.
        resolver.delete(routesUri, "userId=? and isBookmarked=0 and isOwned=0 and isUsed=0", args(currentUserId()));
    }

    public List<String> getRouteIdsWithoutTrace() {
        List<String> ids = new ArrayList<String>();
        // Routes with a server id but no stored trace; setRouteTrace fills them in.
        Cursor cursor = query(routesUri, new String[]{"globalRouteId"}, "userId=? and routeTrace is null and globalRouteId is not null", args(currentUserId()), null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            close(cursor);
        }
        return ids;
    }

    public void setRouteTrace(String serverRouteId, byte[] trace, int count) {
        ContentValues values = new ContentValues();
        values.put("routeTrace", trace);
        values.put("routeTraceCount", count);
        // routeTraceUpdatedAt records the time of storing, and updateRoutes does not overwrite it.
        values.put("routeTraceUpdatedAt", System.currentTimeMillis());
        resolver.update(routesUri, values, "globalRouteId=?", args(serverRouteId));
    }

    // ---------------------------------------------------------------- map tiles

    public byte[] getTile(long tileKey, int mapSource) {
        // A tile is keyed by tile key and map source together.
        Cursor cursor = query(osmUri, new String[]{"tileBlob"}, "tileId=? and provider=?", args(tileKey, mapSource), null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            close(cursor);
        }
    }

    /**
     * Stores a tile; persistent tiles are the ones downloaded for offline use.
     */
    public void saveTile(long tileKey, byte[] tile, int mapSource, boolean persistent) {
        // Delete then insert replaces any tile with the same key and source, including its
        // persistent flag.
        resolver.delete(osmUri, "tileId=? and provider=?", args(tileKey, mapSource));
        ContentValues values = new ContentValues();
        values.put("tileId", tileKey);
        values.put("provider", mapSource);
        values.put("tileBlob", tile);
        values.put("isPersistent", persistent ? 1 : 0);
        resolver.insert(osmUri, values);
    }

    public long[] getTileKeys(int mapSource) {
        Cursor cursor = query(osmUri, new String[]{"tileId"}, "provider=?", args(mapSource), null);
        try {
            // The array is sized from the cursor count and filled in cursor order; with no cursor
            // an empty array comes back.
            long[] keys = new long[cursor == null ? 0 : cursor.getCount()];
            for (int i = 0; cursor != null && cursor.moveToNext(); i++) {
                keys[i] = cursor.getLong(0);
            }
            return keys;
        } finally {
            close(cursor);
        }
    }
}
