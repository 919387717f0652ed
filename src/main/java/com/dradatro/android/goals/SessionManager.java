package com.dradatro.android.goals;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dradatro.android.ble.internal.sensor.data.BikeDataNew;
import com.dradatro.android.ble.internal.sensor.data.CombinedBikeData;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.compuware.CompuwareLog;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.LocationDistanceUtil;
import com.dradatro.android.common.util.analytics.UsageStats;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.DistanceTime;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.GpsQualityEvent;
import com.dradatro.android.events.bolt.DashboardDataChangedEvent;
import com.dradatro.android.events.bolt.GpsTraceChangedEvent;
import com.dradatro.android.events.bolt.LocationChangedEvent;
import com.dradatro.android.events.bolt.SessionStatusChangedEvent;
import com.dradatro.android.events.geoTaggedPhoto.AddGeoTaggedPhotoEvent;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.CadenceConnectionEvent;
import com.dradatro.android.events.sensor.HeartRateConnectionEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.events.sensor.SessionDistanceEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.music.StoryPlayer;
import com.dradatro.android.music.player.MusicPlayer;
import com.dradatro.android.music.player.PlaybackModes;
import com.dradatro.android.music.player.Song;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorUtil;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.util.ElevationCalculator;
import com.dradatro.android.util.ExpertMode;
import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.SessionRecovery;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.util.StatefulElevationCalculator;
import com.dradatro.android.util.TimeSplitCalculator;
import com.dradatro.android.util.async.ReverseGeocodeTask;
import com.dradatro.android.util.logging.GpsDataLogger;
import com.dradatro.android.webservice.params.WebserviceParam;
import com.dradatro.android.viewmodel.BluetoothConnectivitySettings;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;
import com.dradatro.android.viewmodel.SplitTableViewModel;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handles dradatro specific session logic such as managing music playback, voice feedback or the crash recovery feature.
 */
public class SessionManager extends SessionListener {
    public static int oneSecondMs = 1000;
    /**
     * Evaluated once at class initialization, giving 60 * 1000 = 60000; because neither field is
     * final, a later change to oneSecondMs does not change this value.
     */
    public static int oneMinuteMs = 60 * oneSecondMs;
    /**
     * Registered in onSessionStarted for the progress-changed and song-completed actions, but only
     * when a story run is selected. onStopSession unregisters it under the same condition. It
     * forwards the story player's playback position into the session view model.
     */
    private final BroadcastReceiver storyRunReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The view model comes from a final field set in the constructor; the null check only
            // guards delivery before that model exists.
            CurrentSessionViewModel sessionModel = SessionManager.this.currentSession;
            if (sessionModel == null) {
                return;
            }

