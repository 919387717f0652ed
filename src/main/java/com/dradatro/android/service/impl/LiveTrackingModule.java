/*
 * Forwards session lifecycle, sensor, photo and periodic time events to a LiveSessionManager that
 * runs live tracking for the current session. DradatroService first attaches the module, creating
 * the manager, then registers its handlers, which the merged event service calls by listener name.
 * A StartSessionEvent records whether the session is restored, and the following
 * SessionStartedEvent uses that to either rejoin the server session or start a new one. Whether
 * that session uses live tracking is kept in liveTrackingActive, which gates most later handlers.
 * Uploads are throttled by a SessionTimeFilter whose interval comes from a setting in seconds.
 */
package com.dradatro.android.service.impl;

import android.content.Context;

import com.dradatro.android.events.EventMethod;
import com.dradatro.android.events.filter.SessionTimeFilter;
import com.dradatro.android.events.geoTaggedPhoto.AddGeoTaggedPhotoEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.events.system.StartSessionEvent;
import com.dradatro.android.events.system.StopSessionEvent;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.goals.LiveSessionManager;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * Class which receive event messages by an internal message queue.
 */
public final class LiveTrackingModule implements ServiceItem {

	/**
	 * Passed as the filter for SessionTimeEvent, so onUpdateLocation only receives the time events
	 * the filter lets through at the configured interval.
	 */
	private final SessionTimeFilter sessionTimeFilter;
	private Context context;
	private LiveSessionManager liveTracker;
	private boolean liveTrackingActive;
	/**
	 * Written by onStartSession and read by onSessionStarted, so it relies on the
	 * StartSessionEvent arriving before the SessionStartedEvent of the same session.
	 */
	private boolean restoreSession = false;

	{
		// The setting holds seconds, for example 30 becomes 30000 ms. It is read when the module
		// is constructed, which happens while DradatroService is instantiated.
		final int intervalMs = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().liveTrackingUpdateIntervall.get() * 1000;
		this.sessionTimeFilter = new SessionTimeFilter(intervalMs);
	}

	@Override
	public final synchronized void attach(DradatroService service) {
		this.context = service.getApplicationContext();
		// A new manager is built on each attach and dropped by detach; handlers that use it expect
		// to run between the two.
		this.liveTracker = new LiveSessionManager(service);
	}

	@Override
	public final synchronized void detach() {
		this.liveTracker = null;
		this.context = null;
	}

	@Override
	public final synchronized void register(DradatroService service) {

		service.registerEvent(this, StartSessionEvent.class, EventMethod.START_SESSION.getName(), true);
		service.registerEvent(this, SessionStartedEvent.class, EventMethod.SESSION_STARTED.getName(), true);
		service.registerEvent(this, SessionPausedEvent.class, EventMethod.SESSION_PAUSED.getName(), true);
		service.registerEvent(this, SessionResumedEvent.class, EventMethod.SESSION_RESUMED.getName(), true);
		service.registerEvent(this, StopSessionEvent.class, EventMethod.STOP_SESSION.getName(), true);
		service.registerEvent(this, SessionCompletedEvent.class, EventMethod.SESSION_COMPLETED.getName(), true);
		// Unlike the other registrations, the listener name here is the literal handler method
		// name, and the filter throttles delivery.
		service.registerEventWithListener(this, SessionTimeEvent.class, "onUpdateLocation", true, this.sessionTimeFilter);
		service.registerEvent(this, ProcessedSensorEvent.class, EventMethod.SENSOR_VALUE_RECEIVED.getName(), true);
		service.registerEvent(this, AddGeoTaggedPhotoEvent.class, EventMethod.ADD_GEOTAGGED_PHOTO.getName(), true);
	}

