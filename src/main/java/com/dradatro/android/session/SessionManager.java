/*
 * Records a workout session from start to stop. It turns incoming sensor events (GPS locations,
 * altitude, heart rate, bike cadence and speed, weather, auto-pause) into running totals on the
 * app-wide CurrentSessionViewModel, graph traces and content-provider rows. Distance follows one
 * path for both sources: each GPS location or cadence sample adds a delta to DataSourceManager,
 * totalDistance is read back from it, distanceSinceSplit grows by the integer difference, and
 * fireDistanceEvent publishes split data once that passes longSplitDistance. Timer callbacks drive
 * duration, stop detection, dashboard and remote-control snapshots, and periodic persistence. The
 * sessionRunning and sessionPaused flags decide whether a sample is recorded or only displayed.
 * startSession or onRecoverSession must run before location, altitude or reset handling, because
 * only they build the split calculators.
 */
package com.dradatro.android.session;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.dradatro.android.common.compuware.CompuwareUtils;
import com.dradatro.android.common.util.CommonConstants;
import com.dradatro.android.common.util.ComputationUtil;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.contentProvider.ContentProviderManager;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.AltitudeData;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.data.DashboardSessionData;
import com.dradatro.android.data.DistanceTime;
import com.dradatro.android.data.GpsCoordinate;
import com.dradatro.android.data.LocationData;
import com.dradatro.android.data.SensorData;
import com.dradatro.android.data.SensorInfo;
import com.dradatro.android.data.SessionData;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.SpeedData;
import com.dradatro.android.data.SplitItem;
import com.dradatro.android.data.WeatherData;
import com.dradatro.android.events.geoTaggedPhoto.AddGeoTaggedPhotoEvent;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SensorDisconnectedEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.events.sensor.SessionDistanceEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.sensor.WeatherEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.SessionRecoveryEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.voiceFeedback.SessionDataEvent;
import com.dradatro.android.music.DradatroMusicPlayer;
import com.dradatro.android.music.library.player.MusicControlConstants;
import com.dradatro.android.music.library.player.MusicFile;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorUtil;
import com.dradatro.android.sensor.cadence.data.BikeDataNew;
import com.dradatro.android.sensor.cadence.data.CombinedBikeData;
import com.dradatro.android.sensor.heartrate.data.HeartRateDataNew;
import com.dradatro.android.sensor.heartrate.data.RawHeartRateData;
import com.dradatro.android.util.GradientCalculator;
import com.dradatro.android.util.DradatroElevationCalculator;
import com.dradatro.android.util.DradatroStatefulElevationCalculator;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.SplitCalculator;
import com.dradatro.android.util.TimeSplitCalculator;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;
import com.dradatro.android.viewmodel.ConnectivitySettings;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;
import com.dradatro.android.viewmodel.SplitTableViewModel;
import com.dradatro.android.webservice.WebserviceInterceptor;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds per-session accumulators that resetSession clears, while most visible results are written
 * into the view model taken from the DradatroViewModel singleton, so those values outlive this
 * object.
 */
public class SessionManager {

	private static final String TAG = "SessionManager";

	private final Context context;

	public static int MILLIS_PER_SECOND = 1000;
	public static int MILLIS_PER_MINUTE = 60000;

	/**
	 * Compared with the view model's average speed in onSessionTimeChanged; an average above this
	 * selects the shorter stop-detection timeout.
	 */
	private static float SLOW_SPEED_THRESHOLD = 14.0f;
	/**
	 * Milliseconds without a processed GPS location, at slow average speed, before the displayed
	 * speed is forced to 0.
	 */
	private static int SLOW_PAUSE_TIMEOUT = 4 * 5 * 1000; // 20 sek
	/**
	 * Shorter timeout used once the average speed exceeds SLOW_SPEED_THRESHOLD, so fast movers are
	 * shown as stopped sooner.
	 */
	private static int FAST_PAUSE_TIMEOUT = 2 * 5 * 1000; // 10 sek

	/**
	 * Copy of dataSourceManager.getDistance() taken after each increment; it is stamped onto
	 * samples and used for split bookkeeping, in the same unit as the split distances.
	 */
	private float totalDistance;

	/**
	 * Set once the speed has been forced to 0 for the current gap in locations, so updateSpeed(0)
	 * is sent only once until locations resume or speed is already 0.
	 */
	private boolean stoppedReported;

	/**
	 * Wall-clock millis of the last GPS location processed while running; -1 until the first one.
	 */
	private long lastLocationTime;

	/**
	 * Whole distance units added since the last published split; fireDistanceEvent compares it
	 * with longSplitDistance and resets it to the remainder.
	 */
	private int distanceSinceSplit = 0;
	/**
	 * Set during recovery when the stored GPS track is not continuous, so the first new location
	 * only sets the reference point and adds no distance.
	 */
	private boolean skipNextLocationDistance = false;

	private SplitCalculator splitCalculator;
	private TimeSplitCalculator timeSplitCalculator;

	// heart rate computation to make correct avg values
	protected double heartRateWeightedSum;
	/**
	 * Sum of sample durations in seconds; heartRateWeightedSum divided by this gives the
	 * time-weighted average heart rate.
	 */
	protected double heartRateTotalTime;
	protected int maxHeartRate;
	/**
	 * Starts below absolute zero so it cannot match a real reading until onWeatherDataReceived
	 * stores one.
	 */
	private float currentTemperature = -293.0f;

	/**
	 * Cadence times seconds, summed over positive-cadence intervals; divided by cadenceTotalTime
	 * in getAverageCadence.
	 */
	protected double cadenceWeightedSum;
	protected double cadenceTotalTime;
	/**
	 * Seconds of zero-cadence time since the last positive sample, subtracted from the next
	 * positive interval so idle time does not weigh into the average.
	 */
	protected double cadenceIdleTime;
	protected int maxCadence;
	protected int crankRevolutions;
	/**
	 * Parsed from the general settings string in the constructor, so a non-integer setting throws
	 * NumberFormatException there; copied into the view model on recovery.
	 */
	protected int wheelCircumference;

	/**
	 * Last stored speed and cadence, -1 meaning none stored yet; they let the first zero after
	 * movement be stored once while further zeros are skipped.
	 */
	private float lastSpeedValue;
	private int lastCadence;

	/**
	 * Each error flag limits remote error reporting to the first failure of its kind per
	 * SessionManager instance; later failures are only logged.
	 */
	private boolean distanceErrorReported = false;
	private boolean splitErrorReported = false;
	private boolean timeErrorReported = false;
	private boolean distanceCheckDone = false;

	/**
	 * Maps a GPS location's sensor timestamp to {distance, duration}; a live altitude sample with
	 * the same sensor timestamp removes its entry and takes the distance. Unmatched entries stay
	 * until resetSession.
	 */
	private HashMap<Long, Object[]> pendingAltitudeDistances;

	/**
	 * Split lengths set by updateSplitCalculators, scaled by 1.609344 when the settings are not
	 * metric.
	 */
	protected float shortSplitDistance;
	protected float longSplitDistance;
	protected float timeSplitDistance;

	/**
	 * Accuracy of the most recent GPS location, null until one arrives; it is sent with the
	 * session-start report.
	 */
	private Float gpsAccuracy = null;

	/**
	 * Last positive-cadence sample, the start point of the next weighted cadence interval; null
	 * after a reset or segment end.
	 */
	private BikeDataNew referenceBikeData;

	private final DashboardSessionData dashboardData;
	/**
	 * Set only by startMusicPlaylist; pause, resume and stop send music-control intents only when
	 * it is true.
	 */
	private boolean musicPlaybackRequested;

	private final DradatroElevationCalculator elevationCalculator;
	private final GradientCalculator gradientCalculator;
    private DradatroSettingsViewModel settingsViewModel;

	/**
	 * setDataSource(1) is called on each cadence sample and setDataSource(2) on a sensor
	 * disconnect; with source 2, GPS speed is persisted in onLocationReceived.
	 */
	private DataSourceManager dataSourceManager;

	protected final CurrentSessionViewModel sessionViewModel;
	protected final SplitTableViewModel splitTableViewModel;

	/**
	 * Owns start, pause and segment timing; durations of samples are measured from its start time
	 * plus pause time.
	 */
	private final SessionTimeManager sessionTimeManager;

	/**
	 * sessionRunning gates recording of samples; pauseSession sets sessionPaused without clearing
	 * sessionRunning, while finishSegment clears sessionRunning.
	 */
	protected boolean sessionRunning;
	protected boolean sessionPaused;

	/**
	 * Timestamps of the last stored heart-rate and cadence samples; -1 makes the first difference
	 * large enough that the first sample is always stored.
	 */
	protected long lastHeartRateTime;
	protected long lastCadenceTime;