            // Intents without the isStoryRun extra are ignored. A progress update is recognised by
            // the presence of currentPosition and is checked before the action, so an intent
            // carrying that extra is never treated as a completion.
            if (intent.getBooleanExtra("isStoryRun", false)) {
                if (intent.hasExtra("currentPosition")) {
                    // getIntExtra returns 0 for a missing extra, so a progress intent without a
                    // duration updates the model with a duration of 0. The int values are widened
                    // to long for the model call.
                    long storyRunDuration = intent.getIntExtra("duration", 0);
                    long storyRunProgress = intent.getIntExtra("currentPosition", 0);

                    SessionManager.this.currentSession.updateStoryRunModelValues(storyRunDuration, storyRunProgress, false);
                } else if ("com.dradatro.android.music.SONG_COMPLETED".equals(intent.getAction())) {
                    // Reached only when currentPosition is absent and the action is the
                    // song-completed broadcast.
                    SessionManager.this.currentSession.storyRunSongCompleted();
                }
            }
        }

    };
    /**
     * time without a usable gps fix after which a gps-lost event is fired
     */
    private static final int gpsTimeout = 60 * 1000;

    /**
     * Compared against the session's average speed in onSessionTimeChanged to choose how long the
     * displayed speed may stay stale without a new GPS fix. An average of 12 (at or below 14)
     * allows 20000 ms; an average of 20 allows 10000 ms.
     */
    private static float slowSpeedThreshold = 14.0f;
    private static int slowSpeedTimeoutMs = 20000;
    private static int fastSpeedTimeoutMs = 10000;

    public static void logDestruct() {
        Log.d("SessionManager", "Session Manager: destruct called");
    }

    /**
     * Distance added since the last distance-split event. Both the GPS and bike-sensor paths grow
     * it, and checkDistanceSplit cuts it back to the total distance modulo splitDistance once it
     * passes splitDistance.
     */
    private float distanceRemainder = 0;
    /**
     * Set on restore when the session is not continued live. The first GPS fix afterwards then
     * adds no distance from the last recovered point and only becomes the new reference location.
     */
    private boolean skipNextLocation = false;
    private float lastTemperature = -293.0f;
    /**
     * These three flags limit each kind of tracking error to one analytics report for the life of
     * this instance; reset() does not clear them.
     */
    private boolean distanceErrorLogged = false;
    private boolean splitErrorLogged = false;
    private boolean timeErrorLogged = false;
    /**
     * An instance field that starts false, so the constructor runs the distance-method check for
     * every new SessionManager.
     */
    private boolean distanceCheckDone = false;
    /**
     * Null until the first GPS fix. It is reported with the session-started analytics event and
     * converted into a GPS quality level on each fix.
     */
    private Float gpsAccuracy = null;
    /**
     * Set only by startMusicPlaylist. Pause and resume send music-service intents only when this
     * is true and no story run is selected.
     */
    private boolean musicRequested = false;
    /**
     * Created lazily by the first playPowerSong call and reused afterwards.
     */
    private MusicPlayer powerSongPlayer;
    /**
     * Ensures at most one reverse-geocode lookup per session; only reset() clears it.
     */
    private boolean geocodingStarted = false;
    /**
     * Read once at construction. addSpeedToContentProvider checks its preferred device address
     * before storing speed samples.
     */
    private BluetoothConnectivitySettings speedCadenceSettings = DradatroViewModel.getInstance().getSettingsViewModel().getSpeedCadenceBluetoothConnectivitySettings();
    /**
     * Cadence of the last bike sample stored or synthesized, or -1 when none. It drives the
     * zero-cadence transitions in the cadence and sensor-lost paths.
     */
    private int lastCadence = -1;
    private ReverseGeocodeTask reverseGeocodeTask;
    /**
     * Accumulates distance deltas from GPS and from the speed/cadence sensor and holds the latest
     * speed sample. Its total is the authority that totalDistance copies after each delta, and its
     * source type is set to 1 on bike data and to 2 when the cadence sensor is lost.
     */
    private DataSourceManager speedCalculator = new DataSourceManager();
    /**
     * Copy of speedCalculator's total distance, refreshed whenever a delta is added. It is stamped
     * onto every timed sensor sample.
     */
    private float totalDistance;
    /**
     * Sum of the platform Location.distanceTo deltas, kept only so the GPS data logger can compare
     * it with the session distance.
     */
    private float gpsDistanceSum;
    /**
     * Ensures the speed is forced to 0 once per stale period, not on every timer tick.
     */
    private boolean speedReset;
    /**
     * lastGpsTime is the wall-clock time of the last fix not rated POOR (also set at session start
     * and when gps-lost is reported) and feeds the gps-lost check. lastGpsLocationTime is the time
     * of the last fix recorded while running, or -1, and feeds the speed reset.
     */
    private long lastGpsTime, lastGpsLocationTime;

    protected final Context context;

    /**
     * Timestamp of the last bike sample written to the database, or -1. The cadence path measures
     * its five-second spacing against it.
     */
    protected long lastBikeTimestamp;
    protected int crankRevolutions;

    /**
     * Timestamp of the last heart-rate sample written to the database, or -1, so the first sample
     * after a reset always passes the five-second spacing check.
     */
    protected long lastHeartRateTimestamp;
    protected int maxHeartRate;
    /**
     * Shared singleton model; the UI, the remote control and the recovery code all read the values
     * written here.
     */
    protected final CurrentSessionViewModel currentSession;
    /**
     * Time-weighted average inputs: the weighted sum holds heart rate × seconds and the time sum
     * holds seconds, so the average is their quotient. For example, 120 bpm for 5 s and 150 bpm
     * for 5 s gives 1350 / 10 = 135.
     */
    protected double hrTimeSum, hrWeightedSum;
    protected double cadenceTimeSum, cadenceWeightedSum;
    protected float splitDistance; // 500 m or the imperial equivalent
    protected float smallSplitDistance; // 100 m or the imperial equivalent
    protected float kilometerDistance; // 1000 m, or one mile for imperial units
    protected int maxCadence;
    /**
     * sessionRunning gates recording. The pause handler sets sessionPaused without clearing
     * sessionRunning, and bulk sensor events are still timed while paused.
     */
    protected boolean sessionRunning;
    protected boolean sessionPaused;
    /**
     * Remains null until initializeCalculators runs from startSession, so location processing and
     * reset() depend on that order.
     */
    private SplitCalculator gradientCalculator;
    private TimeSplitCalculator distanceTimeCalculator;
    /**
     * Optional; when set, fireDistanceEvent passes each event through it before firing.
     */
    private GoalTracker sessionDataFilter;
    private final SessionTimer sessionTimer;
    // distance and duration of recent gps locations, by sensor timestamp
    private final HashMap<Long, Object[]> pendingSensorValues;

    /**
     * Speed of the last stored bike speed sample, or -1. It lets the first zero speed after
     * movement be stored.
     */
    private float lastBikeSpeed;

    private final SplitTableViewModel splitTable;
    /**
     * Seconds spent at zero cadence since the last positive-cadence sample, subtracted from the
     * next positive sample's time delta.
     */
    private double cadenceZeroTime;
    /**
     * The canyon threshold from the app settings is narrowed to a short when passed in.
     */
    private final ElevationCalculator elevationCalculator;
    /**
     * Tracks rate of climb and gradient percent from altitude samples and timer ticks.
     */
    private final GradientCalculator statistics;

    /**
     * The view model must be fetched before the split table, which is read from it. Calculators
     * that depend on units and sport type are created later, in initializeCalculators.
     */
    public SessionManager(Context context) {
        this.context = context;

        this.totalDistance = 0;
        this.gpsDistanceSum = 0;
        this.speedReset = false;
        this.lastGpsLocationTime = -1;
        this.lastHeartRateTimestamp = -1;
        this.lastBikeTimestamp = -1;
        this.sessionTimer = new SessionTimer();

        this.currentSession = DradatroViewModel.getInstance().getCurrentSessionViewModel();

        this.pendingSensorValues = new HashMap<Long, Object[]>();

        this.splitTable = this.currentSession.getSplitTableViewModel();

        this.elevationCalculator = new StatefulElevationCalculator(DradatroViewModel.getInstance()
                .getSettingsViewModel().getAppSettings().elevationServiceCanyonThreshold.get().shortValue());

        // Reports an analytics event once per instance if LocationDistanceUtil finds the platform
        // distance calculation incorrect.
        if (!distanceCheckDone) {
            if (!LocationDistanceUtil.isDistanceToCorrect()) {
                CompuwareLog.reportEvent("Location.DistanceTo.Incorrect", new WebserviceParam[0]);
            }
            distanceCheckDone = true;
        }
        statistics = new GradientCalculator();
    }

    /**
     * <p/>
     * Resets splits, heart rate buffer, total distance, current session view model values
     */
    public final void reset() {
        // Clears the per-session accumulators and baselines so the next samples start a new
        // average. The once-only error flags, musicRequested, gpsLostReported and skipNextLocation
        // are not touched.
        this.pendingSensorValues.clear();
        this.totalDistance = 0;
        this.gpsDistanceSum = 0;

        this.currentSession.resetValues();

        // Null when no session has been started on this instance, which is why both calculators
        // are checked.
        if (gradientCalculator != null)
            gradientCalculator.reapplySplitSettings();
        splitTable.reset();
        if (distanceTimeCalculator != null)
            distanceTimeCalculator.reset();

        hrWeightedSum = 0;
        hrTimeSum = 0;
        maxHeartRate = 0;
        maxCadence = 0;
        crankRevolutions = 0;
        distanceRemainder = 0;

        // With these cleared, processHeartRateSample and processBikeData treat the next sample as
        // the baseline, so its time delta is zero.
        currentSession.lastValidLocation = null;
        currentSession.lastValidHeartRate = null;
        currentSession.lastValidBikeData = null;

        elevationCalculator.reset();
        statistics.reset();

        lastHeartRateTimestamp = -1;
        speedReset = false;
        lastGpsLocationTime = -1;
        geocodingStarted = false;
        this.currentSession.lastValidBikeData = null;
        this.lastBikeTimestamp = -1;
        this.cadenceWeightedSum = 0;
        this.cadenceTimeSum = 0;
        this.speedReset = false;
        this.lastGpsLocationTime = -1;
        this.cadenceZeroTime = 0;
        this.lastBikeSpeed = -1;
        this.lastCadence = -1;

        // Posted sticky so a map view that subscribes later still receives the latest trace
        // change.
        EventBus.getDefault().postSticky(new GpsTraceChangedEvent());

        postDashboardUpdate();
    }

    private void initializeCalculators() {
        // For non-metric users every split length is scaled by 1.609344: 100 becomes about 160.93,
        // 500 about 804.67 and 1000 about 1609.34, the imperial equivalents noted on the fields.
        float scale = 1f;
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            scale = 1.609344f;
        }

        this.smallSplitDistance = 100f * scale;
        this.splitDistance = 500 * scale;
        this.kilometerDistance = 1000 * scale;

        // The split calculator writes into the shared split table and needs the sport type. Both
        // calculators are rebuilt on every session start.
        this.gradientCalculator = new SplitCalculator(splitTable, smallSplitDistance,
                splitDistance, currentSession.sportType.get().intValue());
        this.distanceTimeCalculator = new TimeSplitCalculator(kilometerDistance);
    }

    // utility-method to update metadata of sensor values received
    protected int applySessionTime(SensorData sensorData) {
        // getElapsedTime() is added to the start time here and subtracted in the heart-rate path.
        // The same value is also passed to setPauseTime, so timestamps are measured from a start
        // shifted by that amount.
        long startTime = sessionTimer.getStartTime();
        long duration = sessionTimer.getElapsedTime();
        long sessionStartTime = startTime + duration;
        int sessionDuration = -1;

        if (sensorData != null) {
            long sensorDataTime = sensorData.getTimestamp();
            // For example, start 1000000, elapsed 30000 and sensor timestamp 1100000 give a
            // duration of 70000. The result is cast to int, and a negative value means the sample
            // predates the shifted start.
            sessionDuration = (int) (sensorDataTime - sessionStartTime);
            sensorData.setDuration(sessionDuration);
            sensorData.setDistance(totalDistance);
        }

        // Returns -1 for null data; onSensorValueReceived drops any negative result.
        return sessionDuration;
    }

    private void reStartSessionInternally(StartSessionEvent startSessionEvent) {
        Log.w("dradatro", "SessionManager::reStartSession");

        final Context context = this.context;
        final int id = startSessionEvent.getRecoverFromId();
        final CurrentSessionViewModel model = this.currentSession;
        // Loads model values only for a valid id. If loading fails, the model is reset, so the
        // rest of the restore runs against empty values instead of aborting.
        if (model != null && id >= 0) {
            try {
                // +++ load the session's model values fron the database
                SessionDatabase.getInstance(context).loadSession(id, model);
            } catch (Exception e) {
                model.resetValues();
                LogFacade.error("SessionRecoveryUtil", "exception while loading values in current session view model: ", e);
            }
            // --- load the session's model values fron the database
        }

        // +++ load the session's live data from the saved recovery file

        final Context c = this.context;
        final int i = startSessionEvent.getRecoverFromId();
        // The recovery file supplies the live sample lists (GPS points, heart rates, altitudes,
        // bike data, speeds) that are replayed below.
        SessionRecovery.Data d = SessionRecovery.load(c);

        // --- load the session's live data from the saved recovery file
        // +++ update the model so it has the correct start and end times (because they are not being saved to the database while the session is running)
        if (startSessionEvent.useTimeAsRunTime()) {
            // we continued a running session, so we now take the current time as a endTime for the session and ignore the
            // time it was before closed
            long endTime = System.currentTimeMillis();
            // For example, a start time 40 minutes ago sets the duration to 2400000 ms, so the
            // time the app was closed counts as session time.
            long duration = endTime - this.currentSession.getStartTime();
            this.currentSession.updateDuration(duration, null);
        }

        // --- update the model so it has the correct start and end times (because they are not being saved to the database while the session is running)

        // +++ set up the state
        // put the recovered sensor data into the calculators etc.
        List<SessionGpsData> gpsData = d.getGpsData();
        List<LatLng> latlngs = d.getLatLngs();
        List<HeartRateDataNew> hrData = d.getHeartRates();
        List<AltitudeData> altitudes = d.getAltitudes();
        List<BikeDataNew> bikeData = d.getBikeData();
        List<SpeedData> speedData = d.getSpeeds();
        boolean continueSession = startSessionEvent.useTimeAsRunTime();

        // Must precede the gradient calculation below, which would otherwise use a null
        // calculator.
        initializeCalculators();

        // The last recovered GPS point becomes the reference location, so the next live fix
        // measures its distance from it unless skipNextLocation is set.
        SessionGpsData last = DradatroUtils.getLastElement(gpsData);
        if (last != null) {
            currentSession.lastLocationForGeoTag = DradatroUtils.toLocation(last);
            currentSession.lastValidLocation = new LocationData(DradatroUtils.toLocation(last), Sensor.SourceType.LOCATION_GPS);
        }

        currentSession.gpsTraceLatLng.addAll(latlngs);

        // Replaying through processHeartRateSample rebuilds the weighted sums, the maximum and the
        // zone statistics exactly as live samples would.
        for (HeartRateDataNew sample : hrData) {
            processHeartRateSample(sample);
        }
        this.currentSession.maxHeartRate = this.maxHeartRate;
        // With no usable samples both sums are 0, 0.0 / 0.0 is NaN, and casting NaN to int yields
        // 0.
        this.currentSession.avgHeartRate = (int) (hrWeightedSum / hrTimeSum);
        if (this.currentSession.lastValidHeartRate != null) {
            lastHeartRateTimestamp = this.currentSession.lastValidHeartRate.getTimestamp();
        }

        // processBikeData moves the baseline only on positive cadence, but the loop then sets
        // every sample as the last valid one, so the timestamp restored below is that of the final
        // recovered sample.
        for (BikeDataNew bike : bikeData) {
            processBikeData(bike);
            this.currentSession.lastValidBikeData = bike;
        }
        this.currentSession.maxCadence.set(this.maxCadence);
        // Same NaN-to-0 behaviour as the heart-rate average when no positive-cadence time was
        // recorded.
        this.currentSession.avgCadence.set((int) (cadenceWeightedSum / cadenceTimeSum));
        this.currentSession.crankRevolutions.set(this.crankRevolutions);
        if (this.currentSession.lastValidBikeData != null) {
            lastBikeTimestamp = this.currentSession.lastValidBikeData.getTimestamp();
        }

        // A plain arithmetic mean over samples, not time-weighted. Speeds 10, 20 and 30 give an
        // average of 20 and a maximum of 30.
        if (speedData != null && !speedData.isEmpty()) {
            double acc = 0;
            float max = 0;
            for (SpeedData speed : speedData) {
                acc += speed.getSpeed();

                max = max < speed.getSpeed() ? speed.getSpeed() : max;
            }

            double avgSpeed = acc / speedData.size();

            this.lastBikeSpeed = speedData.get(speedData.size() - 1).getSpeed();

            this.currentSession.maxSpeed.set(max);
            this.currentSession.avgSpeed.set((float) avgSpeed);
        }

        this.skipNextLocation = !continueSession;

        this.currentSession.setGradientData(gradientCalculator.calculateGradients(gpsData, altitudes));

        // The calculator continues from the last recovered gain and loss totals instead of
        // starting at zero.
        AltitudeData lastAlti = DradatroUtils.getLastElement(altitudes);
        if (lastAlti != null) {
            elevationCalculator.setTotals(lastAlti.getElevationGain(), lastAlti.getElevationLoss());
            this.currentSession.elevationGain.set(lastAlti.getElevationGain());
            this.currentSession.elevationLoss.set(lastAlti.getElevationLoss());
        }

        // Restores the timer at the original start time, passing whether wall-clock time counts as
        // run time and the duration loaded or computed above.
        sessionTimer.startAt(this.currentSession.getStartTime(), startSessionEvent.useTimeAsRunTime(), this.currentSession.duration.get().longValue());
        initSessionState();

        // Taken from the restored model so the live distance continues from the recovered value
        // rather than from zero.
        totalDistance = this.currentSession.distance.get().floatValue();
        // the next distance is summed on from the recovered one (a new calculator takes gps deltas)
        speedCalculator.addDistanceDelta(Sensor.SourceType.SPEED_GPS, totalDistance);
        EventBus.getDefault().post(new GpsTraceChangedEvent());
    }

    private void initSessionState() {
        // set the session running flag, etc.
        sessionRunning = true;
        sessionPaused = false;
        this.currentSession.setSessionRunning(true);
        this.currentSession.setStartTime(sessionTimer.getStartTime());

        // Zone boundaries are reapplied from the current settings at every session start.
        currentSession.getHrZonesStatistics().updateZones(DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings());
        currentSession.getCadenceStatistics().updateZones(DradatroViewModel.getInstance().getSettingsViewModel().getCadenceZoneSettings());

        // --- set up the state
    }

    /**
     * Fresh and restored starts share the tail below; everything above runs before the
     * session-started callback.
     */
    public void startSession(StartSessionEvent event) {
        if (!event.isRestoreSession()) {
            startSessionInternally(event);
        } else {
            reStartSessionInternally(event);
        }

        final DradatroGeneralSettings prefs = DradatroViewModel.getInstance().getSettingsViewModel()
                .getGeneralSettings();

        final DradatroVoiceFeedbackSettings voiceFeedbackSettings = DradatroViewModel.getInstance()
                .getSettingsViewModel()
                .getVoiceFeedbackSettings();

        final CurrentSessionViewModel sessionModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();

        final boolean storyRunning = sessionModel.storyRunId.get().intValue() != 0;
        if (!storyRunning) {
            final long playlistId = prefs.playlistId.get().longValue();
        }
        final boolean hasRoute = sessionModel.routeViewModel.get() != null;

        final boolean routeIsBookMarked = hasRoute && sessionModel.routeViewModel.get().getIsBookmarked();
        final boolean routeIsOwned = hasRoute && sessionModel.routeViewModel.get().isOwned();
        final boolean routeIsUsed = hasRoute && sessionModel.routeViewModel.get().isUsed();
        final boolean allowShareOnSocialNetwork = DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowShareOnSocialNetworks.get().booleanValue();
        final boolean allowCheering = DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowCheering.get().booleanValue();
        final Integer sportType = sessionModel.sportType.get();
        // Restarting this clock at session start means the gps-lost check in onSessionTimeChanged
        // waits the full timeout before the first report.
        this.lastGpsTime = System.currentTimeMillis();
    }

    private void startSessionInternally(StartSessionEvent event) {
        Log.w("dradatro", "SessionManager::startSession");

        initializeCalculators();

        // The timer is started before the database row is created because the row uses the timer's
        // start time.
        sessionTimer.start();

        SessionDatabase.getInstance(this.context)
                .createSession(sessionTimer.getStartTime(), DradatroViewModel.getInstance().getSettingsViewModel()
                        .getUserSettings()
                        .id.get().longValue(), currentSession, event.isLiveTracking());

        if (event.isLiveTracking()) {
            // A behaviour code is recorded only for live-tracked sessions.
            BehaviourReporter.recordBehaviour(402653184L, context);
        }
        initSessionState();
    }

    /**
     * Reports the session start to analytics, arms the remote control, and starts either the
     * selected story audio or the configured playlist, then posts a sticky Running status.
     */
    @Override
    public void onSessionStarted(SessionStartedEvent sessionStartedEvent) {
        final CurrentSessionViewModel model = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        final boolean isLiveSession = sessionStartedEvent.isLiveTracking();
        final WebserviceParam sportType = new WebserviceParam("SportType", String.valueOf(this.currentSession.sportType.get()));
        String workoutType = null;
        WorkoutType.Type type = this.currentSession.workoutType.get();
        this.currentSession.workoutSubType.get();
        // The workout type must not be null, because a switch on a null enum throws
        // NullPointerException. Unlisted types leave workoutType null.
        switch (type) {
            case BasicWorkout:
                workoutType = "Default";
                break;
            case WorkoutWithGoal:
                workoutType = "Workout";
                break;
            case Interval:
                workoutType = "Interval";
                break;
            case Indoor:
                workoutType = "Indoor";
                break;
            default:
                break;
        }

        final WebserviceParam sportSessionType = new WebserviceParam("SportSessionType", workoutType);
        final WebserviceParam liveTrackingEnabled = new WebserviceParam("LiveTrackingEnabled", isLiveSession);
        WebserviceParam routeId = null;

        // The route parameter is added only when a non-empty server route id exists; otherwise a
        // null parameter is passed to the report.
        if (this.currentSession.routeViewModel.get() != null && this.currentSession.routeViewModel.get().getServerRouteId() != null
                && this.currentSession.routeViewModel.get().getServerRouteId().length() > 0) {
            routeId = new WebserviceParam("RouteId", this.currentSession.routeViewModel.get().getServerRouteId());
        }
        final WebserviceParam voiceFeedback = new WebserviceParam("VoiceFeedbackEnabled",
                DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.get());
        final WebserviceParam heartRateEnabled = new WebserviceParam("HeartRateEnabled",
                DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateSettings().mode.get()
                        != com.dradatro.android.viewmodel.HeartRateSettings.HeartRateMode.DISABLED);
        final WebserviceParam autoPause = new WebserviceParam("AutoPauseEnabled",
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoPause.get());
        CompuwareLog.reportEvent("SportSession.Started", sportType, sportSessionType, liveTrackingEnabled, routeId,
                voiceFeedback, heartRateEnabled, autoPause,
                new WebserviceParam("GpsAccuracy", gpsAccuracy));

        // +++ create Song object and start an intent if a playlist is set
        final RemoteControlViewModel remote = DradatroViewModel.getInstance().getRemoteControlViewModel();
        remote.setPauseAllowed(true);
        sendRemoteControlData();

        this.postDashboardUpdate();
        remote.setAppState(ScreenState.MAIN_SESSION_RUNNING);
        remote.sendData(new VibrationPattern(1250, 0));
        // The remote control shows a restored or a started message depending on whether this start
        // was a restore.
        remote.sendData(sessionStartedEvent.isRestoreSession()
                ? this.context.getString(R.string.remote_control_activity_restored)
                : this.context.getString(R.string.remote_control_activity_started));
        final long playlistId = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistId.get().longValue();

        final Context context = this.context;
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final VoiceFeedbackObservable.PlaybackState vfbState = VoiceFeedbackObservable.getInstance().getPlaybackState();

        // With voice feedback in PLAY or POWERSONG state, the playlist may start even while other
        // audio is active.
        final boolean allowPlayPowerOne = (vfbState == VoiceFeedbackObservable.PlaybackState.PLAY
                || vfbState == VoiceFeedbackObservable.PlaybackState.POWERSONG);

        // if a story is selected, start the player
        if (model.storyRunId.get().intValue() != 0) {
            StoryPlayer player = StoryPlayer.getInstance(this.context);
            player.setLooping(false);

            String audioFile = model.storyRunAudioFile.get();
            player.notifySongChanged(new Song(audioFile));

            // The seek target is the stored duration minus the stored progress. A duration of
            // 600000 and progress of 150000 seek to 450000. onUpdateTimeElapsed stores the same
            // difference as last_progress.
            if (model.storyRunPlaybackProgress.get().longValue() > 0) {
                // seek to progress, if greater than 0
                // +++ substract end-time
                long duration = model.storyRunDuration.get().intValue();
                long progress = model.storyRunPlaybackProgress.get().intValue();

                player.seekTo((int) (duration - progress));
                // --- substract end-time
            }

            // register story runs broadcast receiver
            this.context.getApplicationContext().registerReceiver(storyRunReceiver, new IntentFilter("com.dradatro.android.music.PROGRESS_CHANGED"));
            this.context.getApplicationContext().registerReceiver(storyRunReceiver, new IntentFilter("com.dradatro.android.music.SONG_COMPLETED"));
        }
        // else start playing a selected playlist
        else if (playlistId != -1 && (!audioManager.isMusicActive() || (audioManager.isMusicActive() && allowPlayPowerOne))) {
            final Intent musicIntent = SessionManager.createMusicIntent(5);
            musicIntent.putExtra("playlist.id", playlistId);
            musicIntent.putExtra("repeat.mode", PlaybackModes.RepeatMode.all.ordinal());
            this.context.startService(musicIntent);
        }
        EventBus.getDefault().postSticky(new SessionStatusChangedEvent(SessionStatusChangedEvent.SessionStatus.Running));
        // --- create Song object and start an intent if a playlist is set
    }

    public final void enableStartButton() {
        this.currentSession.setStartButtonEnabled(true);
        // A configured playlist (id not -1) also gets a music-service intent with action 12 as
        // soon as the start button is enabled.
        final long playlistId = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playlistId.get().longValue();
        if (playlistId != -1) {
            final Intent warmup = SessionManager.createMusicIntent(12);
            this.context.startService(warmup);
        }
    }

    /**
     * Completes the session in a fixed order: record a final fix while still running, clear the
     * flags, stop the timer, save zone statistics, build the voice-feedback summary, stop story
     * audio and report usage.
     */
    public void onStopSession(StopSessionEvent stopSessionEvent) {
        // +++ generate a last location on stop
        if (this.currentSession.lastValidLocation != null) {
            // A copy of the last fix, stamped with the current time, is pushed through the normal
            // sensor path. This must happen before sessionRunning is cleared, or
            // onLocationReceived would not record it.
            LocationData finishLoc = this.currentSession.lastValidLocation.getClone();
            final CurrentSessionViewModel model = this.currentSession;
            int duration = model.duration.get().intValue();
            finishLoc.setDuration(duration);
            finishLoc.setSensorTimestamp(System.currentTimeMillis());
            finishLoc.setTimestamp(System.currentTimeMillis());
            onSensorValueReceived(new ProcessedSensorEvent<LocationData>(Sensor.SourceType.LOCATION_GPS,
                    Sensor.SourceCategory.LOCATION, finishLoc, 3, true));
        }
        // --- generate a last location on stop

        sessionRunning = false;
        sessionPaused = false;

        // The pause time is read from the timer before stop() is called.
        this.currentSession.setPauseTime(sessionTimer.getElapsedTime());
        this.currentSession.setEndTime(System.currentTimeMillis());

        sessionTimer.stop();

        this.currentSession.setSessionRunning(false);
        this.currentSession.setStartButtonEnabled(false);
        this.currentSession.setSessionPaused(false, false);
        EventBus.getDefault().postSticky(new SessionStatusChangedEvent(SessionStatusChangedEvent.SessionStatus.Stopped));

        final CurrentSessionViewModel model = this.currentSession;

        final Context context = this.context;
        final int durationInt = model.duration.get().intValue();
        final int distanceInt = model.distance.get().intValue();

        // Zone statistics are corrected against the final duration and distance before they are
        // saved, for both heart rate and cadence.
        model.getHrZonesStatistics().autoCorrectSessionTime(durationInt, distanceInt);
        SessionDatabase.getInstance(context).saveZoneStatistics(model.getHrZonesStatistics(), model.internalSessionId.get().intValue());

        model.getCadenceStatistics().autoCorrectSessionTime(durationInt, distanceInt);
        SessionDatabase.getInstance(context).saveZoneStatistics(model.getCadenceStatistics(), model.internalSessionId.get().intValue());

        // Divides by 60000 ms per minute, so an average pace of 300000 becomes 5.0. For non-metric
        // users it becomes 8.05 after scaling by 1.609344.
        float pace = model.avgPace.get().floatValue() / 60000;
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()) {
            pace *= 1.609344f;
        }

        final DradatroVoiceFeedbackSettings settings = DradatroViewModel.getInstance()
                .getSettingsViewModel()
                .getVoiceFeedbackSettings();

        final int sportType = model.sportType.get().intValue();

        // +++ use session data event
        final SessionData sessionData;
        // Distance sports build a summary when any of six announcements is enabled. Other sports
        // build one when time, calories or heart rate is enabled and mark distance as irrelevant.
        // Otherwise sessionData stays null.
        if (SportTypes.isDistanceType(sportType)) {
            if (settings.sayDistance.get().booleanValue() | settings.sayTime.get().booleanValue() | settings.sayPace.get().booleanValue()
                    | settings.saySpeed.get().booleanValue() | settings.sayCalories.get().booleanValue()
                    | settings.sayHeartRate.get().booleanValue()) {
                sessionData = new SessionData(distanceInt, durationInt, pace,
                        model.avgSpeed.get().floatValue(), model.calories.get().intValue(), model.avgHeartRate.intValue(), true);
                sessionData.setisDistanceIrrelevant(false);
            } else {
                sessionData = null;
            }
        } else {
            if (settings.sayTime.get().booleanValue() | settings.sayCalories.get().booleanValue() | settings.sayHeartRate.get().booleanValue()) {
                sessionData = new SessionData(distanceInt, durationInt, pace,
                        model.avgSpeed.get().floatValue(), model.calories.get().intValue(), model.avgHeartRate.intValue(), true);
                sessionData.setisDistanceIrrelevant(true);
            } else {
                sessionData = null;
            }
        }
        // --- use session data event
        // +++ story run audio is always stopped
        if (model.storyRunId.get().intValue() != 0) {
            StoryPlayer.getInstance(this.context).stop();
            this.context.getApplicationContext().unregisterReceiver(this.storyRunReceiver);
        }
        // --- story run audio is always stopped

        if (!stopSessionEvent.isDiscard()) {
            final SessionDataEvent storyRunSessionDataEvent = new SessionDataEvent(sessionData, true);
            EventManager.getInstance().fire(storyRunSessionDataEvent);
        }

        if (ApplicationStatus.getInstance()
                .getProjectConfiguration().isAppSessionTrackingEnabled()) {
            // Usage stats take the summary's duration when a summary exists, and the model's
            // duration otherwise.
            UsageStats.getInstance().reportSession(sessionData != null ? sessionData.getDuration() : durationInt, true);
        }
    }

    public final void persistSession(boolean dismiss) {
        // Stops recording and pauses the timer, then writes the full session row with its gradient
        // data and flushes the database.
        sessionRunning = false;
        sessionTimer.pause();

        CurrentSessionViewModel model = this.currentSession;
        SessionDatabase.getInstance(this.context).updateSession(model.internalSessionId.get().intValue(), model.getEndTime(), false, model, model.getGradientData());
        SessionDatabase.getInstance(this.context).flush();

        // The last location is cleared only on dismiss. The heart-rate and bike baselines below
        // are always cleared, so the next samples start fresh averages.
        if (dismiss) {
            this.currentSession.lastValidLocation = null;
        }

        this.currentSession.lastValidHeartRate = null;
        this.lastHeartRateTimestamp = -1;

        this.currentSession.lastValidBikeData = null;
        this.lastBikeTimestamp = -1;

        this.cadenceZeroTime = 0;
        this.lastBikeSpeed = -1;
        this.lastCadence = -1;
    }

    @Override
    public final void onPauseStateChanged(boolean userSet) {
        // sessionRunning stays true here, so sensor samples keep being timed and recorded; only
        // the pause state and the displayed speed of 0 change.
        sessionPaused = true;
        this.currentSession.setSessionPaused(true, userSet);
        this.currentSession.forceUpdateSpeed(0f);

        RemoteControlViewModel remote = DradatroViewModel.getInstance().getRemoteControlViewModel();
        remote.sendData(new VibrationPattern(65, 0));
        remote.sendData(this.context.getString(R.string.remote_control_activity_paused));

        CurrentSessionViewModel model = this.currentSession;

        // if a story is selected, pause the player
        if (model.storyRunId.get().intValue() != 0) {
            // Story audio is paused only while its progress is not 100. Without a story, the music
            // service is told to pause only when this instance started a playlist.
            if (model.storyRunProgress.get().intValue() != 100) {
                StoryPlayer.getInstance(this.context).pause();
            }
        } else if (this.musicRequested) {
            Intent i = SessionManager.createMusicIntent(13);
            this.context.startService(i);
        }

        EventBus.getDefault().postSticky(new SessionStatusChangedEvent(SessionStatusChangedEvent.SessionStatus.Paused));
    }

    public final void pauseTimer() {
        // The current timer value is stored as the pause time before the timer's resume() is
        // called.
        this.currentSession.setPauseTime(sessionTimer.getElapsedTime());
        sessionTimer.resume();
    }

    @Override
    public final void onAutoPauseStateChanged(boolean userSet) {
        // Clears the pause state and sets the session running again, then resumes story or
        // requested music under the same conditions as the pause handler.
        this.currentSession.setSessionPaused(false, userSet);
        sessionRunning = true;
        sessionPaused = false;
        RemoteControlViewModel remote = DradatroViewModel.getInstance().getRemoteControlViewModel();
        remote.setPauseAllowed(true);
        remote.setAppState(ScreenState.MAIN_SESSION_RUNNING);
        remote.sendData(new VibrationPattern(500, 0));

        CurrentSessionViewModel model = this.currentSession;

        // if we had paused a story, resume
        if (model.storyRunId.get().intValue() != 0) {
            if (model.storyRunProgress.get().intValue() != 100) {
                StoryPlayer.getInstance(this.context).resume();
            }
        } else if (this.musicRequested) {
            Intent i = SessionManager.createMusicIntent(14);
            this.context.startService(i);
        }
        // The sticky Running status carries a second argument of true, unlike the one posted at
        // session start.
        EventBus.getDefault().postSticky(new SessionStatusChangedEvent(SessionStatusChangedEvent.SessionStatus.Running, true));
    }

    /**
     * Entry point for all processed sensor events. It first gives the samples session-relative
     * timing, then dispatches by source category.
     */
    public void onSensorValueReceived(ProcessedSensorEvent<?> pe) {
        // Events carrying neither bulk nor single data are ignored.
        if (pe == null || (pe.getBulkSensorData() == null && pe.getSensorData() == null))
            return;

        // Bulk events are timed whenever a session is running or paused. Single samples are timed
        // only while running. When neither applies, samples pass on untimed.
        if (pe.isBulkEvent() && (sessionRunning || sessionPaused)) {
            // no session time, the data already has its relevant time
            List<SensorData> l = (List<SensorData>) pe.getBulkSensorData();
            long sessionStartTime = sessionTimer.getStartTime();
            long duration = sessionTimer.getElapsedTime();
            long time = sessionStartTime + duration;

            if (l != null && !l.isEmpty()) {
                // failsafe: remove data that is before session start
                Iterator<SensorData> it = l.iterator();

                while (it.hasNext()) {
                    SensorData item = it.next();
                    long sensorTime = item.getTimestamp();
                    // Same arithmetic as applySessionTime. For example, a shifted start of 1000000
                    // and an item at 1005000 give a duration of 5000. Negative items are dropped.
                    int d = (int) (sensorTime - time);
                    if (d >= 0) {
                        item.setDuration(d);
                        item.setDistance(totalDistance);
                    } else {
                        it.remove();
                    }
                }
            }
        } else if (sessionRunning) {
            // apply session time to sensor event
            int dur = applySessionTime(pe.getSensorData());

            // failsafe: skip data that is before session start
            if (dur < 0) {
                return;
            }
        }

        switch (pe.getSourceCategory()) {
            case SPECIAL:
                // Auto-pause data is both broadcast and turned into a pause or resume event.
                if (pe.getSensorType() == Sensor.SourceType.AUTOPAUSE) {
                    AutoPauseData data = (AutoPauseData) pe.getSensorData();
                    EventManager.getInstance().fire(new AutoPauseEvent(data));
                    onAutoPauseEventReceived(data);
                }
                break;
            case LOCATION:
                LocationData loc = (LocationData) pe.getSensorData();
                // lastLocation is updated for every location, running or not. Only GPS-sourced
                // fixes are processed further.
                this.currentSession.lastLocation = loc.getLocation();

                switch (loc.getSourceType()) {
                    case LOCATION_GPS:
                        onLocationReceived(loc);
                        if (sessionRunning) {
                            // Stores the fix's distance, which onLocationReceived has just set to
                            // totalDistance, and its duration under the sensor timestamp. An
                            // altitude sample with the same timestamp later takes that distance.
                            // reset() clears entries that are never matched.
                            this.pendingSensorValues.put(loc.getSensorTimestamp(),
                                    new Object[]{loc.getDistance(), loc.getDuration()});
                        }
                        break;
                }
                break;
            case WEATHER:
                final WeatherData weather = (WeatherData) pe.getSensorData();
                // setWeather updates the model and the database; the sticky event then gives
                // subscribers the latest weather.
                setWeather(weather);
                WeatherEvent event = new WeatherEvent(pe.getSensorType(), weather);
                EventBus.getDefault().postSticky(event);
                break;
            case HEART_RATE:
                CurrentSessionViewModel model = DradatroViewModel.getInstance()
                        .getCurrentSessionViewModel();
                // Every heart-rate sample marks the sensor connected and refreshes the battery
                // status, even when no session is running.
                model.setHeartRateSensorConnected(true);
                RawHeartRateData heartRateData = (RawHeartRateData) pe.getSensorData();
                model.setHeartRateBatteryStatus(heartRateData.getBatteryStatus());
                processHeartRateData(heartRateData, true);
                break;
            case ALTITUDE:
                // Bulk altitude events receive only the timing above and no further handling here.
                if (!pe.isBulkEvent()) {
                    AltitudeData elevation;
                    elevation = (AltitudeData) (pe.getSensorData());
                    Sensor.SourceType sensorType = pe.getSensorType();
                    setElevation(elevation);
                    if (DradatroViewModel.getInstance().getSettingsViewModel()
                            .getExpertMode().isSensorLoggingEnabled()) {
                        Log.d("dradatro", "SessionManager::onSensorValueReceived. Type = " + sensorType + ", altitude = " + elevation.getAltitude());
                    }

                    // Removed rather than read, so each stored location entry pairs with at most
                    // one altitude sample.
                    Object[] vals = this.pendingSensorValues.remove(elevation.getSensorTimestamp());
                    // Diagnostic logging of the matched entry, shown only in expert sensor-logging
                    // mode.
                    if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isSensorLoggingEnabled()) {
                        StringBuilder builder = new StringBuilder();

                        if (vals != null) {
                            for (int i = 0; i < vals.length; i++) {
                                if (i > 0) {
                                    builder.append(", ");
                                }
                                if (vals[i] == null) {
                                    builder.append("null");
                                } else {
                                    builder.append(vals[i].toString());
                                }
                            }
                        } else {
                            builder.append("array is null");
                        }

                        Log.v("TMP_WATCHES", "arr: " + Arrays.toString(vals) + ": " + builder.toString());
                    }
                    if (vals != null) {
                        // set distance of the value received at the same time
                        Float val = (Float) (vals[0]);
                        if (val != null) {
                            elevation.setDistance(val.floatValue());
                        }
                    }
                }
                break;
            case CADENCE:
                CurrentSessionViewModel bike = DradatroViewModel.getInstance()
                        .getCurrentSessionViewModel();
                bike.setSpeedAndCadenceSensorConnected(true);
                CombinedBikeData combinedBike = (CombinedBikeData) pe.getSensorData();
                // A cadence of -1 skips the event entirely, including the speed and cadence
                // display updates.
                if (combinedBike.getCadence() == -1) {
                    break;
                }
                long sessionId = this.currentSession.internalSessionId.get().intValue();
                // Holds the seconds since the last stored bike sample, not a distance. While
                // lastBikeTimestamp is -1, the value is huge and the first sample always passes
                // the five-second check.
                float distanceDelta = (combinedBike.getTimestamp() - lastBikeTimestamp) / 1000.0f;
                BikeDataNew bikeData = new BikeDataNew(
                        combinedBike.getCadence(),
                        combinedBike.getSpeed(),
                        combinedBike.getTimestamp(),
                        combinedBike.getDuration(),
                        combinedBike.getDistanceDelta(),
                        sessionId,
                        combinedBike.getTotalCrankRevoultions()
                );
                // Marks the speed/cadence sensor as the active speed source; onLocationReceived
                // stores GPS speed only while this is 1.
                speedCalculator.setSourceType(1);

                if (sessionRunning) {
                    // The sensor's own distance delta feeds the shared total, so bike and GPS
                    // distance add up in one counter.
                    speedCalculator.addDistanceDelta(Sensor.SourceType.SPEED_CADENCE_SENSOR, bikeData.getDistance());
                    // distanceRemainder grows by the distance added here; checkDistanceSplit
                    // compares it with splitDistance.
                    distanceRemainder += speedCalculator.getTotalDistance() - totalDistance;
                    totalDistance = speedCalculator.getTotalDistance();
                    bikeData.setTotalDistance(totalDistance);
                }

                speedCalculator.setSpeedData(Sensor.SourceType.SPEED_CADENCE_SENSOR, bikeData.getTimestamp(),
                        bikeData.getTimestamp(), bikeData.getSpeed());
                SpeedData speedData = speedCalculator.getSpeedData();
                speedData.setDuration(combinedBike.getDuration());

                if (sessionRunning) {
                    // if this is the first time, the sensor-type has changed since connect, we need to save the
                    // sensor-info to db
                    if (!this.currentSession.isScSensorTracked() && combinedBike.hasSensorInfo()) {

                        SensorInfo info = combinedBike.getSensorInfo();
                        SessionDatabase.getInstance(this.context)
                                .saveSensorInfo(this.currentSession.internalSessionId.get().intValue(), info.getVendor(),
                                        info.getName(),
                                        info.getConnectionType(), info.getVersion(),
                                        Sensor.SourceCategory.CADENCE, 0);
                        LogFacade.info("SessionManager", "Sensorinfo tracked: " + info.getVendor() + " , " + info.getName() + " , " + info.getVersion());
                        this.currentSession.setScSensorTracked(true);

                    } else if (!this.currentSession.isScSensorTracked()) {
                        try {
                            SessionDatabase.getInstance(this.context)
                                    .saveSensorInfo(this.currentSession.internalSessionId.get().intValue(),
                                            SensorUtil.getVendorForSensor(combinedBike.getSourceType(),
                                                    Sensor.SourceCategory.CADENCE),
                                            SensorUtil.getNameForSensor(combinedBike.getSourceType(),
                                                    Sensor.SourceCategory.CADENCE, null),
                                            SensorUtil.getConnectionTypeForSensor(combinedBike.getSourceType(),
                                                    Sensor.SourceCategory.CADENCE,
                                                    DradatroViewModel.getInstance()
                                                            .getSettingsViewModel()
                                                            .getSpeedCadenceBluetoothConnectivitySettings().preferredDeviceAddress.get()),
                                            SensorUtil.getFirmwareVersionForSensor(combinedBike.getSourceType(),
                                                    Sensor.SourceCategory.CADENCE),
                                            Sensor.SourceCategory.CADENCE, 0);
                        } catch (Exception e) {
                            LogFacade.error("dradatro", "error setting sensor manufacturer", e);
                        } finally {
                            this.currentSession.setScSensorTracked(true);
                        }
                    }

                    // Bike samples are stored at most every five seconds (rounded): a gap of 4.6 s
                    // rounds to 5 and passes, 4.4 s does not.
                    if (Math.round(distanceDelta) >= 5) {
                        // When pedalling resumes after a stored zero, a zero-cadence copy of the
                        // new sample, carrying the previous crank total, is stored first. The
                        // series then shows cadence leaving zero at this timestamp.
                        if (this.currentSession.lastValidBikeData != null && this.lastCadence == 0 && bikeData.getCadence() > 0) {
                            BikeDataNew zeroCadence = bikeData.clone();
                            zeroCadence.setCadence(0);
                            zeroCadence.setTotalDistance(speedCalculator.getTotalDistance());
                            zeroCadence.setTotalCrankRevolutions(this.currentSession.lastValidBikeData.getTotalCrankRevolutions());
                            this.processBikeData(zeroCadence);
                            SessionDatabase.getInstance(this.context).addBikeData(zeroCadence);
                            this.lastCadence = zeroCadence.getCadence();
                        }

                        // lastBikeTimestamp is not moved by the zero copy above, so the real
                        // sample still passes this duplicate check.
                        if (bikeData.getTimestamp() == this.lastBikeTimestamp) {
                            // discard
                        } else if (bikeData.getCadence() > 0 || (bikeData.getCadence() == 0 && this.lastCadence > 0)) {
                            this.processBikeData(bikeData);
                            SessionDatabase.getInstance(this.context).addBikeData(bikeData);
                            this.lastBikeTimestamp = bikeData.getTimestamp();
                            this.lastCadence = bikeData.getCadence();
                        }
                    }
                    // Distance and split checks run on every running bike event, independent of
                    // the five-second storage spacing.
                    this.currentSession.updateDistance(speedCalculator.getTotalDistance());
                    this.checkDistanceSplit();

                    // Speed samples are stored while moving, plus the first zero after movement;
                    // lastBikeSpeed moves only when a sample is stored.
                    if ((bikeData.getDistance() > 0 && bikeData.getSpeed() != 0)
                            || (bikeData.getSpeed() == 0 && this.lastBikeSpeed > 0)) {
                        this.addSpeedToContentProvider(speedData);
                        this.lastBikeSpeed = speedData.getSpeed();
                    }
                }

                // The live cadence and speed update even while no session is running.
                this.currentSession.updateCadence(combinedBike.getCadence(), this.maxCadence, this.getAverageCadence(), crankRevolutions);
                this.currentSession.updateSpeed(speedData.getSpeed());
                break;

        }
    }

    protected static void copySensorData(SensorData src, SensorData dst) {
        // A null source leaves the destination untouched.
        if (src != null) {
            dst.setDistance(src.getDistance());
            dst.setDuration(src.getDuration());
            dst.setSensorTimestamp(src.getSensorTimestamp());
            dst.setTimestamp(src.getTimestamp());
        }
    }

    private int getAverageCadence() {
        // Returns 0 before any positive-cadence time has been recorded, avoiding a division by
        // zero.
        return (int) ((this.cadenceTimeSum > 0) ? (this.cadenceWeightedSum / this.cadenceTimeSum) : 0);
    }

    private void processBikeData(BikeDataNew bikeData) {
        // The first sample becomes its own baseline, so its time delta is zero.
        if (this.currentSession.lastValidBikeData == null) {
            this.currentSession.lastValidBikeData = bikeData;
        }

        this.currentSession.updateCadenceStatistics(bikeData);

        if (bikeData.getCadence() > 0) {
            // For example, last positive cadence at 60 s, a zero at 70 s (adding 10 s to
            // cadenceZeroTime), then cadence 90 at 80 s: delta = 20 − 10 = 10 s, adding 900 to the
            // weighted sum.
            double deltaTime = (bikeData.getDuration() - currentSession.lastValidBikeData.getDuration()) / 1000.0f;
            deltaTime -= this.cadenceZeroTime; // subtract the time spent at zero cadence
            // A negative delta is clamped to zero, so a sample never subtracts from the sums.
            if (deltaTime < 0) {
                deltaTime = 0;
            }

            this.cadenceWeightedSum += bikeData.getCadence() * (deltaTime);
            this.cadenceTimeSum += (deltaTime);
            this.cadenceZeroTime = 0;

            if (bikeData.getCadence() > this.maxCadence) {
                this.maxCadence = bikeData.getCadence();
            }

            this.crankRevolutions = bikeData.getTotalCrankRevolutions();
            this.currentSession.lastValidBikeData = bikeData;
        } else {
            // Zero samples do not move the baseline, so the zero time is measured from the last
            // positive sample.
            this.cadenceZeroTime += ((bikeData.getDuration() - currentSession.lastValidBikeData.getDuration()) / 1000.0f);
        }
    }

    protected void processHeartRateData(RawHeartRateData rawHeartRateData, boolean fromRawHeartRateDataSourceProvider) {
        // A null sample is ignored entirely, including the display update.
        if (rawHeartRateData != null) {

            // Saving and statistics happen only while running; otherwise only the live value below
            // is updated.
            if (sessionRunning) {

                // Two flags are checked. A sample carrying sensor info is saved when
                // isHrDeviceSensorTracked is false. Otherwise, for samples from the raw provider,
                // details are derived through SensorUtil when isHrSensorTracked is false, and the
                // finally block stops retries after a failure.
                if (sessionRunning && rawHeartRateData.getHeartRate() >= 0) {
                    // if this is the first time, the sensor-type has changed since connect, we need to save the
                    // sensor-info to db
                    if (!this.currentSession.isHrDeviceSensorTracked() && rawHeartRateData.hasSensorInfo()) {
                        SensorInfo info = rawHeartRateData.getSensorInfo();
                        Log.i("SessionManager", "Sensorinfo tracked: " + info.getVendor() + " , " + info.getName() + " , " + info.getVersion());
                        SessionDatabase.getInstance(this.context)
                                .saveSensorInfo(this.currentSession.internalSessionId.get().intValue(),
                                        info.getVendor(),
                                        info.getName(),
                                        info.getConnectionType(),
                                        info.getVersion(),
                                        Sensor.SourceCategory.HEART_RATE,
                                        rawHeartRateData.getBatteryStatus());
                        this.currentSession.setHrSensorTracked(true, false);
                    } else if (!this.currentSession.isHrSensorTracked() && fromRawHeartRateDataSourceProvider) {
                        try {
                            SessionDatabase.getInstance(this.context)
                                    .saveSensorInfo(this.currentSession.internalSessionId.get().intValue(),
                                            SensorUtil.getVendorForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE),
                                            SensorUtil.getNameForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE, null),
                                            SensorUtil.getConnectionTypeForSensor(rawHeartRateData.getSourceType(),
                                                    Sensor.SourceCategory.HEART_RATE,
                                                    DradatroViewModel.getInstance()
                                                            .getSettingsViewModel()
                                                            .getHeartRateSettings().preferredDeviceAddress.get()),
                                            SensorUtil.getFirmwareVersionForSensor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE),
                                            Sensor.SourceCategory.HEART_RATE,
                                            rawHeartRateData.getBatteryStatus());
                        } catch (Exception e) {
                            Log.e("dradatro", "error setting sensor manufacturer", e);
                        } finally {
                            this.currentSession.setHrSensorTracked(true, true);
                        }
                    }
                }

                // Negative heart rates are never stored.
                if (sessionRunning && rawHeartRateData.getHeartRate() >= 0) {
                    // only save samples at least 5s after the previous one, or a zero heart rate
                    SessionTimer sessionTimer = this.sessionTimer;
                    long time = System.currentTimeMillis();
                    long startTime = sessionTimer.getStartTime();
                    long duration = sessionTimer.getElapsedTime();
                    // Uses the system clock rather than the sample timestamp. For example, now
                    // 1200000, start 1000000 and elapsed 50000 give 150000.
                    int sessionDur = (int) (time - startTime - duration);
                    int distance = this.currentSession.distance.get().intValue();
                    long internalSessionId = this.currentSession.internalSessionId.get().intValue();
                    float timeDiff = (rawHeartRateData.getTimestamp() - lastHeartRateTimestamp) / 1000.0f;

                    HeartRateDataNew sample = new HeartRateDataNew(
                            rawHeartRateData.getHeartRate(), rawHeartRateData.getTimestamp(), sessionDur, distance, internalSessionId);
                    // Samples are stored when at least five seconds (rounded) have passed since
                    // the last stored one, or when the heart rate is 0. A stored zero is ignored
                    // by processHeartRateSample.
                    if (Math.round(timeDiff) >= 5 || rawHeartRateData.getHeartRate() == 0) {
                        SessionDatabase.getInstance(this.context).addHeartRateData(sample);
                        lastHeartRateTimestamp = sample.getTimestamp();
                        processHeartRateSample(sample);
                    }
                }
            }

            // The displayed average falls back to 0 while no weighted time exists.
            this.currentSession.updateHeartRate(rawHeartRateData.getHeartRate(), this.maxHeartRate, (int) ((this.hrTimeSum > 0) ? (this.hrWeightedSum / this.hrTimeSum) : 0));
            postDashboardUpdate();
        }
    }

    /**
     * <p/>
     * Used to process a heart rate sample, also when restoring a session.
     *
     * @param rawHeartRateData the received sample
     */
    protected final void processHeartRateSample(HeartRateDataNew rawHeartRateData) {
        // +++ only process our interesting / usable values
        if (rawHeartRateData.getHeartRate() == 0) {
            // Zero readings are left out of the average, the maximum and the zones.
            return;
        }
        // The first usable sample is its own baseline, giving a zero time delta.
        if (this.currentSession.lastValidHeartRate == null) {
            this.currentSession.lastValidHeartRate = rawHeartRateData;
        }
        // Weighted by session-duration difference. A previous duration of 10000 and a new one of
        // 15000 at 120 bpm add 600 to the weighted sum and 5 to the time sum.
        final double timeDiff = (rawHeartRateData.getDuration() - this.currentSession.lastValidHeartRate.getDuration()) / 1000.0f;
        this.hrWeightedSum += rawHeartRateData.getHeartRate() * (timeDiff);
        this.hrTimeSum += timeDiff;
        if (rawHeartRateData.getHeartRate() > this.maxHeartRate) {
            this.maxHeartRate = rawHeartRateData.getHeartRate();
        }

        this.currentSession.updateHrStatistics(rawHeartRateData);

        // Moving the baseline after every usable sample makes each delta cover only the gap since
        // the previous sample.
        this.currentSession.lastValidHeartRate = rawHeartRateData;
    }

    /**
     * calculate speed, duration, pace etc. and send update to the UI
     *
     * @param event event object with some timestamps set by the event fire initiator
     */
    @Override
    public void onSessionTimeChanged(SessionTimeEvent event) {
        // Runs on every timer tick while a session is running: it resets a stale speed, updates
        // duration and climb rate, checks for GPS loss, and refreshes the dashboard and remote
        // control.
        if (sessionRunning) {
            float speed = this.currentSession.speed.get().floatValue();

            if (!(speed == 0d) && this.currentSession.lastValidLocation != null) {
                float avgSpeed = this.currentSession.avgSpeed.get().floatValue();
                //20 sec if slow (walk)
                //10 sec if not
                long lastGpsLocationTime = this.lastGpsLocationTime;
                // For example, with an average of 10 and the last fix at T, the limit is T +
                // 20000, so a tick at T + 21000 forces the speed to 0 once.
                long resetTimespan = (avgSpeed <= slowSpeedThreshold) ? slowSpeedTimeoutMs : fastSpeedTimeoutMs;

                long timeUntilSpeedReset = lastGpsLocationTime + resetTimespan;

                boolean timeExpired = timeUntilSpeedReset < event.getTimestamp();

                if (timeExpired) {
                    Log.i("dradatro", "speed is resetted due to gps problems");
                    if (!speedReset) {
                        this.currentSession.updateSpeed(0.0f);
                        speedReset = true;
                    }
                } else {
                    speedReset = false;
                }
            } else {
                speedReset = false;
            }

            this.currentSession.setEndTime(System.currentTimeMillis());
            // Uses the rate of climb from before this tick, because updateRateOfClimb runs just
            // after.
            this.currentSession.updateDuration(event.getDuration(), statistics.getRateOfClimb());

            if (this.currentSession.storyRunId.get().intValue() != 0) {
                this.currentSession.updateStoryRunProgress();
            }

            statistics.updateRateOfClimb((int) event.getDuration());

            final long now = System.currentTimeMillis();
            final long diff = (now - lastGpsTime);
            // Checks whether a fix not rated POOR arrived within 60000 ms of now.
            final boolean hasGps = diff <= gpsTimeout;

            // Fires the gps-lost announcement only for distance sports, once while gpsLostReported
            // stays set, and restarts the GPS clock.
            if (!hasGps && !gpsLostReported && SportTypes.isDistanceType((DradatroViewModel.getInstance()
                    .getCurrentSessionViewModel().sportType.get()).intValue())) {
                EventManager.getInstance().fireAsync(new SessionDataEvent("gpsLost"));
                lastGpsTime = System.currentTimeMillis();
                gpsLostReported = true;
            }

            // dashboard
            postDashboardUpdate();

            // remote
            sendRemoteControlData();
        }
    }

    protected static void postDashboardUpdate() {
        // Sticky, so a dashboard that subscribes later still receives the latest refresh signal.
        EventBus.getDefault().postSticky(new DashboardDataChangedEvent());
    }

    private void sendRemoteControlData() {
        RemoteControlSessionData data = new RemoteControlSessionData();
        data.setAvgHeartrate(this.currentSession.avgHeartRate);
        // The derived values are refreshed through update(false) before being read into the
        // remote-control payload.
        this.currentSession.avgPace.update(false);
        data.setAvgPace(this.currentSession.avgPace.get().floatValue());
        this.currentSession.avgSpeed.update(false);
        data.setAvgSpeed(this.currentSession.avgSpeed.get().floatValue());
        this.currentSession.calories.update(false);
        data.setCalories(this.currentSession.calories.get().intValue());
        data.setDistance(this.currentSession.distance.get().floatValue());
        data.setDuration(this.currentSession.duration.get().longValue());
        data.setElevation(this.currentSession.elevation.get().floatValue());
        data.setElevationGain(this.currentSession.elevationGain.get().floatValue());
        data.setElevationLoss(this.currentSession.elevationLoss.get().floatValue());
        data.setTemperature(this.currentSession.temperature.get().floatValue());
        data.setHeartrate(this.currentSession.heartRate.get().intValue());
        data.setLiveSession(this.currentSession.isLiveSession.get().booleanValue());
        data.setMaxSpeed(this.currentSession.maxSpeed.get().floatValue());
        data.setMaxHeartrate(this.currentSession.maxHeartRate);
        data.setMetric(ViewModel.getInstance().getSettingsViewModel()
                .getUserSettings().isMetric());
        data.setCelsius(ViewModel.getInstance().getSettingsViewModel()
                .getUserSettings().isCelsius());
        this.currentSession.pace.update(false);
        data.setPace(this.currentSession.pace.get().floatValue());
        data.setSpeed(this.currentSession.speed.get().floatValue());

        data.setCadence(this.currentSession.cadence.get().intValue());
        data.setMaxCadence(this.currentSession.maxCadence.get().intValue());
        data.setAvgCadence(this.currentSession.avgCadence.get().intValue());

        DradatroViewModel.getInstance().getRemoteControlViewModel().setSessionData(data);
    }

    /**
     * Persists the running session's values and zone statistics.
     */
    public void onUpdateTimeElapsed(SessionTimeEvent sessionTimeEvent) {
        CurrentSessionViewModel model = this.currentSession;
        Integer sessionBaseId = model.internalSessionId.get();
        int sessionId = sessionBaseId.intValue();
        // Persists only while running and once a database id exists (not -1).
        if (this.sessionRunning && (sessionId != -1)) {
            Log.v("dradatro", "sessionManager::onUpdateTimeElapsed");

            CurrentSessionViewModel model2 = this.currentSession;
            SessionDatabase.getInstance(this.context).updateSession(model2.internalSessionId.get().intValue(), model2.getEndTime(), false, model2, model2.getGradientData());

            // +++ persist HRZS
            SessionDatabase.getInstance(this.context).saveZoneStatistics(this.currentSession.getHrZonesStatistics(), sessionId);
            SessionDatabase.getInstance(this.context).saveZoneStatistics(this.currentSession.getCadenceStatistics(), sessionId);
            // --- persist HRZS

            // +++ update the story run, if available
            if (model2.storyRunId.get().intValue() != 0) {
                ContentValues values = new ContentValues();
                // Stores duration minus playback progress, the same value onSessionStarted uses as
                // the seek target when the story resumes.
                values.put("last_progress", this.currentSession.storyRunDuration.get().longValue() - this.currentSession.storyRunPlaybackProgress.get().longValue());
                this.context.getContentResolver()
                        .update(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, values,
                                "story_run_id = ? AND language = ?",
                                new String[]{String.valueOf(model2.storyRunId), model2.storyRunLanguage.get()});
            }
            // --- update the story run, if available

            SessionDatabase.getInstance(this.context).flush();
        }
    }

    public void onAddGeoTaggedPhoto(AddGeoTaggedPhotoEvent event) {
        // The photo is inserted asynchronously, while the counter increases at once.
        SessionDatabase.getInstance(this.context).addGeoTaggedPhotoAsync(event.getPhoto());

        CurrentSessionViewModel mod = this.currentSession;
        mod.setNumOfGeoTaggedPhotos(mod.getNumOfGeoTaggedPhotos() + 1);
    }

    /**
     * <p/>
     * Uses the received sensor values to create and save a new track point in the database.
     *
     * @param value the location received
     */
    private void onLocationReceived(LocationData value) {
        // Fixes without a Location are ignored before any speed or quality update.
        if (value.getLocation() == null) {
            return;
        }

        Location loc = value.getLocation();

        if (loc != null) {
            gpsAccuracy = loc.getAccuracy();
        }

        // Every GPS fix feeds the speed calculator, even when no session is running.
        speedCalculator.setSpeedData(Sensor.SourceType.SPEED_GPS, value.getSensorTimestamp(), value.getTimestamp(),
                value.getSpeed());

        Sensor.SensorQuality.SourceQuality quality = DradatroUtils.toSourceQuality(gpsAccuracy);
        EventBus.getDefault().post(new GpsQualityEvent(quality));

        // POOR fixes do not restart the GPS clock, so a run of poor fixes counts toward gps-lost.
        if (quality != Sensor.SensorQuality.SourceQuality.POOR) {
            this.lastGpsTime = System.currentTimeMillis();
        }

        if (this.sessionRunning) {
            if (DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isSensorLoggingEnabled()) {
                Log.v("dradatro", "SessionManager::onSensorValueReceived. Type = " + value.getSourceType() + ", lat = " + value.getLocation().getLatitude() + ", long = " + value.getLocation().getLongitude()
                        + " loc timestamp: " + value.getLocation().getTime() + " sys timestamp: " + value.getTimestamp());
            }

            double altDiff = 0.0d;

            // Consumes the one-time skip set on restore, so this fix only becomes the reference
            // point.
            if (this.skipNextLocation) {
                this.skipNextLocation = false;
            } else {
                float addedDistance = 0;
                float gpsDistance = 0;
                if (this.currentSession.lastValidLocation != null) {
                    // For example, a previous altitude of 500 and a new one of 503 give altDiff
                    // +3; a new one of 498 gives −2, which later adds 2 to the loss.
                    altDiff = loc.getAltitude() - this.currentSession.lastValidLocation.getLocation().getAltitude();
                    // The session distance uses LocationDistanceUtil; distanceTo is computed
                    // alongside only for the GPS logger comparison.
                    addedDistance = LocationDistanceUtil.distanceBetween(value.getLocation(), this.currentSession.lastValidLocation.getLocation());

                    gpsDistance = value.getLocation().distanceTo(this.currentSession.lastValidLocation.getLocation());

                    if (!geocodingStarted) {
                        // Reverse geocoding starts once per session, from the previous fix's
                        // coordinates. The listener writes the address into the model, or drops
                        // the task when none is found.
                        reverseGeocodeTask = new ReverseGeocodeTask(this.context, this.currentSession.lastValidLocation.getLocation().getLatitude(), this.currentSession.lastValidLocation.getLocation().getLongitude());
                        reverseGeocodeTask.setListener(new ReverseGeocodeTask.AddressListener() {
                            @Override
                            public void onAddress(String address) {
                                SessionManager.this.currentSession.locationName = address;
                            }

                            @Override
                            public void onNoAddress() {
                                SessionManager.this.reverseGeocodeTask = null;
                            }
                        });
                        geocodingStarted = true;
                        reverseGeocodeTask.execute();
                    }

                }

                // Zero distance is never added, so a stationary fix changes neither the totals nor
                // distanceRemainder.
                if (addedDistance > 0) {
                    // do not add 0
                    speedCalculator.addDistanceDelta(Sensor.SourceType.SPEED_GPS, addedDistance);
                    gpsDistanceSum += gpsDistance;
                    // The remainder grows by the change in the calculator's total, matching the
                    // bike-sensor path.
                    distanceRemainder += speedCalculator.getTotalDistance() - totalDistance;
                    totalDistance = speedCalculator.getTotalDistance();
                    this.currentSession.updateDistance(totalDistance);
                }
            }

            value.setDistance(totalDistance);
            SpeedData speedData = speedCalculator.getSpeedData();
            speedData.setDuration(value.getDuration());
            this.currentSession.updateSpeed(value.getSpeed());

            if (altDiff > 0) {
                CurrentSessionViewModel currentSessionViewModel = this.currentSession;
                currentSessionViewModel.gpsElevationGain += altDiff;
            } else {
                CurrentSessionViewModel currentSessionViewModel = this.currentSession;
                currentSessionViewModel.gpsElevationLoss -= altDiff;
            }

            // Distance and the GPS elevation totals are truncated to int for the stored track
            // point.
            SessionGpsData gpsData = new SessionGpsData(loc, value.getDuration(), (int) this.totalDistance, value.getTimestamp(),
                    (int) this.currentSession.gpsElevationGain, (int) this.currentSession.gpsElevationLoss,
                    this.currentSession.internalSessionId.get().intValue());
            LatLng latlng = new LatLng(gpsData.getLatitude(), gpsData.getLongitude());

            this.currentSession.gpsTraceLatLng.add(latlng);

            RemoteControlViewModel remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
            remoteControlViewModel.sendData(loc);

            SessionDatabase.getInstance(this.context).addLocation(gpsData);

            // GPS-path speed samples are stored only while the speed source type is 1.
            if (speedCalculator.getSourceType() == 1) {
                this.addSpeedToContentProvider(speedData);
            }

            // Split and time-split failures are caught and logged so the track point is still
            // recorded; each kind is reported to analytics only once.
            try {
                GradientCalculator.calculateGradientZones(this.gradientCalculator.createSplits(gpsData, 0, false),
                        this.currentSession.getGradientData());
            } catch (Exception e) {
                Log.e("SessionManager", "Exception in tracking", e);
                if (!this.splitErrorLogged) {
                    CompuwareLog.reportError("SessionManager.Distance.Error.SplitCalculator", e);
                    this.splitErrorLogged = true;
                }
            }


            try {
                this.distanceTimeCalculator.addLocation(
                        new DistanceTime((int) gpsData.getDistance(), gpsData.getRunTime()));
            } catch (Exception e) {
                Log.e("SessionManager", "Exception in tracking", e);
                if (!this.timeErrorLogged) {
                    CompuwareLog.reportError("SessionManager.Distance.Error.TimeCalculator", e);
                    this.timeErrorLogged = true;
                }
            }

            this.checkDistanceSplit();

            // Updated after the splits, so the next fix measures its distance from this one.
            this.currentSession.lastValidLocation = value;
            this.currentSession.lastLocationForGeoTag = loc;

            // Restarts the speed-reset window checked in onSessionTimeChanged.
            this.lastGpsLocationTime = System.currentTimeMillis();
            EventBus.getDefault().postSticky(new GpsTraceChangedEvent());
        } // sessionRunning

        // send the location to the map
        EventBus.getDefault().postSticky(new LocationChangedEvent(new LatLng(loc.getLatitude(), loc.getLongitude()), loc.getAccuracy()));

        ExpertMode expertMode = DradatroViewModel.getInstance()
                .getSettingsViewModel().getExpertMode();
        if (expertMode.isSensorQualityEnabled()) {
            this.currentSession.updateSensorQuality(loc.getAccuracy());
        }
        if (expertMode.isGpsDataLoggingEnabled()) {
            GpsDataLogger.getInstance(this.context).setSpeedValues(this.currentSession.distance.get().floatValue(), gpsDistanceSum);
        }
    }

    public void onSensorStatusChanged(SensorStatusEvent event) {
        // Acts only on a transition from available to lost.
        if (event.wasSensorPrevouislyAvailable() && event.isSensorLost()) {
            if (event.getSensorCategory() == Sensor.SourceCategory.CADENCE) {
                Log.i("SessionManager", "onSensorDisconnected");
                // A zero sample is stored, and the sensor marked disconnected, only when bike data
                // exists and the last cadence was positive. The speed source switches to 2 on any
                // cadence loss.
                if (this.currentSession.lastValidBikeData != null && lastCadence > 0) {
                    this.currentSession.updateCadence(0, this.maxCadence, this.getAverageCadence(), this.crankRevolutions);
                    BikeDataNew zeroData = this.currentSession.lastValidBikeData.clone();
                    zeroData.setCadence(0);
                    zeroData.setTotalDistance(this.speedCalculator.getTotalDistance());
                    SessionDatabase.getInstance(this.context).addBikeData(zeroData);
                    this.lastCadence = zeroData.getCadence();
                    DradatroViewModel.getInstance().getCurrentSessionViewModel().setSpeedAndCadenceSensorConnected(false);
                }
                speedCalculator.setSourceType(2);
            } else if (event.getSensorCategory() == Sensor.SourceCategory.HEART_RATE) {
                DradatroViewModel.getInstance()
                        .getCurrentSessionViewModel()
                        .setHeartRateSensorConnected(false);
            }
        }
    }

    private void setElevation(AltitudeData altitudeData) {

        if (altitudeData == null) {
            return;
        }
        final CurrentSessionViewModel sessionModel = this.currentSession;

        // While running, gain and loss are accumulated, stamped onto the sample and stored. When
        // not running, only the displayed altitude changes.
        if (this.sessionRunning) {
            this.elevationCalculator.addElevation(altitudeData);
            altitudeData.setElevationGain(elevationCalculator.getTotalGain());
            altitudeData.setElevationLoss(elevationCalculator.getTotalLoss());
            SessionDatabase.getInstance(this.context).addAltitudeData(altitudeData);

            // The short cast truncates toward zero, so 115.7 becomes 115, which replaces a stored
            // minimum of 120.
            short newAltitudeValue = (short) altitudeData.getAltitude();
            short minElevation = newAltitudeValue < sessionModel.minElevation.get().shortValue() ? newAltitudeValue : sessionModel.minElevation.get().shortValue();
            short maxElevation = newAltitudeValue > sessionModel.maxElevation.get().shortValue() ? newAltitudeValue : sessionModel.maxElevation.get().shortValue();
            this.currentSession.updateElevation(altitudeData.getAltitude(),
                    elevationCalculator.getTotalGain(),
                    elevationCalculator.getTotalLoss(), (int) statistics.getGradientPercent(), minElevation, maxElevation);
            gradientCalculator.addAltitudeSample(altitudeData);
            // Gradient statistics take the current speed and duration along with each altitude
            // sample.
            statistics.addAltitude(altitudeData, currentSession.speed.get().floatValue(), currentSession.duration.get().intValue());
        } else {
            this.currentSession.updateElevation(altitudeData.getAltitude());
        }

        this.postDashboardUpdate();
    }

    /**
     * set once the gps-lost voice feedback was fired
     */
    private boolean gpsLostReported;

    public void onUpdateCalculationTime(SessionTimeEvent eventArgs) {

        // Runs only while running and with a non-null event.
        if (this.sessionRunning && eventArgs != null) {
            if (DradatroViewModel.getInstance().getSettingsViewModel()
                    .getExpertMode().isCalculationLoggingEnabled()) {
                Log.v("dradatro", "onUpdateCalculationTime, event time:" + eventArgs.getDuration());
            }

            this.currentSession.updatePaceCaloriesSpeed();

            // The time-split calculator supplies the base summary; duration, calories, heart rate
            // and distance are then overwritten with the event's and model's current values.
            final SessionData sessionData = this.distanceTimeCalculator.calculateSession();
            sessionData.setDuration((int) eventArgs.getDuration());
            sessionData.setCalories(this.currentSession.calories.get().intValue());
            sessionData.setHeartRate(this.currentSession.heartRate.get().intValue());
            sessionData.setDistance(this.currentSession.distance.get().intValue());

            sessionData.setisDistanceIrrelevant(!SportTypes.isDistanceType((this.currentSession.sportType.get()).intValue()));

            EventManager.getInstance().fireAsync(new SessionDataEvent(sessionData));
        } // sessionRunning
    }

    /**
     * Fires a new SessionData event containing distance, duration, calories and heart rate
     *
     * @param distance the total distance
     */
    public final void fireDistanceEvent(int distance) {
        // Builds the distance announcement, using a summary of recent splits for pace and speed
        // when one is available, then passes it through the optional filter.
        if (sessionRunning) {

            if (DradatroViewModel.getInstance().getSettingsViewModel()
                    .getExpertMode().isCalculationLoggingEnabled()) {
                Log.d("dradatro", "onUpdateDistanceChanged, distance: " + distance);
            }

            final SessionData sessionData = new SessionData();
            sessionData.setDistance(distance);
            sessionData.setisDistanceIrrelevant(!SportTypes.isDistanceType((this.currentSession.sportType.get()).intValue()));
            sessionData.setCalories(this.currentSession.calories.get().intValue());
            sessionData.setHeartRate(this.currentSession.heartRate.get().intValue());
            sessionData.setDuration(this.currentSession.duration.get().intValue());

            // Recent splits are requested for kilometerDistance − 2, so 998 in metric units.
            List<SplitItem> items =
                    SplitCalculator.getRecentSplits(kilometerDistance - 2);

            SplitItem speedSplit = null;

            speedSplit = SplitCalculator.createSummarySplit(kilometerDistance, items, null, true);
            if (speedSplit != null) {
                // Pace is scaled to a full kilometerDistance. A summary covering more than
                // splitDistance uses its duration directly; a shorter one doubles it. For example,
                // a 400 m summary lasting 150000 ms gives 300000 and a pace of 5.0.
                final float paceTmpKm = speedSplit.getDistance() > splitDistance
                        ? (float) speedSplit.getDuration()
                        : speedSplit.getDuration() * 2;

                sessionData.setSpeed(speedSplit.speed);
                sessionData.setPace((paceTmpKm / 60000));
                sessionData.setDistance(speedSplit.overallDistance);
                sessionData.setisDistanceIrrelevant(!SportTypes.isDistanceType((this.currentSession.sportType.get()).intValue()));
                // When a summary exists, its overall distance and duration replace the model
                // values set above.
                sessionData.setDuration(speedSplit.overallDuration);
            }

            SessionDataEvent dataEvent = new SessionDataEvent(sessionData);

            if (sessionDataFilter != null) {
                dataEvent = sessionDataFilter.onSessionData(dataEvent);
            }

            EventManager.getInstance().fireAsync(dataEvent);
        }
    }

    /**
     * <p/>
     * Updates weather data in the current session view model and inserts the weather data to the database.
     */
    protected final void setWeather(WeatherData data) {
        // At night the condition is overwritten with 5 before both the model and the database
        // receive it.
        final boolean isNight = data.isNight();

        if (isNight) {
            data.setCondition(5);
        }

        currentSession.updateWeather(data.getSunRise(), data.getSunSet(),
                data.getDegreeCelsius(),
                data.getCondition(),
                isNight, data.getRelativeHumidity().intValue(),
                data.getWindSpeed(), data.getWindDirectionDeg());
        SessionDatabase.getInstance(this.context)
                .addWeatherData(DradatroViewModel.getInstance().getCurrentSessionViewModel().internalSessionId.get().intValue(),
                        data);
    }

    public void onWeatherDataReceived(WeatherEvent weatherEvent) {
        EventBus.getDefault().postSticky(weatherEvent);
        // Reposts the event as sticky and keeps its temperature in lastTemperature.
        this.lastTemperature = weatherEvent.getSensorData().getDegreeCelsius();
    }

    /**
     * <p/>
     * Stops/Starts autopause
     *
     * @param data AutoPauseData
     */
    protected void onAutoPauseEventReceived(AutoPauseData data) {
        // Translates the auto-pause flag into a pause or resume event, both fired with false.
        if (data.isAutoPause()) {
            EventManager.getInstance().fire(new PauseSessionEvent(false));
        } else {
            EventManager.getInstance().fire(new ResumeSessionEvent(false));
        }
    }

    /**
     * <p/>
     * Starts the playlist with the selected id.
     *
     * @param id the selected id
     */
    public final void startMusicPlaylist(final long id) {
        // Marks music as requested so later pause and resume also control the music service.
        this.musicRequested = true;
        final Intent audioIntent = SessionManager.createMusicIntent(5);
        audioIntent.putExtra("playlist.id", id);
        audioIntent.putExtra("repeat.mode", PlaybackModes.RepeatMode.all.ordinal());
        this.context.startService(audioIntent);
    }

    /**
     * Plays the power song through the app's own player, or stops it while it plays; the voice
     * feedback state is POWERSONG as long as it plays.
     */
    public final void playPowerSong(final String trackFile) {
        if (this.powerSongPlayer == null) {
            // Created on first use; on completion it stops itself and sets the voice feedback
            // state to STOP.
            this.powerSongPlayer = new MusicPlayer(this.context, false) {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stop();
                    VoiceFeedbackObservable.getInstance().set(VoiceFeedbackObservable.PlaybackState.STOP);
                }
            };
        }
        // Acts as a toggle: while the state is POWERSONG the player is stopped, otherwise the
        // single track is loaded.
        if (VoiceFeedbackObservable.getInstance().getPlaybackState() == VoiceFeedbackObservable.PlaybackState.POWERSONG) {
            this.powerSongPlayer.stop();
            VoiceFeedbackObservable.getInstance().set(VoiceFeedbackObservable.PlaybackState.STOP);
        } else {
            this.powerSongPlayer.setPlaylist(Collections.singletonList(new Song(trackFile)), 0);
            // POWERSONG is set only if the player reports playing right after the playlist is set.
            if (this.powerSongPlayer.isPlaying()) {
                VoiceFeedbackObservable.getInstance().set(VoiceFeedbackObservable.PlaybackState.POWERSONG);
            }
        }
    }

    private static Intent createMusicIntent(int action) {
        final Intent intent = new Intent("com.dradatro.musicplayer.control");
        // The package is set explicitly, so the intent goes only to that package's music service.
        intent.setPackage("com.dradatro.android.music");
        intent.putExtra("action", action);
        intent.putExtra("load_last_played", false);
        return intent;
    }

    public void onHeartRateConnectionChanged(HeartRateConnectionEvent event) {
        EventBus.getDefault().post(event);
    }

    public void onCadenceConnectionChanged(CadenceConnectionEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSessionCompleted(SessionCompletedEvent event) {
    }

    public final void setSessionDataFilter(GoalTracker tracker) {
        // Passing null disables filtering in fireDistanceEvent.
        this.sessionDataFilter = tracker;
    }

    private void checkDistanceSplit() {
        try {
            // Fires only once the remainder strictly exceeds splitDistance. In metric, a total of
            // 1012.4 with a remainder of 512.4 gives ds 1012, and 1012 % 500 sets the remainder to
            // 12.
            if (distanceRemainder > splitDistance) {
                int ds = (int) totalDistance;
                distanceRemainder = (int) (ds % splitDistance);
                if (DradatroViewModel.getInstance().getSettingsViewModel()
                        .getExpertMode().isSensorLoggingEnabled()) {
                    Log.d("dradatro", "new SessionDistanceEvent: distance: " + ds);
                }
                this.currentSession.updatePaceCaloriesSpeed();
                // Fires a SessionDistanceEvent and a voice-feedback summary for the same truncated
                // distance.
                EventManager.getInstance().fireAsync(
                        new SessionDistanceEvent(ds));
                this.fireDistanceEvent(ds);
            }

        } catch (Exception e) {
            Log.e("SessionManager", "Exception in tracking", e);
            if (!this.distanceErrorLogged) {
                CompuwareLog.reportError("SessionManager.Distance.Error.DistanceEvent", e);
                this.distanceErrorLogged = true;
            }
        }
    }

    private void addSpeedToContentProvider(SpeedData speedData) {
        // A speed sample is stored only when the preferred-address observable exists and its value
        // is not an empty string.
        if (this.speedCadenceSettings.preferredDeviceAddress != null && !"".equals(this.speedCadenceSettings.preferredDeviceAddress.get())) {
            SessionDatabase.getInstance(this.context).addSpeedData(speedData);
        }
    }
}
