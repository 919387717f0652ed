/*
 * Turns speed samples from the auto-pause source into auto-pause start and end events for a
 * running session. Each sample is cloned, run through the AutoPauseFilter added in the
 * constructor, and its filtered pause flag is compared with the state held in isAutoPause. Only a
 * change of that flag fires a new ProcessedSensorEvent asynchronously. The session callbacks keep
 * the shared flags in step: a start clears them and checks the sport type, a manual pause blocks
 * all processing, and a manual resume clears both flags and resets the filter.
 */
package com.dradatro.android.sensor.speed;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.events.sensor.AutoPauseEvent;
import com.dradatro.android.events.sensor.ProcessedSensorEvent;
import com.dradatro.android.events.system.SessionPausedEvent;
import com.dradatro.android.events.system.SessionResumedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.sensor.SensorController;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * needs to listen to ProcessedSensorEvent.class 
 * 
 *
 */
public class AutoPauseController extends SensorController<AutoPauseEvent, ProcessedSensorEvent, AutoPauseData> {
	
	/**
	 * Last announced auto-pause state; an event is fired only when the filtered flag differs from
	 * it.
	 */
	private boolean isAutoPause;
	private boolean isSportTypeValidForAutoPause = true;
	private boolean isManualPause;
	/**
	 * As the AutoPauseFilter constructor maps them: a 4000 ms guard interval, pause below 2 km/h,
	 * and no pause within 20000 ms of the filter's first sample.
	 */
	AutoPauseFilter filter = new AutoPauseFilter(4000, 2, 20000);
	
	public AutoPauseController() {
		super(Sensor.SourceCategory.SPECIAL, ProcessedSensorEvent.class);
		
		addFilter(filter);
		
		currentSource = Sensor.SourceType.AUTOPAUSE;
		this.isAutoPause = false;
		this.isManualPause = false;
	}

	@Override
	protected long onSensorValueReceivedInternally(AutoPauseEvent event,
			Sensor.SourceType sourceType, Sensor.SourceCategory sourceCategory) {

		// Samples are dropped while no session is active or while the user has paused by hand, so
		// auto-pause never acts during a manual pause.
		if ((!isSessionRunning && !isSessionPaused) || isManualPause){
			return -1;
		}

		// The clone keeps the filter's changes to the pause flag out of the event's own data.
		AutoPauseData autoPauseData = event.getSensorData().clone();

		switch (sourceType) {
		case AUTOPAUSE:
			LogFacade.verbose("autopause", "AutoPauseController::onSensorvalueReceived, event: " + autoPauseData + ", isAutoPause: " + isAutoPause);
			
			if (isSessionRunning){
	
				if (!isSportTypeValidForAutoPause) {
					LogFacade.verbose("autopause", "AutoPauseController::onSensorvalueReceived, autopause not allowed in this sportType");
					return -1;
				}
	
				// apply filter
				autoPauseData = applyFilter(autoPauseData);
				LogFacade.debug("autopause", "AutoPauseController::onSensorvalueReceived, event filtered: " + autoPauseData);
				
				if (autoPauseData != null) {	
					
					AutoPauseData autoPauseEvent = null;
					
					// For example, a filtered flag of true while isAutoPause is false gives a
					// start event, but true while it is already true gives none, so a run of slow
					// samples fires only once.
					if (autoPauseData.isAutoPause() && !isAutoPause) {
						LogFacade.info("autopause", "AutoPauseController::autopause start detected");
						
						autoPauseEvent = new AutoPauseData(autoPauseData.getTimestamp(), autoPauseData.getSensorTimestamp(), true,autoPauseData.getSpeed());

						isAutoPause = true;
					} else if (!autoPauseData.isAutoPause() && isAutoPause) {
						LogFacade.info("autopause", "AutoPauseController::autopause end detected");
					
						autoPauseEvent = new AutoPauseData(autoPauseData.getTimestamp(), autoPauseData.getSensorTimestamp(), false,autoPauseData.getSpeed());
		
						isAutoPause = false;
					}				
	
					if (autoPauseEvent != null) {					
	
						long systemTime = System.currentTimeMillis();					
						LogFacade.error("autopause", "AutoPauseController::fire event (pause): " + autoPauseEvent.isAutoPause() + ", SystemTime: " + systemTime + " (" + new Date(systemTime).toLocaleString() + ")");
						
						// the received source category is forwarded with the event
						EventManager.getInstance().fireAsync(new ProcessedSensorEvent<AutoPauseData>(Sensor.SourceType.AUTOPAUSE, sourceCategory, autoPauseEvent, 3, true));
					}
					
					// The timestamp is returned even when no event fired; -1 on the other paths
					// means the sample was not used.
					return autoPauseData.getTimestamp();
				}
				
			} else {
				// Reached when the session is paused but not by hand, because a manual pause
				// already returned above; the sample is discarded.
				LogFacade.debug("dradatro", "SpeedFilter:speedIsNull");
				return -1;
			}
			
			// A null filter result ends up here and returns -1.
			break;
		default:
			break;
		}
		return -1;
	}

	@Override
	public List<Sensor.SourceType> getSourceOrder() {
		List<Sensor.SourceType> order = new ArrayList<Sensor.SourceType>();

		order.add(Sensor.SourceType.AUTOPAUSE);

		return order;
	}
	
	@Override
	public void resetSensorController() {
		super.resetSensorController();
	}
	
	@Override
	public void invalidateSensorValue() {
		
	}

	@Override
	public void afterPropertiesSet() {
		
	}
	
	@Override
	public void onSessionStarted(SessionStartedEvent event) {
		super.onSessionStarted(event);

		this.isAutoPause = false;
		this.isManualPause = false;

		DradatroViewModel viewModel = DradatroViewModel.getInstance();
		// The sport type is read once per session start; an unsupported type makes every sample
		// return -1 until the next start.
		this.isSportTypeValidForAutoPause = checkAutoPauseSupport(viewModel.getCurrentSessionViewModel().sportType.get());
	}
	
	@Override
	public void onSessionPaused(SessionPausedEvent event) {
		super.onSessionPaused(event);
		
		LogFacade.info("autopause", "AutoPauseController::onSessionPaused, manual: " + event.isManualPause());

		// Automatic pauses leave isManualPause false, so samples keep arriving and the end of the
		// auto-pause can still be detected.
		if (event.isManualPause()){
			
			isManualPause = true;
		}
	}
	
	@Override
	public void onSessionResumed(SessionResumedEvent event) {
		super.onSessionResumed(event);
		
		LogFacade.info("autopause", "AutoPauseController::onSessionResumed, manual: " + event.isManualPause());
		
		if (event.isManualPause()){	
			
			isManualPause = false;
			isAutoPause = false;
			
			// This clears the filter's history, its last state and its first sample, so the 20000
			// ms start interval applies again.
			filter.resetFilter();			
		}
	}
	
	/**
	 * Only the eight listed sport type codes return true; any other value disables auto-pause.
	 */
	public static boolean checkAutoPauseSupport(int sportType) {
		switch (sportType) {
		case 1:
		case 22:
		case 8:
		case 4:
		case 3:
		case 6:
		case 11:
		case 36:
			return true;
		}

		return false;
	}
}