	/**
	 * Registered in sessionStarted only for story runs and unregistered in stopSession; it
	 * forwards playback progress and song completion to the view model.
	 */
	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (sessionViewModel != null) {
				// An intent carrying currentPosition is treated as progress whatever its action;
				// completion is matched by action only when that extra is absent.
				if (intent.hasExtra("currentPosition")) {
					final long duration = intent.getIntExtra("duration", 0);
					final long currentPosition = intent.getIntExtra("currentPosition", 0);
					sessionViewModel.updateStoryRunModelValues(duration, currentPosition, false);
				} else if ("com.dradatro.android.music.SONG_COMPLETED".equals(intent.getAction())) {
					sessionViewModel.storyRunSongCompleted();
				}
			}
		}
	};

	/**
	 * Only logs; no state is released here.
	 */
	public static void destruct() {
		Log.verbose(TAG, "Session Manager: destruct called");
	}

	/**
	 * The split calculators are not created here, so resetSession and location or altitude
	 * handling need startSession or onRecoverSession to have run first.
	 */
	public SessionManager(Context context) {
		this.context = context;

		totalDistance = 0;

		stoppedReported = false;
		lastLocationTime = -1;

		lastHeartRateTime = -1;
		lastCadenceTime = -1;

		sessionTimeManager = new SessionTimeManager();

		sessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
		dashboardData = new DashboardSessionData();

		pendingAltitudeDistances = new HashMap<Long, Object[]>();

		splitTableViewModel = sessionViewModel.splitTableViewModel;

		// The elevation threshold setting is narrowed to a short before it reaches the stateful
		// calculator.
		elevationCalculator = new DradatroStatefulElevationCalculator(DradatroViewModel.getInstance()
				.getSettingsViewModel().getAppSettings().elevationServiceCanyonThreshold.get().shortValue());

        settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
		this.wheelCircumference = Integer.parseInt(settingsViewModel.getGeneralSettings().wheelCircumference.get());

		// distanceCheckDone is an instance field set just below, so the distance check and its
		// report run once per SessionManager.
		if (!distanceCheckDone) {
			if (!ComputationUtil.isDistanceToCorrect()) {
				CompuwareUtils.reportEvent("Location.DistanceTo.Incorrect",
						new WebserviceInterceptor.EventDescription[0]);
			}
			distanceCheckDone = true;
		}

		musicPlaybackRequested = false;

		gradientCalculator = new GradientCalculator();

        this.dataSourceManager = new DataSourceManager();
	}

    /**
     * Clears every accumulator for a fresh recording. A new DataSourceManager returns distance,
     * speed and source selection to their initial state. Needs splitCalculator and
     * timeSplitCalculator to exist, or their reset calls throw NullPointerException.
     * skipNextLocationDistance, musicPlaybackRequested, gpsAccuracy and the error flags are kept.
     */
    public final void resetSession() {
        pendingAltitudeDistances.clear();

        totalDistance = 0;
        this.dataSourceManager = new DataSourceManager();
        sessionViewModel.getGraphViewModel().reset();
        sessionViewModel.resetValues();

        splitCalculator.reset();
        splitTableViewModel.reset();

        timeSplitCalculator.reset();
        heartRateWeightedSum = 0;
        heartRateTotalTime = 0;
        maxHeartRate = 0;

        distanceSinceSplit = 0;

        sessionViewModel.lastValidLocation = null;
        sessionViewModel.lastValidHeartRate = null;
        sessionViewModel.lastValidBikeData = null;

        elevationCalculator.reset();
        gradientCalculator.reset();

        lastHeartRateTime = -1;
        lastCadenceTime = -1;

        cadenceWeightedSum = 0;
        cadenceTotalTime = 0;
        maxCadence = 0;
        crankRevolutions = 0;

        stoppedReported = false;
        lastLocationTime = -1;

        cadenceIdleTime = 0;
        referenceBikeData = null;

        // -1 marks that no speed or cadence has been stored yet, as in the field defaults.
        lastSpeedValue = -1f;
        lastCadence = -1;
    }

	/**
	 * Rebuilds both split calculators and drops their previous split state. In imperial mode the
	 * 100, 500 and 1000 unit splits become 160.9344, 804.672 and 1609.344, since each is
	 * multiplied by 1.609344.
	 */
	private void updateSplitCalculators() {
		float multiplier = 1f;

		if (!DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isMetric()) {
			multiplier = 1.609344f;
		}

		shortSplitDistance = 100 * multiplier;
		longSplitDistance = 500 * multiplier;
		timeSplitDistance = 1000 * multiplier;

		splitCalculator = new SplitCalculator(splitTableViewModel, shortSplitDistance, longSplitDistance,
				sessionViewModel.sportType.get().intValue());

		timeSplitCalculator = new TimeSplitCalculator(timeSplitDistance);
	}

    /**
     * Returns the sample's offset from session start plus total pause time and stamps it and the
     * current totalDistance onto the sample. Example: start 1,000,000, pause 30,000, timestamp
     * 1,090,000 gives 60,000. A null sample returns -1, and a negative result marks a sample taken
     * before the session began.
     */
    protected int updateSensorTiming(SensorData data) {
        int ret = -1;

        long sessionTime = sessionTimeManager.getStartTime() + sessionTimeManager.getPauseTime();

        if (data != null) {
            ret = (int) (data.getTimestamp() - sessionTime);
            data.setDuration(ret);
            data.setDistance(totalDistance);
        }

        return ret;
    }

	/**
	 * Continues an existing session from the view model's start time, the event's resume time and
	 * the stored duration. It does not rebuild split calculators, so they must already exist from
	 * an earlier start or recovery.
	 */
	public void reStartSession(StartSessionEvent startEvent) {
		Log.e("fitapp", "SessionManager::reStartSession");

		sessionTimeManager.restart(sessionViewModel.getStartTime(), startEvent.getResumeTime(),
				sessionViewModel.duration.get().longValue());

		markSessionRunning();

		// Continues distance from the view model's total, so new increments add to it. The data
		// source manager gets it too, as totalDistance is read back from it on each fix or sample.
		totalDistance = sessionViewModel.distance.get().floatValue();
		dataSourceManager.addDistance(Sensor.SourceType.SPEED_GPS, totalDistance);
	}

	/**
	 * Shared by start and restart; copies the time manager's start time into the view model, so it
	 * must follow sessionTimeManager.start or restart.
	 */
	private void markSessionRunning() {
		sessionRunning = true;
		sessionPaused = false;

		sessionViewModel.setSessionRunning(true);
		sessionViewModel.setStartTime(sessionTimeManager.getStartTime());
		sessionViewModel.getHrZonesStatistics().updateZones(
				DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateZoneSettings());
	}

	/**
	 * Order matters: split calculators first, then the timer so the start time exists, then the
	 * database row created with that start time, then the running state. Weather is written
	 * afterwards against the view model's internalSessionId. The session is always marked as
	 * outdoor here.
	 */
	public void startSession(StartSessionEvent startEvent) {
		Log.e("fitapp", "SessionManager::startSession");

		updateSplitCalculators();

		sessionTimeManager.start();

		ContentProviderManager.getInstance(context).createSession(sessionTimeManager.getStartTime(),
				DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue(),
				sessionViewModel, startEvent.isLiveTracking());

		markSessionRunning();

		ContentProviderManager.getInstance(context).updateSessionWeather(sessionViewModel.internalSessionId.get().intValue(),
				sessionViewModel.condition.get().intValue(), sessionViewModel.temperature.get().floatValue());

        sessionViewModel.setIndoorSession(false);
	}

    /**
     * Reports the start to tracking and analytics and prepares the remote control and story-run
     * music. The local sessionViewModel shadows the field; expressions written as
     * this.sessionViewModel read the field.
     */
    public void sessionStarted(SessionStartedEvent event) {
        DradatroSettingsViewModel settings = DradatroViewModel.getInstance().getSettingsViewModel();
        CurrentSessionViewModel sessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();

        DradatroTrackingHelper.getTracker().trackSessionStart(context, sessionViewModel.sportType.get().intValue(),
                sessionViewModel.workoutType.get(), sessionViewModel.workoutSubType.get(), event.isLiveTracking(),
                settings.getVoiceFeedbackSettings().enabled.get().booleanValue(),
                settings.getHeartRateConnectivitySettings().mode.get() != ConnectivitySettings.ConnectivityMode.DISABLED,
                settings.getGeneralSettings().countDownBeforeStart.get().booleanValue(),
                settings.getGeneralSettings().autoUpload.get().booleanValue(),
                settings.getGeneralSettings().isMetric(), false, false);

        WebserviceInterceptor.EventDescription sportSessionTypeDescription = new WebserviceInterceptor.EventDescription(
                "SportType", String.valueOf(this.sessionViewModel.sportType.get()));

        // Stays null for any workout type not listed, and is then sent as a null SportSessionType
        // value.
        String sportSessionType = null;
        switch (this.sessionViewModel.workoutType.get()) {
            case BasicWorkout:
                sportSessionType = "Default";
                break;
            case WorkoutWithGoal:
                sportSessionType = "Workout";
                break;
            case Interval:
                sportSessionType = "Interval";
                break;
            case Indoor:
                sportSessionType = "Indoor";
                break;
        }

        WebserviceInterceptor.EventDescription sportTypeSessionTypeDesc = new WebserviceInterceptor.EventDescription(
                "SportSessionType", sportSessionType);

        boolean liveTrackingEnabled = event.isLiveTracking();
        WebserviceInterceptor.EventDescription liveTrackingEnabledDesc = new WebserviceInterceptor.EventDescription(
                "LiveTrackingEnabled", liveTrackingEnabled);

        // Remains null unless the route view model has a non-empty server route id, and is then
        // passed to reportEvent as a null entry.
        WebserviceInterceptor.EventDescription routeIdDesc = null;

        if (this.sessionViewModel.routeViewModel.get() != null
                && this.sessionViewModel.routeViewModel.get().serverRouteId.get() != null
                && this.sessionViewModel.routeViewModel.get().serverRouteId.get().length() > 0) {
            String routeId = this.sessionViewModel.routeViewModel.get().serverRouteId.get();
            routeIdDesc = new WebserviceInterceptor.EventDescription("RouteId", routeId);
        }

        WebserviceInterceptor.EventDescription voiceFeedbackEnabledDesc = new WebserviceInterceptor.EventDescription(
                "VoiceFeedbackEnabled",
                DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.get());
        WebserviceInterceptor.EventDescription heartRateEnabledDesc = new WebserviceInterceptor.EventDescription(
                "HeartRateEnabled",
                DradatroViewModel.getInstance().getSettingsViewModel().getHeartRateConnectivitySettings().mode.get()
                        != ConnectivitySettings.ConnectivityMode.DISABLED);
        WebserviceInterceptor.EventDescription autoPauseEnabledDesc = new WebserviceInterceptor.EventDescription(
                "AutoPauseEnabled",
                DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoPause.get());
        // gpsAccuracy is still null when no GPS location has been processed yet.
        WebserviceInterceptor.EventDescription gpsAccuracyDesc = new WebserviceInterceptor.EventDescription(
                "GpsAccuracy", gpsAccuracy);

        CompuwareUtils.reportEvent("SportSession.Started", sportSessionTypeDescription, sportTypeSessionTypeDesc,
                liveTrackingEnabledDesc, routeIdDesc, voiceFeedbackEnabledDesc, heartRateEnabledDesc, autoPauseEnabledDesc, gpsAccuracyDesc);

        DradatroTrackingHelper.getTracker().reportSessionStarted(context);

        DradatroViewModel.getInstance().getRemoteControlViewModel().setPauseAllowed(true);

        sendRemoteControlData();
        updateDashboard();

        DradatroViewModel.getInstance().getRemoteControlViewModel()
                .setAppState(RemoteControlViewModel.ScreenState.MAIN_SESSION_RUNNING);

        // Story run playback: repeat is turned off and the file is played from the start, then
        // moved to storyRunDuration minus storyRunPlaybackProgress when progress is positive.
        // Example: duration 600,000 and progress 200,000 seek to 400,000, the same difference
        // onUpdateTimeElapsed stores as last_progress.
        if (sessionViewModel.storyRunActive.get().booleanValue()) {
            // setup music for story run
            DradatroMusicPlayer musicPlayer = DradatroMusicPlayer.getInstance(context);

            musicPlayer.setRepeatEnabled(false);
            String songFile = sessionViewModel.storyRunAudioFile.get();
            MusicFile musicFile = new MusicFile(songFile);
            musicPlayer.play(musicFile);

            if (sessionViewModel.storyRunPlaybackProgress.get().longValue() > 0) {
                musicPlayer.seekTo(sessionViewModel.storyRunDuration.get().intValue()
                        - sessionViewModel.storyRunPlaybackProgress.get().intValue());
            }

            // The same receiver is registered once for each action; Android removes all its
            // filters in the single unregisterReceiver call in stopSession.
            context.getApplicationContext().registerReceiver(progressReceiver,
                    new IntentFilter("com.dradatro.android.music.PROGRESS_CHANGED"));
            context.getApplicationContext().registerReceiver(progressReceiver,
                    new IntentFilter("com.dradatro.android.music.SONG_COMPLETED"));
        }
    }

	/**
	 * Re-enables the start button in every case, but sends the music-control intent with action 12
	 * only when a playlist was started through startMusicPlaylist.
	 */
	public final void stopMusicPlayback() {
		sessionViewModel.setStartButtonEnabled(true);

		if (musicPlaybackRequested) {
			context.startService(createMusicIntent(12));
		}
	}

	/**
	 * Ends the session. The pause time is copied into the view model before
	 * sessionTimeManager.stop, and the duration given to the heart-rate zone correction is read
	 * after it. The end summary is fired even when it is null, which happens when every voice
	 * option is off.
	 */
	public final void stopSession() {
		sessionRunning = false;
		sessionPaused = false;

		// pause session time
		sessionViewModel.setPauseTime(sessionTimeManager.getPauseTime());
		sessionViewModel.setEndTime(System.currentTimeMillis());

		sessionTimeManager.stop();

		sessionViewModel.setSessionRunning(false);
		sessionViewModel.setStartButtonEnabled(false);
		sessionViewModel.setSessionPaused(false);

        int sessionDuration = sessionTimeManager.getDuration();
        int distance = sessionViewModel.distance.get().intValue();
		sessionViewModel.getHrZonesStatistics().autoCorrectSessionTime(sessionDuration, distance);

		ContentProviderManager.getInstance(context).saveHrZonesStatistics(sessionViewModel.getHrZonesStatistics(),
				sessionViewModel.internalSessionId.get().intValue());

		// we use the avg pace
		float avgPace = sessionViewModel.avgPace.get().floatValue() / 60000f;

		if (!sessionViewModel.metric.get().booleanValue()) {
			avgPace = avgPace * 1.609344f;
		}

		SessionData sessionSummary = null;

		DradatroVoiceFeedbackSettings settings = DradatroViewModel.getInstance().getSettingsViewModel()
				.getVoiceFeedbackSettings();

		// Non-short-circuit | evaluates every setting; the summary is built if any one of them is
		// true.
		if ((settings.sayDistance.get()) | (settings.sayTime.get()) | (settings.sayPace.get())
				| (settings.saySpeed.get()) | (settings.sayCalories.get()) | (settings.sayHeartRate.get())) {
			// create the session summary when any option is enabled
			sessionSummary = new SessionData(sessionViewModel.distance.get().intValue(),
					sessionViewModel.duration.get().intValue(), avgPace,
					sessionViewModel.avgSpeed.get().floatValue(), sessionViewModel.calories.get().intValue(),
					sessionViewModel.avgHeartRate.intValue(), true);
		}

		// The story-run receiver is unregistered only when storyRunActive is true, matching the
		// condition under which sessionStarted registered it.
		if (sessionViewModel.storyRunActive.get().booleanValue()) {
			DradatroMusicPlayer player = DradatroMusicPlayer.getInstance(context);
			player.stop();

			context.getApplicationContext().unregisterReceiver(progressReceiver);
		}

		SessionDataEvent sessionDataEvent = new SessionDataEvent(sessionSummary, true);
		EventManager.getInstance().fire(sessionDataEvent);

		DradatroTrackingHelper.getTracker().reportSessionStopped();
	}

	/**
	 * Closes the current segment: timing ends, the session row and pending data are written, and
	 * last-valid references and cadence state are cleared. Clearing them stops the next segment's
	 * first samples from bridging the gap in averages or distance. lastValidLocation is kept
	 * unless trackLocation is true, and sessionPaused is left unchanged.
	 */
	public final void finishSegment(boolean trackLocation) {
		sessionRunning = false;

		sessionTimeManager.endSegment();

		ContentProviderManager.getInstance(context).updateSession(sessionViewModel.internalSessionId.get().intValue(),
				sessionViewModel.getEndTime(), false, sessionViewModel,
				sessionViewModel.getGradientData());
		ContentProviderManager.getInstance(context).flushPendingData();

		if (trackLocation) {
			sessionViewModel.lastValidLocation = null;
		}

		sessionViewModel.lastValidHeartRate = null;
		lastHeartRateTime = -1;

		sessionViewModel.lastValidBikeData = null;
		lastCadenceTime = -1;
		referenceBikeData = null;
		cadenceIdleTime = 0;

        lastSpeedValue = -1f;
        lastCadence = -1;

		// send ready state to remote control
		DradatroViewModel.getInstance().getRemoteControlViewModel().setStopResumeAllowed(true, true);
		DradatroViewModel.getInstance().getRemoteControlViewModel()
				.setAppState(RemoteControlViewModel.ScreenState.MAIN_SESSION_PAUSED);
	}

    /**
     * Shows speed 0 at once. Story-run audio is paused only while progress is below 100; otherwise
     * playlist music receives action 13 if a playlist was started.
     */
    public final void pauseSession() {
        sessionPaused = true;
        sessionViewModel.setSessionPaused(true);

        sessionViewModel.forceUpdateSpeed(0);

        if (sessionViewModel.storyRunActive.get().booleanValue()) {
            if (sessionViewModel.storyRunProgress.get().intValue() != 100) {
                DradatroMusicPlayer.getInstance(context).pause();
            }
        } else if (musicPlaybackRequested) {
            context.startService(createMusicIntent(13));
        }
    }

	/**
	 * The view model receives the pause total before sessionTimeManager.pause, so it holds the
	 * value from before this pause begins.
	 */
	public final void pauseTimer() {
		// pause session time
		sessionViewModel.setPauseTime(sessionTimeManager.getPauseTime());

		sessionTimeManager.pause();
	}

    /**
     * Story-run audio resumes only while progress is below 100, and playlist music receives action
     * 14 only if a playlist was started; the remote control is set back to the running screen.
     */
    public final void resumeSession() {
        sessionViewModel.setSessionPaused(false);

        sessionRunning = true;
        sessionPaused = false;

        DradatroViewModel.getInstance().getRemoteControlViewModel().setPauseAllowed(true);
        DradatroViewModel.getInstance().getRemoteControlViewModel()
                .setAppState(RemoteControlViewModel.ScreenState.MAIN_SESSION_RUNNING);

        if (sessionViewModel.storyRunActive.get().booleanValue()) {
            if (sessionViewModel.storyRunProgress.get().intValue() != 100) {
                DradatroMusicPlayer.getInstance(context).resume();
            }
        } else if (musicPlaybackRequested) {
            context.startService(createMusicIntent(14));
        }
    }

	/**
	 * Central dispatch for sensor samples. Each sample is first timed against the session
	 * (dropping ones before start), then altitude and auto-pause are handled, then location, heart
	 * rate, cadence and weather.
	 */
	@SuppressWarnings("unchecked")
	public void onSensorValueReceived(ProcessedSensorEvent<?> event) {
		// feed it to event bus
		EventBus.getDefault().d(event);

		if (event == null) {
			return;
		}

		// An event with neither cached values nor live data carries nothing to process.
		if ((event.getCachedValues() == null) && (event.getData() == null)) {
			// ignore
			return;
		}

		// Cached batches are only timed while a session is running or paused. Each sample gets its
		// offset from start plus pause time and the current totalDistance, and earlier samples are
		// removed from the event's own list through the iterator.
		if (event.isCached() && (sessionRunning || sessionPaused)) {
			List<?> valuesForSmooth = event.getCachedValues();
			// first we calculate this difference for all samples:
			long nowInSessionMillis = sessionTimeManager.getStartTime() + sessionTimeManager.getPauseTime();

			if ((valuesForSmooth != null) && (!valuesForSmooth.isEmpty())) {
				int sampleDuration = 0;
				Iterator<?> it = valuesForSmooth.iterator();

				SensorData currentVal = null;
				while (it.hasNext()) {
					currentVal = ((SensorData) it.next());
					sampleDuration = (int) (currentVal.getTimestamp() - nowInSessionMillis);

					if (sampleDuration >= 0) {
						currentVal.setDuration(sampleDuration);
						currentVal.setDistance(totalDistance);
					} else {
						// the sample happened before session start, so it is not
						// interesting
						it.remove();
					}
				}
			}
		} else if (sessionRunning) {
			// Live samples are timed only while running; a null sample returns -1 and a sample
			// before the session start gives a negative offset, and both end processing of the
			// event.
			int sampleDuration = updateSensorTiming(event.getData());

			if (sampleDuration < 0) {
				return;
			}
		}

		switch (event.getCategory()) {
			// Only live altitude is handled; cached altitude samples get timing stamps above and
			// nothing more.
			case ALTITUDE: {
				if (!event.isCached()) {
					// live data
					AltitudeData altitude = (AltitudeData) event.getData();
					Sensor.SourceType type = event.getSourceType();
					setElevation(altitude);

					// Takes the distance recorded by the GPS location with the same sensor
					// timestamp; if the altitude sample arrives before that location, no entry
					// matches and the distance is left unset.
					Object dataObj[] = pendingAltitudeDistances.remove(altitude.getSensorTimestamp());

					if (dataObj != null && dataObj[0] != null) {
						altitude.setDistance((Float) dataObj[0]);
					}

				}
				break;
			}
			case SPECIAL: {
				// Auto-pause data is fired as an AutoPauseEvent and then turned into a pause or
				// resume event by onAutoPauseEventReceived.
				if (event.getSourceType() == Sensor.SourceType.AUTOPAUSE) {
					AutoPauseData autoPauseData = (AutoPauseData) event.getData();
					EventManager.getInstance().fire(new AutoPauseEvent(autoPauseData));
					onAutoPauseEventReceived(autoPauseData);
				}
				break;
			}
			default:
				break;
		}

		switch (event.getCategory()) {
			case LOCATION:
				LocationData locationData = (LocationData) event.getData();
				// lastLocation is updated for every location source, but only GPS locations feed
				// distance, speed and the pending altitude map.
				sessionViewModel.lastLocation = locationData.getLocation();

				switch (locationData.getSourceType()) {
					case LOCATION_GPS:
						onLocationReceived(locationData);

						if(sessionRunning) {
							// Stored after onLocationReceived, so the distance saved includes this
							// location's increment, and only while running, when that increment is
							// counted.
							pendingAltitudeDistances.put(locationData.getSensorTimestamp(), new Object[] { locationData.getDistance(), locationData.getDuration() });
						}
						break;
					default:
						break;
				}
				break;

			case HEART_RATE: {
				DradatroViewModel.getInstance().getCurrentSessionViewModel().setHeartRateSensorConnected(true);
				processRawHeartRate((RawHeartRateData) event.getData(), true);
				break;
			}
			case CADENCE: {
				DradatroViewModel.getInstance().getCurrentSessionViewModel().setSpeedAndCadenceSensorConnected(true);

				CombinedBikeData bikeData = (CombinedBikeData) event.getData();

                // A cadence of -1 skips the whole sample, including speed and distance.
                if (bikeData.getCadence() == -1) {
                    break;
                }

                long sessionId = sessionViewModel.internalSessionId.get().intValue();
                // convert to seconds
                float sampleTimeDiff = (bikeData.getTimestamp() - lastCadenceTime) / 1000f;

                BikeDataNew newBikeData = new BikeDataNew(bikeData.getCadence(),
                        bikeData.getCrankRevolutions(), bikeData.getTimestamp(),
                        bikeData.getDuration(), bikeData.getDistanceDelta(), sessionId,
                        bikeData.getBikeSpeed());

                this.dataSourceManager.setDataSource(1);

                // Bike distance is added to the data source manager, and distanceSinceSplit grows
                // by the difference of whole units. Example: totalDistance 999.7 and a new total
                // of 1000.2 add 1000 - 999 = 1.
                if (sessionRunning) {
                    // we set the distance here
                    this.dataSourceManager.addDistance(Sensor.SourceType.CADENCE, newBikeData.getDistanceDelta());
                    this.distanceSinceSplit += (int) dataSourceManager.getDistance() - (int) totalDistance;
                    this.totalDistance = dataSourceManager.getDistance();

                    newBikeData.setDistance(totalDistance);
                }

                this.dataSourceManager.addSpeed(Sensor.SourceType.CADENCE,
                        newBikeData.getSampleTime(), newBikeData.getSampleTime(), newBikeData.getSpeed());

                SpeedData speedData = this.dataSourceManager.getSpeedData();
                speedData.setDuration(bikeData.getDuration());

                int averageCadence = getAverageCadence();

                sessionViewModel.updateCadence(bikeData.getCadence(), maxCadence, averageCadence,
                        crankRevolutions);

                sessionViewModel.updateSpeed(speedData.getSpeed());

                // Sensor details are saved once per session: from the sample's SensorInfo when
                // present, otherwise from SensorUtil lookups. The tracked flag is set even if the
                // lookup throws, so a failure is not retried.
                if (sessionRunning) {
                    // get SensorInfo from Sensor
                    // update SensorInfo only once
					if (!sessionViewModel.isScSensorTracked() && bikeData.hasSensorInfo()) {
						SensorInfo info = bikeData.getSensorInfo();

						ContentProviderManager.getInstance(context).saveSensorInfo(
								sessionViewModel.internalSessionId.get().intValue(),
								info.getVendor(), info.getName(), info.getConnectionType(), info.getVersion(),
								Sensor.SourceCategory.CADENCE);

						Log.debug(TAG, "Sensorinfo tracked: " + info.getVendor() + " , " + info.getName() + " , "
								+ info.getVersion());

						sessionViewModel.setScSensorTracked(true);
					} else if (!sessionViewModel.isScSensorTracked()) {
						try {
							ContentProviderManager.getInstance(context).saveSensorInfo(
									sessionViewModel.internalSessionId.get().intValue(),
									SensorUtil.getVendor(bikeData.getSourceType(), Sensor.SourceCategory.CADENCE),
									SensorUtil.getName(bikeData.getSourceType(), Sensor.SourceCategory.CADENCE, null),
									SensorUtil.getConnectionType(bikeData.getSourceType(), Sensor.SourceCategory.CADENCE,
											DradatroViewModel.getInstance().getSettingsViewModel()
													.getSpeedCadenceConnectivitySettings().preferredDeviceAddress.get()),
									SensorUtil.getVersion(bikeData.getSourceType(), Sensor.SourceCategory.CADENCE),
									Sensor.SourceCategory.CADENCE);
						} catch (Exception ex) {
							Log.debug("fitapp", "error setting sensor manufacturer", ex);
						} finally {
							sessionViewModel.setScSensorTracked(true);
						}
					}

					// A graph and database sample is written only when the rounded gap since the
					// last stored one is at least 5 seconds; for example 4.6 s rounds to 5 and
					// qualifies, while 4.4 s does not.
					if (Math.round(sampleTimeDiff) >= 5f || bikeData.getCadence() == -1) {
						sessionViewModel.getGraphViewModel().bikeTrace.add(newBikeData);

						if (sessionViewModel.lastValidBikeData != null && lastCadence == 0) {
							if (newBikeData.getCadence() > 0) {
								// We need to add an additional 0 cadence graph entry in order to
								// correctly display spm-idle phases in the cadence graph
								BikeDataNew zeroCadenceData = newBikeData.copy();
								zeroCadenceData.setCadence(0);
								zeroCadenceData.setDistance(dataSourceManager.getDistance());
								zeroCadenceData.setCrankRevolutions(sessionViewModel.lastValidBikeData.getCrankRevolutions());

								sessionViewModel.getGraphViewModel().bikeTrace.add(zeroCadenceData);
								ContentProviderManager.getInstance(context).addBikeData(zeroCadenceData);

                                this.lastCadence = zeroCadenceData.getCadence();
							}
						}

						processBikeData(newBikeData);

						// The sample is persisted when its time differs from the last stored one
						// and cadence is positive, or when it is the first zero after a positive
						// cadence; only then do lastCadenceTime and lastCadence advance.
						if ((newBikeData.getSampleTime() != lastCadenceTime) && ((newBikeData.getCadence() > 0) || (newBikeData.getCadence() == 0 && lastCadence > 0))) {
							processBikeData(newBikeData);

							ContentProviderManager.getInstance(context).addBikeData(newBikeData);
							this.lastCadenceTime = newBikeData.getSampleTime();
                            this.lastCadence = newBikeData.getCadence();
						}
					}

                    // Runs for every cadence sample while running, stored or not, so distance and
                    // split events keep pace with the bike sensor.
                    this.sessionViewModel.updateDistance(this.dataSourceManager.getDistance());

                    fireDistanceEvent();

                    sessionViewModel.getGraphViewModel().speedTrace
                            .add(speedData);

                    // Speed is persisted while the sensor reports distance and non-zero speed, and
                    // once more for the first zero after movement; repeated zeros are skipped.
                    if ((newBikeData.getDistanceDelta() > 0 && newBikeData.getSpeed() != 0)
                            || (newBikeData.getSpeed() == 0 && lastSpeedValue > 0)) {
                        addSpeedToContentProvider(speedData);

                        this.lastSpeedValue = speedData.getSpeed();
                    }
                }
				break;
			}
			case WEATHER: {
				WeatherData weatherData = (WeatherData) event.getData();
				// Humidity and wind speed are unboxed here, so null values in the weather data
				// would throw NullPointerException.
				updateWeatherData(weatherData.getSunRise(), weatherData.getSunSet(), weatherData.getDegreeCelsius(),
						weatherData.getCondition(), weatherData.isNight(),
						weatherData.getRelativeHumidity().floatValue(), weatherData.getWindSpeed().floatValue(),
						weatherData.getWindDirection());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Copies the four timing and distance fields only when both objects are non-null; otherwise
	 * nothing changes.
	 */
	protected static void copySensorData(SensorData source, SensorData target) {
		if (source != null && target != null) {
			target.setDistance(source.getDistance());
			target.setDuration(source.getDuration());
			target.setSensorTimestamp(source.getSensorTimestamp());
			target.setTimestamp(source.getTimestamp());
		}
	}

	/**
	 * Time-weighted average; for example a weighted sum of 900 over 10 seconds gives 90, and no
	 * accumulated time gives 0.
	 */
	private int getAverageCadence() {
		return (int) (cadenceTotalTime > 0 ? cadenceWeightedSum / cadenceTotalTime : 0);
	}

	/**
	 * Builds the time-weighted cadence. A positive sample weighs its cadence by the seconds since
	 * referenceBikeData minus idle seconds, clamped at 0. Example: reference at 10,000 ms, sample
	 * at 20,000 ms, 3 s idle, cadence 80 gives 7 s and adds 560 to the sum. A zero sample adds the
	 * seconds since lastValidBikeData to the idle time instead.
	 */
	private void processBikeData(BikeDataNew newData) {
		// determine weight in the sums
		if (newData.getCadence() > 0) {
			if (referenceBikeData == null) {
				referenceBikeData = newData;
			}

			double deltaTime = (newData.getElapsedTime() - referenceBikeData.getElapsedTime()) / 1000f - cadenceIdleTime;
			
			if (deltaTime < 0) {
				deltaTime = 0;
			}

			cadenceWeightedSum += deltaTime * newData.getCadence();
			cadenceTotalTime += deltaTime;
			cadenceIdleTime = 0;

			if (newData.getCadence() > maxCadence) {
				maxCadence = newData.getCadence();
			}
			crankRevolutions = newData.getCrankRevolutions();
			referenceBikeData = newData;
		} else {
			// A first zero sample with no earlier data is paired with itself, so it adds no idle
			// time.
			if (sessionViewModel.lastValidBikeData == null) {
				sessionViewModel.lastValidBikeData = newData;
			}

			cadenceIdleTime = (newData.getElapsedTime() - sessionViewModel.lastValidBikeData.getElapsedTime()) / 1000f
					+ cadenceIdleTime;
		}

		// set the new last valid rate and move on
		sessionViewModel.lastValidBikeData = newData;
	}

	/**
	 * Records heart rate only while running and for non-negative values, saving sensor details
	 * once per session. A sample is stored when at least 5 rounded seconds have passed since the
	 * last stored one, or when the rate is 0. The on-screen value and average are updated even
	 * when nothing is recorded.
	 */
	protected void processRawHeartRate(RawHeartRateData rawHeartRateData, boolean trackSensor) {
		if (rawHeartRateData != null) {
			if (sessionRunning && (rawHeartRateData.getHeartRate() >= 0)) {
				// get SensorInfo from Sensor
				// update SensorInfo only once
				if (!sessionViewModel.isHrSensorTracked() && rawHeartRateData.hasSensorInfo()) {
					SensorInfo info = rawHeartRateData.getSensorInfo();

					ContentProviderManager.getInstance(context).saveSensorInfo(
							sessionViewModel.internalSessionId.get().intValue(),
							info.getVendor(), info.getName(), info.getConnectionType(), info.getVersion(),
							Sensor.SourceCategory.HEART_RATE);

					Log.debug(TAG, "Sensorinfo tracked: " + info.getVendor() + " , " + info.getName() + " , "
							+ info.getVersion());

					sessionViewModel.setHrSensorTracked(true);
				} else if (!sessionViewModel.isHrSensorTracked() && trackSensor) {
					// no SensorInfo object available, so track the sensor's manufacturer via SensorUtil
					try {
						ContentProviderManager.getInstance(context).saveSensorInfo(
								sessionViewModel.internalSessionId.get().intValue(),
								SensorUtil.getVendor(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE),
								SensorUtil.getName(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE, null),
								SensorUtil.getConnectionType(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE,
										DradatroViewModel.getInstance().getSettingsViewModel()
												.getHeartRateConnectivitySettings().preferredDeviceAddress.get()),
								SensorUtil.getVersion(rawHeartRateData.getSourceType(), Sensor.SourceCategory.HEART_RATE),
								Sensor.SourceCategory.HEART_RATE);
					} catch (Exception ex) {
						Log.debug("fitapp", "error setting sensor manufacturer", ex);
					} finally {
						sessionViewModel.setHrSensorTracked(true);
					}
				}

				// append the heart rate and update statistics
				int duration = sessionTimeManager.getDuration();
				int distance = sessionViewModel.distance.get().intValue();

				long sessionId = sessionViewModel.internalSessionId.get().intValue();

				// convert to seconds
				float sampleTimeDiff = (rawHeartRateData.getTimestamp() - lastHeartRateTime) / 1000f;

				HeartRateDataNew heartRateDataNew = new HeartRateDataNew(
						rawHeartRateData.getHeartRate(), rawHeartRateData.getTimestamp(), duration,
						distance, sessionId);

				if (Math.round(sampleTimeDiff) >= 5f || rawHeartRateData.getHeartRate() == 0) {
					
					sessionViewModel.getGraphViewModel().heartRateTrace.add(heartRateDataNew);
					ContentProviderManager.getInstance(context).addHeartRateData(heartRateDataNew);
					lastHeartRateTime = heartRateDataNew.getTime();

					processHeartRateSample(heartRateDataNew);

					sessionViewModel.updateHrStatistics(heartRateDataNew);
				}
			}

			// ui update should happen regardless of "trackSensor"
			sessionViewModel.updateHeartRate(rawHeartRateData.getHeartRate(),
					maxHeartRate, (int) (heartRateTotalTime > 0 ? heartRateWeightedSum / heartRateTotalTime : 0));

		}
	}

	/**
	 * Adds one sample to the time-weighted average and maximum. Zero rates are ignored and do not
	 * become lastValidHeartRate, so the gap's weight goes to the next valid sample. Example: last
	 * valid at 60,000 ms and new 150 bpm at 65,000 ms add 5 s and 750. The first sample is paired
	 * with itself and so gets no weight, though it can set the maximum.
	 */
	protected final void processHeartRateSample(HeartRateDataNew newRate) {
		// check validity
		if (newRate.getHeartRate() == 0) {
			return;
		}

		if (sessionViewModel.lastValidHeartRate == null) {
			sessionViewModel.lastValidHeartRate = newRate;
		}
		// determine weight in the sums
		double deltaTime = (newRate.getDuration() - sessionViewModel.lastValidHeartRate.getDuration()) / 1000f;
		heartRateWeightedSum += newRate.getHeartRate() * deltaTime;
		heartRateTotalTime += deltaTime;
		if (newRate.getHeartRate() > maxHeartRate) {
			maxHeartRate = newRate.getHeartRate();
		}

		// update any statistic abounts of this heart rate
		sessionViewModel.updateHrStatistics(newRate);

		// set the new last valid rate and move on
		sessionViewModel.lastValidHeartRate = newRate;
	}

	/**
	 * Per-tick handler while running. It detects stops by the age of the last GPS location,
	 * records end time and duration, advances story-run progress and gradient time, and refreshes
	 * the dashboard and remote control.
	 */
	public void onSessionTimeChanged(SessionTimeEvent sessionTimeEvent) {
		if (sessionRunning) {
			// Stop detection applies only when a speed is shown and a valid location exists.
			// Example: average 15 is above 14, so the timeout is 10,000 ms, and a tick more than
			// 10,000 ms after the last location sets speed 0 once.
			if (sessionViewModel.speed.get() != 0 && sessionViewModel.lastValidLocation != null) {
				int timeout = SLOW_PAUSE_TIMEOUT;

				if (sessionViewModel.avgSpeed.get() > SLOW_SPEED_THRESHOLD) {
					timeout = FAST_PAUSE_TIMEOUT;
				}

				if ((lastLocationTime + timeout) < sessionTimeEvent.getCurrentTime()) {
					if (!stoppedReported) {
						// set the speed to 0
						sessionViewModel.updateSpeed(0);
						stoppedReported = true;
					}
				} else {
					stoppedReported = false;
				}
			} else {
				stoppedReported = false;
			}

			// statistics are updated either way
			// record the latest session time
			sessionViewModel.setEndTime(System.currentTimeMillis());

			// Duration is passed together with the gradient calculator's time.
			sessionViewModel.updateDuration(sessionTimeEvent.getSessionTime(), gradientCalculator.getGradientTime());

			if (sessionViewModel.storyRunActive.get().booleanValue()) {
				sessionViewModel.updateStoryRunProgress();
			}

			gradientCalculator.updateTime(sessionViewModel.graphViewModel.altitudeTrace,
					(int) sessionTimeEvent.getSessionTime());

			updateDashboard();
			sendRemoteControlData();
		}
	}

	/**
	 * Fills a single reused DashboardSessionData instance from the view model, so any receiver
	 * sees the same object updated on each call.
	 */
	private final void updateDashboard() {
		dashboardData.setDuration(sessionViewModel.duration.get().longValue());
		dashboardData.setDistance(sessionViewModel.distance.get().floatValue());
		dashboardData.setElevation(sessionViewModel.elevation.get().floatValue());
		dashboardData.setElevationGain(sessionViewModel.elevationGain.get().floatValue());
		dashboardData.setElevationLoss(sessionViewModel.elevationLoss.get().floatValue());
		dashboardData.setCalories(sessionViewModel.calories.get().intValue());
		dashboardData.setSpeed(sessionViewModel.speed.get().floatValue());
		dashboardData.setAvgSpeed(sessionViewModel.avgSpeed.get().floatValue());
		dashboardData.setPace(sessionViewModel.pace.get().floatValue());
		dashboardData.setAvgPace(sessionViewModel.avgPace.get().floatValue());
		dashboardData.setHeartrate(sessionViewModel.heartRate.get().intValue());
		dashboardData.setAvgHeartrate(sessionViewModel.avgHeartRate);
		dashboardData.setMaxHeartrate(sessionViewModel.maxHeartRate);
		dashboardData.setTemperature(sessionViewModel.temperature.get().floatValue());

		EventBus.getDefault().d(dashboardData);
	}

	/**
	 * Builds a fresh snapshot for the remote control on each call, reading every value from the
	 * view model rather than from local accumulators.
	 */
	private void sendRemoteControlData() {

		RemoteControlSessionData data = new RemoteControlSessionData();

		data.setAvgHeartRate(sessionViewModel.avgHeartRate.intValue());
		sessionViewModel.avgPace.update(false);
		data.setAvgPace(sessionViewModel.avgPace.get().floatValue());
		sessionViewModel.avgSpeed.update(false);
		data.setAvgSpeed(sessionViewModel.avgSpeed.get().floatValue());
		sessionViewModel.calories.update(false);
		data.setCalories(sessionViewModel.calories.get().intValue());
		data.setDistance(sessionViewModel.distance.get().floatValue());
		data.setDuration(sessionViewModel.duration.get().longValue());
		data.setElevation(sessionViewModel.elevation.get().floatValue());
		data.setElevationGain(sessionViewModel.elevationGain.get().floatValue());
		data.setElevationLoss(sessionViewModel.elevationLoss.get().floatValue());
		data.setTemperature(sessionViewModel.temperature.get().floatValue());
		data.setHeartRate(sessionViewModel.heartRate.get().intValue());
		data.setLiveSession(sessionViewModel.isLiveSession.get().booleanValue());
		data.setMaxSpeed(sessionViewModel.maxSpeed.get().floatValue());
		data.setMaxHeartRate(sessionViewModel.maxHeartRate.intValue());
		data.setMetric(sessionViewModel.metric.get().booleanValue());
		sessionViewModel.pace.update(false);
		data.setPace(sessionViewModel.pace.get().floatValue());
		data.setSpeed(sessionViewModel.speed.get().floatValue());
		data.setCadence(sessionViewModel.cadence.get().intValue());
		data.setMaxCadence(sessionViewModel.maxCadence.get().intValue());
		data.setAvgCadence(sessionViewModel.avgCadence.get().intValue());

		DradatroViewModel.getInstance().getRemoteControlViewModel().setSessionData(data);
	}

	/**
	 * Persists the running session, its heart-rate zones and, for story runs, the playback
	 * position. It runs only while running and once a database id other than -1 exists, and
	 * pending data is written at the end.
	 */
	public void onUpdateTimeElapsed(SessionTimeEvent sessionTimeEvent) {
		// persist the current session state in the DB

		int sessionId = sessionViewModel.internalSessionId.get().intValue();
		if (sessionRunning && (sessionId != -1)) {
			// session is running
			ContentProviderManager.getInstance(context).updateSession(
                  sessionViewModel.internalSessionId.get().intValue(),
                  sessionViewModel.getEndTime(), false,
                  sessionViewModel,
                  sessionViewModel.getGradientData());

			ContentProviderManager.getInstance(context).saveHrZonesStatistics(
					sessionViewModel.getHrZonesStatistics(), sessionId);

			if (sessionViewModel.storyRunActive.get().booleanValue()) {
				ContentValues cv = new ContentValues();
				// Stores storyRunDuration minus storyRunPlaybackProgress, the same difference
				// sessionStarted uses as its seek position.
				cv.put(
						"last_progress",
						Long.valueOf(sessionViewModel.storyRunDuration.get().longValue()
								- sessionViewModel.storyRunPlaybackProgress.get().longValue()));
				context.getContentResolver().update(
						StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY,
						cv,
						"story_run_id = ? AND language = ?",
						new String[] {
								String.valueOf(sessionViewModel.storyRunId),
								sessionViewModel.storyRunLanguage.get() });
			}

			ContentProviderManager.getInstance(context).flushPendingData();
		}
	}

	/**
	 * Handles altitude as the live branch of onSensorValueReceived does: elevation first, then the
	 * distance from the GPS location with the same sensor timestamp.
	 */
	private void onAltitudeReceived(AltitudeData altitudeData) {
		setElevation(altitudeData);
		Object dataObj[] = pendingAltitudeDistances.remove(altitudeData.getSensorTimestamp());

		if (dataObj != null && dataObj[0] != null) {
			altitudeData.setDistance((Float) dataObj[0]);
		}
	}

	/**
	 * The photo is saved asynchronously while the count in the view model is incremented at once.
	 */
	public void onAddGeoTaggedPhoto(AddGeoTaggedPhotoEvent event) {
		ContentProviderManager.getInstance(context).addGeoTaggedPhotoAsync(event.getPhoto());
		sessionViewModel.setNumOfGeoTaggedPhotos(sessionViewModel.getNumOfGeoTaggedPhotos() + 1);
	}

	/**
	 * Speed is updated from every GPS location, even when not running. While running, distance
	 * grows by the straight-line distance to the previous valid location, the location is stored
	 * with elevation totals, and split and time-split calculators are fed. The location then
	 * becomes the new reference.
	 */
	private void onLocationReceived(LocationData locationData) {
		if (locationData.getLocation() == null) {
			return;
		}

        Location location = locationData.getLocation();

        if (location != null) {
            this.gpsAccuracy = location.getAccuracy();
        }

        this.dataSourceManager.addSpeed(Sensor.SourceType.SPEED_GPS, locationData.getSensorTimestamp(), locationData.getTimestamp(), locationData.getSpeed());

        SpeedData speedData = this.dataSourceManager.getSpeedData();
        speedData.setDuration(locationData.getDuration());

        sessionViewModel.updateSpeed(speedData.getSpeed());

        if (sessionRunning) {
            double altitudeChange = 0;

            // After a recovery with a gap in GPS, this location only becomes the reference point
            // and adds no distance.
            if (skipNextLocationDistance) {
                // skip the distance of the first location after a recovered session
                skipNextLocationDistance = false;
            } else {
                // active state
                float locationDistanceDiff = 0;

                // The first location after start or after a segment cleared lastValidLocation has
                // no predecessor, so it adds no distance and no altitude change.
                if (sessionViewModel.lastValidLocation != null) {
                    // get the distance of the two location
                    altitudeChange = location.getAltitude() - this.sessionViewModel.lastValidLocation.getLocation().getAltitude();
                    locationDistanceDiff = ComputationUtil.distanceBetween(locationData.getLocation(),
                            sessionViewModel.lastValidLocation.getLocation());
                }

                if (locationDistanceDiff > 0) {
                    // update distance

                    this.dataSourceManager.addDistance(Sensor.SourceType.SPEED_GPS, locationDistanceDiff);

                    // Adds the difference of whole units; for example 1499.6 to 1500.3 adds 1500 -
                    // 1499 = 1.
                    distanceSinceSplit += (int) this.dataSourceManager.getDistance() - (int) totalDistance;
                    totalDistance = this.dataSourceManager.getDistance();
                    sessionViewModel.updateDistance(totalDistance);
                }
            }

            // add location to content provider and data containers
            locationData.setDistance(totalDistance);

            sessionViewModel.getGraphViewModel().speedTrace.add(speedData);

            // Loss is kept as a positive total: a drop of 3 subtracts -3 and adds 3 to
            // gpsElevationLoss.
            if (altitudeChange > 0) {
                sessionViewModel.gpsElevationGain = sessionViewModel.gpsElevationGain + altitudeChange;
            } else {
                sessionViewModel.gpsElevationLoss = sessionViewModel.gpsElevationLoss - altitudeChange;
            }

            // add location
            SessionGpsData sessionGpsData = new SessionGpsData(location, locationData.getDuration(),
                    (int) totalDistance, locationData.getTimestamp(), (int) sessionViewModel.gpsElevationGain,
                    (int) sessionViewModel.gpsElevationLoss, sessionViewModel.internalSessionId.get().intValue());

            sessionViewModel.gpsTrace.add(new GpsCoordinate(sessionGpsData.getLongitude(), sessionGpsData
                    .getLatitude(), sessionGpsData.getAltitude()));
            ContentProviderManager.getInstance(context).addLocation(sessionGpsData);
            // GPS speed is persisted only when the data source is 2, which onSensorDisconnected
            // selects.
            if (this.dataSourceManager.getDataSource() == 2) {
                addSpeedToContentProvider(speedData);
            }

            // Calculator failures are caught so recording continues; each kind is reported once
            // and then only logged.
            try {
                GradientCalculator.applyGradients(splitCalculator.addGpsData(sessionGpsData, 0, false),
                        sessionViewModel.getGradientData());
            } catch (Exception ex) {
                Log.debug(TAG, "Exception in tracking", ex);

                if (!splitErrorReported) {
                    CompuwareUtils.reportError("SessionManager.Distance.Error.SplitCalculator", ex);
                    splitErrorReported = true;
                }
            }

            // update the time splits
            try {
                timeSplitCalculator.addLocation(new DistanceTime((int) sessionGpsData.getDistance(), sessionGpsData
                        .getRunTime()));
            } catch (Exception ex) {
                Log.debug(TAG, "Exception in tracking", ex);

                if (!timeErrorReported) {
                    CompuwareUtils.reportError("SessionManager.Distance.Error.TimeCalculator", ex);
                    timeErrorReported = true;
                }
            }

            // Runs after totalDistance and distanceSinceSplit are updated, so a passed split uses
            // this location's distance.
            fireDistanceEvent();

            // finally set as last valid location
            sessionViewModel.lastValidLocation = locationData;
            sessionViewModel.lastLocationForGeoTag = location;

            // Wall-clock time used for stop detection in onSessionTimeChanged.
            lastLocationTime = System.currentTimeMillis();
        }
	}

	/**
	 * Maps GPS quality to an icon state: excellent or good gives 2, moderate or poor 1, and any
	 * other quality 0 with the lost flag set. Other sensor categories are ignored.
	 */
	public void onSensorStatusChanged(SensorStatusEvent event) {
		switch (event.getCategory()) {
			case LOCATION:
				Sensor.SensorQuality.SourceQuality quality = event.getQuality();
				int gpsState = 1;
				boolean lostGps = false;

				switch (quality) {
					case EXCELLENT:
					case GOOD:
						gpsState = 2;
						break;
					case MODERATE:
					case POOR:
						break;
					default: {
						gpsState = 0;
						lostGps = true;
						break;
					}
				}

				sessionViewModel.updateGpsIcon(gpsState, lostGps);
				DradatroViewModel.getInstance().getRemoteControlViewModel().requestRefreshScreen();
				break;
			default:
				break;
		}
	}

	/**
	 * While running, gain and loss are stamped onto the sample before it is stored, and the sample
	 * joins the altitude trace before the gradient is computed from that trace. Otherwise only the
	 * current altitude is shown. The dashboard is refreshed in both cases.
	 */
	private void setElevation(AltitudeData altitude) {
		if (altitude == null) {
			return;
		}

		// add to graph data
		if (sessionRunning) {
			elevationCalculator.addElevation(altitude);
			altitude.setElevationGain(elevationCalculator.getElevationGain());
			altitude.setElevationLoss(elevationCalculator.getElevationLoss());

			sessionViewModel.getGraphViewModel().altitudeTrace.add(altitude);

			ContentProviderManager.getInstance(context).addAltitudeData(altitude);

			sessionViewModel.updateElevation(altitude.getAltitude(),
					elevationCalculator.getElevationGain(), elevationCalculator.getElevationLoss(),
					(int) gradientCalculator.getCurrentGradient());

			splitCalculator.addAltitudeSample(altitude);

			gradientCalculator.addAltitude(sessionViewModel.graphViewModel.altitudeTrace,
					altitude, sessionViewModel.speed.get().floatValue(), sessionViewModel.duration.get().intValue());
		} else {
			sessionViewModel.updateElevation(altitude.getAltitude(), null, null, 0);
		}

		updateDashboard();
	}

	/**
	 * The time-split calculator's data is overwritten with current duration, calories, heart rate
	 * and distance before it is fired asynchronously.
	 */
	public void onUpdateCalculationTime(SessionTimeEvent event) {
		if (sessionRunning && (event != null)) {
			sessionViewModel.updatePaceCaloriesSpeed();

			SessionData sessionData = timeSplitCalculator.getSessionData();
			sessionData.setDuration((int) event.getSessionTime());
			sessionData.setCalories(sessionViewModel.calories.get().intValue());
			sessionData.setHeartRate(sessionViewModel.heartRate.get().intValue());
			sessionData.setDistance(sessionViewModel.distance.get().intValue());
			// fire event
			EventManager.getInstance().fireAsync(new SessionDataEvent(sessionData));
		}
	}

	/**
	 * Publishes split data for voice feedback. It looks up a split item near timeSplitDistance in
	 * a table built with a tolerance of 2 units. If the item covers more than longSplitDistance
	 * its duration is used, otherwise the duration is doubled. Example, metric: a 500 item is not
	 * above 500, so 150,000 ms becomes 300,000 and pace 5.0 minutes. With no item, publishDistance
	 * and the view model duration are sent.
	 */
	protected final void publishSplitData(int publishDistance) {
		if (sessionRunning) {
			SessionData sessionData = new SessionData();
			sessionData.setDistance(publishDistance);
			sessionData.setCalories(sessionViewModel.calories.get().intValue());
			sessionData.setHeartRate(sessionViewModel.heartRate.get().intValue());
			sessionData.setDuration(sessionViewModel.duration.get().intValue());

			float deviation = 2f;
			List<SplitItem> table = SplitCalculator.getSplitItems(timeSplitDistance - deviation);
			SplitItem splitItem = SplitCalculator.findSplitItem(timeSplitDistance, table, null);

			if (splitItem != null) {
				float timeValue = splitItem.getDistance() > longSplitDistance ? splitItem
						.getDuration() : 2 * splitItem.getDuration();
				sessionData.setSpeed(splitItem.speed.get().floatValue());
				sessionData.setPace(timeValue / (1000f * 60));
				sessionData.setDistance(splitItem.overallDistance.get().intValue());
				sessionData.setDuration(splitItem.overallDuration.get().intValue());
			}

			EventManager.getInstance().fireAsync(new SessionDataEvent(sessionData));
		}
	}

	/**
	 * combinedTemperature is unboxed for storage, so it must not be null.
	 */
	protected final void updateWeatherData(Calendar sunrise, Calendar sunset, Float combinedTemperature,
			int condition, boolean night, float relativeHumidity, float windSpeed,
			CommonConstants.Direction convertedWindDirection) {
		sessionViewModel.updateWeather(sunrise, sunset, combinedTemperature, condition, night, relativeHumidity, windSpeed,
				convertedWindDirection);

		ContentProviderManager.getInstance(context).updateSessionWeather(
				DradatroViewModel.getInstance().getCurrentSessionViewModel().internalSessionId.get().intValue(), condition,
				combinedTemperature.floatValue());
	}

	/**
	 * Rebuilds state after a restart from stored samples. It creates the split calculators,
	 * restores the last location, replays heart-rate and bike samples through the same weighting
	 * code, and restores gradient data and elevation totals.
	 */
	public void onRecoverSession(SessionRecoveryEvent sessionRecoveryEvent) {
		updateSplitCalculators();

		SessionGpsData lastEntry = DradatroUtils.getLast(sessionRecoveryEvent.getGpsData());

		if (lastEntry != null) {
			sessionViewModel.lastLocationForGeoTag = DradatroUtils.toLocation(lastEntry);

			sessionViewModel.lastValidLocation = new LocationData(lastEntry, Sensor.SourceType.LOCATION_GPS);
		}

		// Unlike the live path, every replayed sample, including zero rates, becomes
		// lastValidHeartRate.
		for (HeartRateDataNew newRate : sessionRecoveryEvent.getHeartRateData()) {
			processHeartRateSample(newRate);
			sessionViewModel.lastValidHeartRate = newRate;
		}

		// calculate latest avg heart rate
		sessionViewModel.maxHeartRate = maxHeartRate;
		// With no weighted time, 0.0 / 0.0 is NaN and the int cast yields 0; the cadence average
		// below behaves the same way.
		sessionViewModel.avgHeartRate = (int) (heartRateWeightedSum / heartRateTotalTime);
		
		if (sessionViewModel.lastValidHeartRate != null) {
			lastHeartRateTime = sessionViewModel.lastValidHeartRate.getTime();
		}

		for (BikeDataNew newData : sessionRecoveryEvent.getBikeData()) {
			processBikeData(newData);
			sessionViewModel.lastValidBikeData = newData;
		}

		sessionViewModel.maxCadence.set(maxCadence);
		sessionViewModel.avgCadence.set((int) (cadenceWeightedSum / cadenceTotalTime));
		sessionViewModel.crankRevolutions.set(crankRevolutions);
		sessionViewModel.wheelCircumference.set(wheelCircumference);
		
		if (sessionViewModel.lastValidBikeData != null) {
			lastCadenceTime = sessionViewModel.lastValidBikeData.getSampleTime();
		}

		// Discontinuous GPS means the first new location must not count distance from the last
		// stored location across the gap.
		skipNextLocationDistance = !sessionRecoveryEvent.isGpsContinuous();

		// calculate gradient splits
		sessionViewModel.setGradientData(splitCalculator.calculateGradientData(sessionRecoveryEvent.getGpsData(),
				sessionRecoveryEvent.getAltitudeData()));

		// calculate elevation gain
		AltitudeData altitudeData = DradatroUtils.getLast(sessionRecoveryEvent.getAltitudeData());
		// Elevation totals continue from the gain and loss stored on the last recovered altitude
		// sample.
		if (altitudeData != null) {
		elevationCalculator.setElevationGainAndLoss(altitudeData.getElevationGain(), altitudeData.getElevationLoss());

		sessionViewModel.elevationGain.set(altitudeData.getElevationGain());
		sessionViewModel.elevationLoss.set(altitudeData.getElevationLoss());
		}
	}

	public void onWeatherDataReceived(WeatherEvent weatherEvent) {
		currentTemperature = weatherEvent.getWeatherData().getDegreeCelsius();
	}

	/**
	 * Turns auto-pause data into a pause or resume event, so auto-pause takes the same event path
	 * as other pause and resume requests.
	 */
	protected void onAutoPauseEventReceived(AutoPauseData autoPauseData) {
		if (autoPauseData.isAutoPause()) {
			PauseSessionEvent pauseSessionEvent = new PauseSessionEvent(false);
			EventManager.getInstance().fire(pauseSessionEvent);
		} else {
			ResumeSessionEvent resumeSessionEvent = new ResumeSessionEvent(false);
			EventManager.getInstance().fire(resumeSessionEvent);
		}
	}

	/**
	 * Marks that music was requested, so later pause, resume and stop send their control intents,
	 * then starts the playlist with action 5 and repeat-all.
	 */
	public final void startMusicPlaylist(long playlistId) {
		musicPlaybackRequested = true;

		Intent i = createMusicIntent(5);
		i.putExtra("playlist.id", playlistId);
		i.putExtra("repeat.mode", MusicControlConstants.RepeatMode.all.ordinal());
		context.startService(i);
	}

	/**
	 * Builds a music-control intent with the given action code; the codes used here are 5, 12, 13
	 * and 14, always with load_last_played false.
	 */
	private static Intent createMusicIntent(int action) {
		Intent intent = new Intent("com.dradatro.musicplayer.control");
		intent.putExtra("action", action);
		intent.putExtra("load_last_played", false);

		return intent;
	}

	/**
	 * Any disconnect event, whatever the sensor, switches speed to GPS. If the last stored cadence
	 * was positive, a zero-cadence copy of the last bike sample is first written to the graph and
	 * database, so the cadence trace drops to 0 instead of stopping at the last value.
	 */
	public void onSensorDisconnected(SensorDisconnectedEvent event) {
		Log.info(TAG, "onSensorDisconnected");

        if (this.sessionViewModel.lastValidBikeData != null
                && lastCadence > 0) {
            this.sessionViewModel.updateCadence(0, maxCadence,
                    getAverageCadence(), crankRevolutions);

            BikeDataNew newBikeData = sessionViewModel.lastValidBikeData
                    .copy();

            newBikeData.setCadence(0);
            newBikeData.setDistance(this.dataSourceManager.getDistance());

            this.sessionViewModel.getGraphViewModel().bikeTrace
                    .add(newBikeData);

            ContentProviderManager.getInstance(context)
                    .addBikeData(newBikeData);

            this.lastCadence = newBikeData.getCadence();
        }

        // Now that the sensor has been disconnected, use GPS for speed data
        this.dataSourceManager.setDataSource(2);
    }

    /**
     * Speed is persisted only when a preferred speed and cadence device address is set, meaning a
     * non-empty value.
     */
    private void addSpeedToContentProvider(SpeedData speedData) {
        if (!this.settingsViewModel.getSpeedCadenceConnectivitySettings().preferredDeviceAddress
                .get().equals("")) {
            ContentProviderManager.getInstance(context).addSpeedData(speedData);
		}
	}

	/**
	 * When distanceSinceSplit passes longSplitDistance, it is reset to the float remainder of
	 * total distance. Example, metric: 512 after reaching 1012 passes 500, resets to 1012 % 500 =
	 * 12, fires a distance event and publishes split data for 1012. Failures are reported once and
	 * then only logged.
	 */
	private void fireDistanceEvent() {
		try {
			if (distanceSinceSplit > longSplitDistance) {
				int distance = (int) totalDistance;
				distanceSinceSplit = (int) (distance % longSplitDistance);
				sessionViewModel.updatePaceCaloriesSpeed();
				EventManager.getInstance().fireAsync(new SessionDistanceEvent(distance));
				publishSplitData(distance);
			}
		} catch (Exception ex) {
			Log.debug(TAG, "Exception in tracking", ex);

			if (!distanceErrorReported) {
				CompuwareUtils.reportError("SessionManager.Distance.Error.DistanceEvent", ex);
				distanceErrorReported = true;
			}
		}
	}
}
