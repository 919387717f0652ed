/*
 * Links the workout session lifecycle to a SessionManager and a GoalTracker that is created on
 * first use, through named event handlers. attach builds a first manager and subscribes the
 * remote-control and setup onEvent methods on the greenrobot EventBus, and register subscribes the
 * session, sensor and media handlers through the service and EventManager. A StartSessionEvent
 * swaps in a new manager and adds two filtered time handlers, then announces SessionStartedEvent
 * to the manager and the tracker. Pause and resume commands fire follow-up events, whose handlers
 * forward the new state to both. Remote-control events are turned into the same command events.
 * sessionManager, workoutHandler and sessionStarted are state shared by all handlers.
 */
package com.dradatro.android.service.impl;

import android.content.Context;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.bolt.SessionSetupChangedEvent;
import com.dradatro.android.events.bolt.remoteControl.RCPauseEvent;
import com.dradatro.android.events.bolt.remoteControl.RCResumeEvent;
import com.dradatro.android.events.bolt.remoteControl.RCSaveSessionEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStartEvent;
import com.dradatro.android.events.bolt.remoteControl.RCStopEvent;
import com.dradatro.android.events.filter.ImportantValueFilter;
import com.dradatro.android.events.filter.SessionTimeFilter;
import com.dradatro.android.events.geoTaggedPhoto.AddGeoTaggedPhotoEvent;
import com.dradatro.android.events.sensor.CadenceConnectionEvent;
import com.dradatro.android.events.sensor.HeartRateConnectionEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.ReceiveRemainingSensorValuesEvent;
import com.dradatro.android.events.sensor.RemainingSensorValuesReceivedEvent;
import com.dradatro.android.events.sensor.SensorStatusEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.system.PauseSessionEvent;
import com.dradatro.android.events.system.ResumeSessionEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StartPlaylistEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.events.voiceFeedback.PowerSongEvent;
import com.dradatro.android.goals.GoalTracker;
import com.dradatro.android.goals.SessionSaveTask;
import com.dradatro.android.goals.SessionSensorHandler;
import com.dradatro.android.goals.SessionManager;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.util.logging.GpsDataLogger;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public final class SessionServiceItem implements ServiceItem
{
    /**
     * Replaced on every accepted start and set to null by detach; every handler except
     * onSensorValueReceived uses it without a null check, so events must only arrive between
     * attach and detach.
     */
    private SessionManager sessionManager;
    /**
     * Null until getWorkoutHandler or a matching setup change builds it; attach resets it so each
     * attachment starts without a tracker.
     */
    private GoalTracker workoutHandler;
    private Context context;
    private DradatroService service;
    /**
     * Set when a start is accepted and cleared only in onStopSession, so a second
     * StartSessionEvent before a stop is ignored.
     */
    private boolean sessionStarted = false;

    /**
     * The manager built here lets handlers work before any start; the EventBus registration is
     * what delivers the onEvent methods below, which register does not cover.
     */
    @Override
    public final synchronized void attach(DradatroService service) {
        this.context = service.getApplicationContext();
        this.service = service;
        LogFacade.debug("SessionServiceItem", "SessionServiceItem::onCreate " + toString());
        this.sessionManager = new SessionManager(service);
        this.workoutHandler = null;
        EventBus.getDefault().register(this);
    }

    /**
     * Drops the manager, service and context, and unregisters from the EventBus last, so
     * remote-control events arriving after this call are no longer delivered.
     */
    @Override
    public final synchronized void detach() {
        LogFacade.debug("SessionServiceItem", "SessionServiceItem::onDestroy " + toString());
        SessionManager.logDestruct();
        this.sessionManager = null;
        this.service = null;
        this.context = null;
        DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowShareOnSocialNetworks.get().booleanValue();
        DradatroViewModel.getInstance().getSettingsViewModel().getLiveTrackingSettings().allowCheering.get().booleanValue();
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected.get().booleanValue();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each session event type is bound to a handler by its EventMethod name; only the sensor value
     * subscription carries a filter, so ProcessedSensorEvents reach onSensorValueReceived only
     * when ImportantValueFilter lets them through. Remaining sensor values are subscribed directly
     * on EventManager instead of through the service.
     */
    @Override
    public final synchronized void register(DradatroService service) {
        LogFacade.debug("SessionServiceItem", "SessionServiceItem::registerEvent " + toString());
        service.registerEvent(this, StartSessionEvent.class, EventMethod.START_SESSION.getName(), true);
        service.registerEvent(this, PauseSessionEvent.class, EventMethod.PAUSE_SESSION.getName(), true);
        service.registerEvent(this, SessionPausedEvent.class, EventMethod.SESSION_PAUSED.getName(), true);
        service.registerEvent(this, ResumeSessionEvent.class, EventMethod.RESUME_SESSION.getName(), true);
        service.registerEvent(this, SessionResumedEvent.class, EventMethod.SESSION_RESUMED.getName(), true);
        service.registerEvent(this, StopSessionEvent.class, EventMethod.STOP_SESSION.getName(), true);
        service.registerEvent(this, SessionCompletedEvent.class, EventMethod.SESSION_COMPLETED.getName(), true);
        service.registerEventWithListener(this, ProcessedSensorEvent.class, EventMethod.SENSOR_VALUE_RECEIVED.getName(), true, new ImportantValueFilter(true));
        service.registerEvent(this, SensorStatusEvent.class, EventMethod.SENSOR_STATUS_CHANGED.getName(), true);
        service.registerEvent(this, AddGeoTaggedPhotoEvent.class, EventMethod.ADD_GEOTAGGED_PHOTO.getName(), true);
        service.registerEvent(this, SessionTimeEvent.class, EventMethod.SESSION_TIME_CHANGED.getName(), true);
        service.registerEvent(this, StartPlaylistEvent.class, EventMethod.PLAY_PLAYLIST.getName(), true);
        service.registerEvent(this, PowerSongEvent.class, EventMethod.POWER_SONG.getName(), true);
        service.registerEvent(this, HeartRateConnectionEvent.class, EventMethod.HEART_RATE_CONNECTION_CHANGED.getName(), true);
        service.registerEvent(this, CadenceConnectionEvent.class, EventMethod.CADENCE_CONNECTION_CHANGED.getName(), true);
        EventManager.getInstance().register(this, EventMethod.REMAINING_SENSOR_VALUES_RECEIVED.getName(), RemainingSensorValuesReceivedEvent.class);
    }

    /**
     * Undoes register and should get the same service, otherwise the subscriptions made there stay
     * active.
     */
    @Override
    public final synchronized void unregister(DradatroService service) {
        LogFacade.debug("SessionServiceItem", "SessionServiceItem::registerEvent " + toString());
        service.unregisterEvent(this, StartSessionEvent.class, EventMethod.START_SESSION.getName(), true);
        service.unregisterEvent(this, PauseSessionEvent.class, EventMethod.PAUSE_SESSION.getName(), true);
        service.unregisterEvent(this, SessionPausedEvent.class, EventMethod.SESSION_PAUSED.getName(), true);
        service.unregisterEvent(this, ResumeSessionEvent.class, EventMethod.RESUME_SESSION.getName(), true);
        service.unregisterEvent(this, SessionResumedEvent.class, EventMethod.SESSION_RESUMED.getName(), true);
        service.unregisterEvent(this, StopSessionEvent.class, EventMethod.STOP_SESSION.getName(), true);
        service.unregisterEvent(this, SessionCompletedEvent.class, EventMethod.SESSION_COMPLETED.getName(), true);
        service.unregisterEvent(this, ProcessedSensorEvent.class, EventMethod.SENSOR_VALUE_RECEIVED.getName(), true);
        service.unregisterEvent(this, SensorStatusEvent.class, EventMethod.SENSOR_STATUS_CHANGED.getName(), true);
        service.unregisterEvent(this, AddGeoTaggedPhotoEvent.class, EventMethod.ADD_GEOTAGGED_PHOTO.getName(), true);
        service.unregisterEvent(this, SessionTimeEvent.class, EventMethod.SESSION_TIME_CHANGED.getName(), true);
        service.unregisterEvent(this, StartPlaylistEvent.class, EventMethod.PLAY_PLAYLIST.getName(), true);
        service.unregisterEvent(this, PowerSongEvent.class, EventMethod.POWER_SONG.getName(), true);
        service.unregisterEvent(this, HeartRateConnectionEvent.class, EventMethod.HEART_RATE_CONNECTION_CHANGED.getName(), true);
        service.unregisterEvent(this, CadenceConnectionEvent.class, EventMethod.CADENCE_CONNECTION_CHANGED.getName(), true);
        EventManager.getInstance().unregister(this, RemainingSensorValuesReceivedEvent.class);
    }

    /**
     * Only change codes 4 and 1000 rebuild the tracker; any other code leaves the current tracker
     * and the manager's filter untouched.
     */
    public final void onEvent(SessionSetupChangedEvent sessionSetupChangedEvent) {
        // rebuild the workout handler when the workout setup changes
        if (sessionSetupChangedEvent.getWhatChanged() == 4 || sessionSetupChangedEvent.getWhatChanged() == 1000) {
            this.workoutHandler = GoalTracker.GoalFactory.create(DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutType.get(), DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubType.get(), this.context);
            // The new tracker becomes the manager's data filter so that both keep working on the
            // same workout definition.
            this.sessionManager.setSessionDataFilter(this.workoutHandler);
        }
    }

    /**
     * Builds the tracker from the current workout type and subtype the first time it is needed and
     * reuses it afterwards. The filter is set only on the manager present at creation, which is
     * why onStartSession passes an existing tracker to each new manager.
     */
    private GoalTracker getWorkoutHandler() {
        if (this.workoutHandler == null) {
            this.workoutHandler = GoalTracker.GoalFactory.create(DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutType.get(), DradatroViewModel.getInstance().getCurrentSessionViewModel().workoutSubType.get(), this.context);
            this.sessionManager.setSessionDataFilter(this.workoutHandler);
        }
        return this.workoutHandler;
    }

    /**
     * Starts a session once per stop: a duplicate start while sessionStarted is true does nothing,
     * and the flag is set before any other work.
     */
    public final void onStartSession(StartSessionEvent event) {
        if (!this.sessionStarted) {
            this.sessionStarted = true;
            // An indoor session whose provider is "lifeFitness" gets a SessionSensorHandler; every
            // other start, outdoor or indoor, gets a plain SessionManager. Both are built from the
            // context, while attach builds its manager from the service.
            if (event.isIndoorSession() && "lifeFitness".equals(event.getIndoorSessionProvider())) {
                this.sessionManager = new SessionSensorHandler(this.context);
            } else {
                this.sessionManager = new SessionManager(this.context);
            }
            // A freshly built manager has no filter yet, so an existing tracker is passed on here;
            // if none exists, onSessionStarted creates it and sets the filter then.
            if (this.workoutHandler != null) {
                this.sessionManager.setSessionDataFilter(this.workoutHandler);
            }
            // These two time subscriptions last for one session, with filter values 20000 and
            // 60000, and are removed again in onStopSession. Registering them here again without a
            // stop could deliver duplicate calls.
            this.service.registerEventWithListener(this, SessionTimeEvent.class, "onUpdateTimeElapsed", false, new SessionTimeFilter(20000));
            this.service.registerEventWithListener(this, SessionTimeEvent.class, "onUpdateCalculationTime", false, new SessionTimeFilter(60000));
            LogFacade.info("dradatro", "SessionService::onStartSession");
            this.sessionManager.startSession(event);
            SessionStartedEvent sessionStartedEvent = new SessionStartedEvent(event.isLiveTracking(), event.getSportTypeId(), event.isIndoorSession(), event.getIndoorSessionProvider(), event.isRestoreSession());
            // The started event goes out to other listeners and is also passed on directly,
            // because register does not subscribe this item to SessionStartedEvent.
            EventManager.getInstance().fire(sessionStartedEvent);
            onSessionStarted(sessionStartedEvent);
        }
    }

    /**
     * The manager is notified before the tracker; getWorkoutHandler may build the tracker at this
     * point, using the view model values current at start.
     */
    private void onSessionStarted(final SessionStartedEvent sessionStartedEvent) {
        this.sessionManager.onSessionStarted(sessionStartedEvent);
        getWorkoutHandler().onSessionStarted(sessionStartedEvent);
    }

    /**
     * The session is persisted first, and only then is SessionPausedEvent fired. register routes
     * that event back to onSessionPaused, which passes the same manual flag on to both the manager
     * and the tracker.
     */
    public final void onPauseSession(PauseSessionEvent pauseSessionEvent) {
        LogFacade.info("dradatro", "SessionService::onPauseSession");
        this.sessionManager.persistSession(pauseSessionEvent.isManualPause());
        EventManager.getInstance().fire(new SessionPausedEvent(pauseSessionEvent.isManualPause()));
    }

    /**
     * Manager first, then tracker, each getting the manual flag carried from the pause command.
     */
    public final void onSessionPaused(SessionPausedEvent sessionPausedEvent) {
        LogFacade.info("dradatro", "SessionService::onSessionPaused");
        this.sessionManager.onPauseStateChanged(sessionPausedEvent.isManualPause());
        getWorkoutHandler().onPauseStateChanged(sessionPausedEvent.isManualPause());
    }

    /**
     * Changes the manager's timer, then fires SessionResumedEvent with the same manual flag, which
     * register routes to onSessionResumed.
     */
    public final void onResumeSession(ResumeSessionEvent resumeSessionEvent) {
        LogFacade.info("dradatro", "SessionService::onResumeSession");
        this.sessionManager.pauseTimer();
        EventManager.getInstance().fire(new SessionResumedEvent(resumeSessionEvent.isManualPause()));
    }

    /**
     * Resumes reach both the manager and the tracker as an auto-pause state change carrying the
     * manual flag.
     */
    public final void onSessionResumed(SessionResumedEvent sessionResumedEvent) {
        LogFacade.info("dradatro", "SessionService::onSessionResumed");
        this.sessionManager.onAutoPauseStateChanged(sessionResumedEvent.isManualPause());
        getWorkoutHandler().onAutoPauseStateChanged(sessionResumedEvent.isManualPause());
    }

    /**
     * Removes the per-session time handlers before stopping, so no filtered time updates reach a
     * stopped manager. The flag is cleared last, so a later StartSessionEvent is accepted again.
     * The manager itself stays until onSessionCompleted resets it.
     */
    public final void onStopSession(StopSessionEvent stopSessionEvent) {
        this.service.unregisterEvent(this, SessionTimeEvent.class, "onUpdateTimeElapsed", false);
        this.service.unregisterEvent(this, SessionTimeEvent.class, "onUpdateCalculationTime", false);
        LogFacade.info("dradatro", "SessionService::onStopSession");
        this.sessionManager.onStopSession(stopSessionEvent);
        this.sessionStarted = false;
    }

    /**
     * Prepares for the next session: re-enables starting, resets the manager, informs the tracker
     * and closes the GPS data log.
     */
    public final void onSessionCompleted(final SessionCompletedEvent sessionCompletedEvent) {
        this.sessionManager.enableStartButton();
        this.sessionManager.reset();
        getWorkoutHandler().onSessionCompleted(sessionCompletedEvent);
        GpsDataLogger.getInstance(this.context).close();
        Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Receives every session time event without a filter and forwards it to both; the filtered
     * copies go to onUpdateTimeElapsed and onUpdateCalculationTime.
     */
    public final void onSessionTimeChanged(SessionTimeEvent sessionTimeEvent) {
        this.sessionManager.onSessionTimeChanged(sessionTimeEvent);
        getWorkoutHandler().onSessionTimeChanged(sessionTimeEvent);
    }

    public final void onPlayPlaylist(StartPlaylistEvent startPlaylistEvent) {
        this.sessionManager.startMusicPlaylist(startPlaylistEvent.getPlaylistId());
    }

    public final void onPowerSong(PowerSongEvent powerSongEvent) {
        this.sessionManager.playPowerSong(powerSongEvent.getTrackFile());
    }

    /**
     * Only reached through the 20000 SessionTimeFilter subscription added in onStartSession; only
     * the manager is informed.
     */
    public final void onUpdateTimeElapsed(SessionTimeEvent sessionTimeEvent) {
        this.sessionManager.onUpdateTimeElapsed(sessionTimeEvent);
    }

    public final void onSensorStatusChanged(SensorStatusEvent sensorStatusEvent) {
        this.sessionManager.onSensorStatusChanged(sensorStatusEvent);
    }

    /**
     * The null check drops sensor values that arrive after detach has cleared the manager.
     */
    public final void onSensorValueReceived(ProcessedSensorEvent<?> processedSensorEvent) {
        if (this.sessionManager != null) {
            this.sessionManager.onSensorValueReceived(processedSensorEvent);
        }
    }

    /**
     * Only reached through the 60000 SessionTimeFilter subscription added in onStartSession.
     */
    public final void onUpdateCalculationTime(SessionTimeEvent sessionTimeEvent) {
        this.sessionManager.onUpdateCalculationTime(sessionTimeEvent);
    }

    public final void onAddGeoTaggedPhoto(AddGeoTaggedPhotoEvent addGeoTaggedPhotoEvent) {
        this.sessionManager.onAddGeoTaggedPhoto(addGeoTaggedPhotoEvent);
    }

    /**
     * Unwraps the sensor event and sends it down the same manager path as live values, but without
     * the null check of onSensorValueReceived.
     */
    public final void onRemainingSensorValuesReceived(RemainingSensorValuesReceivedEvent remainingSensorValuesReceivedEvent) {
        this.sessionManager.onSensorValueReceived(remainingSensorValuesReceivedEvent.getProcessedSensorEvent());
    }

    public final void onHeartRateConnectionChanged(HeartRateConnectionEvent heartRateConnectionEvent) {
        this.sessionManager.onHeartRateConnectionChanged(heartRateConnectionEvent);
    }

    public final void onCadenceConnectionChanged(CadenceConnectionEvent cadenceConnectionEvent) {
        this.sessionManager.onCadenceConnectionChanged(cadenceConnectionEvent);
    }

    /**
     * A remote pause counts as manual; the remote-control view model is then switched to the
     * paused screen with stop and resume enabled.
     */
    public final void onEvent(final RCPauseEvent rCPauseEvent) {
        EventManager.getInstance().fire(new PauseSessionEvent(true));
        DradatroViewModel.getInstance().getRemoteControlViewModel().setStopResumeAllowed(true, true);
        DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.MAIN_SESSION_PAUSED);
    }

    /**
     * A remote resume is always treated as manual, like the remote pause.
     */
    public final void onEvent(RCResumeEvent rCResumeEvent) {
        EventManager.getInstance().fire(new ResumeSessionEvent(true));
    }

    public final void onEvent(final RCSaveSessionEvent rCSaveSessionEvent) {
    }

    /**
     * Starts a session from the remote control using the saved settings without prompting the
     * user.
     */
    public final void onEvent(RCStartEvent rCStartEvent) {
        DradatroSettingsViewModel settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel() ;
        // Live tracking needs all three conditions; for example, a logged-in user with tracking
        // enabled but askEverySession set gets false here.
        boolean liveTracking = settingsViewModel.getUserSettings().isUserLoggedIn() && settingsViewModel.getLiveTrackingSettings().liveTrackingEnabled.get().booleanValue() && !settingsViewModel.getLiveTrackingSettings().liveTrackingAskEverySession.get().booleanValue();
        int sportTypeId = DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get().intValue();
        StartSessionEvent startSessionEvent = new StartSessionEvent(liveTracking, sportTypeId);
        // The fired event reaches onStartSession through the subscription made in register, so a
        // start while a session is running is ignored there.
        EventManager.getInstance().fire(startSessionEvent);
    }

    public final void onEvent(RCStopEvent rCStopEvent) {
        LogFacade.debug("SessionServiceItem", "SessionServiceItem::onEvent RCStopEvent");
        CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // Remaining sensor values are requested before the stop is fired, so any values delivered
        // in response still reach the manager.
        EventManager.getInstance().fire(new ReceiveRemainingSensorValuesEvent());
        EventManager.getInstance().fire(new StopSessionEvent(false));
        // The save task gets the view model captured before the stop events and the event's skip
        // flag.
        new SessionSaveTask(this.context, currentSessionViewModel, rCStopEvent.skipAdditionalInfos()).execute(new Void[0]);
    }
}