	@Override
	public final synchronized void unregister(DradatroService service) {

		// Names must match those used in register, since the merged service removes listeners by
		// class and name.
		service.unregisterEvent(this, StartSessionEvent.class, EventMethod.START_SESSION.getName(), true);
		service.unregisterEvent(this, SessionStartedEvent.class, EventMethod.SESSION_STARTED.getName(), true);
		service.unregisterEvent(this, SessionPausedEvent.class, EventMethod.SESSION_PAUSED.getName(), true);
		service.unregisterEvent(this, SessionResumedEvent.class, EventMethod.SESSION_RESUMED.getName(), true);
		service.unregisterEvent(this, StopSessionEvent.class, EventMethod.STOP_SESSION.getName(), true);
		service.unregisterEvent(this, SessionCompletedEvent.class, EventMethod.SESSION_COMPLETED.getName(), true);
		service.unregisterEvent(this, SessionTimeEvent.class, "onUpdateLocation", true);
		service.unregisterEvent(this, ProcessedSensorEvent.class, EventMethod.SENSOR_VALUE_RECEIVED.getName(), true);
		service.unregisterEvent(this, AddGeoTaggedPhotoEvent.class, EventMethod.ADD_GEOTAGGED_PHOTO.getName(), true);
	}

	@SuppressWarnings("unchecked")
	public final void onSessionStarted(SessionStartedEvent event) {
		// Resetting the filter starts the throttling window afresh for each session, whether or
		// not it is live-tracked.
		this.sessionTimeFilter.reset();

		if (event.isLiveTracking()) {
			Logger.debug("LiveTrackingService", "onStartSession");
			this.liveTrackingActive = true;

			// A restored session rejoins the existing server session by its id. A new one is
			// created from the current session's sport type and start time.
			if (this.restoreSession) {
				this.liveTracker.beginSession(DradatroViewModel.getInstance().getCurrentSessionViewModel().getServerSessionId());
			} else {
				this.liveTracker.startSession(context, DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get(), DradatroViewModel.getInstance().getCurrentSessionViewModel().getStartTime());
			}
			DradatroViewModel.getInstance().getCurrentSessionViewModel().updateLiveSessionIcon(true);
		} else {
			// The pause, resume, stop, photo and upload handlers check this flag and do nothing
			// for a session started without live tracking.
			this.liveTrackingActive = false;
		}
	}

	public final void onSessionPaused(SessionPausedEvent event) {
		if (this.liveTrackingActive) {
			Logger.debug("LiveTrackingService", "onPauseSession");
			this.liveTracker.pauseSession();
		}
	}

	public final void onSessionResumed(SessionResumedEvent event) {
		if (this.liveTrackingActive) {
			Logger.debug("LiveTrackingService", "onResumeSession");
			this.liveTracker.resumeSession();
		}
	}

	public final void onStopSession(StopSessionEvent event) {
		if (this.liveTrackingActive) {
			Logger.debug("LiveTrackingService", "onStopSession");
			this.liveTracker.stopSession();
		}
	}

	/**
	 * Clears the live icon that onSessionStarted switched on.
	 */
	public final void onSessionCompleted(SessionCompletedEvent event) {
		if (this.liveTrackingActive) {
			DradatroViewModel.getInstance().getCurrentSessionViewModel().updateLiveSessionIcon(false);
		}
	}

	@SuppressWarnings("unchecked")
	public final void onUpdateLocation(SessionTimeEvent event) {
		Logger.debug("LiveTrackingService", "onUpdateLocation");
		if (this.liveTrackingActive) {
			this.liveTracker.uploadPendingData(this.context);
			// The interval is re-read after each upload, so a changed setting takes effect from
			// the next window; a value of 10 gives 10000 ms.
			final int intervalMs = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().liveTrackingUpdateIntervall.get() * 1000;
			this.sessionTimeFilter.setTimeInterval(intervalMs);
		}
	}

	@SuppressWarnings("unchecked")
	public final void onSensorValueReceived(ProcessedSensorEvent<?> event) {
		// Not gated by liveTrackingActive; every processed sensor value is handed to the manager.
		this.liveTracker.sensorValueReceived(event);
	}

	@SuppressWarnings("unchecked")
	public final void onAddGeoTaggedPhoto(AddGeoTaggedPhotoEvent event) {
		if (this.liveTrackingActive) {
			this.liveTracker.addGeoTaggedPhoto(event);
		}
	}

	@SuppressWarnings("unchecked")
	public final void onStartSession(StartSessionEvent event) {
		this.restoreSession = event.isRestoreSession();
	}

}
