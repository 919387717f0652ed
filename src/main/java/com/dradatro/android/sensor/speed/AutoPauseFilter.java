package com.dradatro.android.sensor.speed;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.data.AutoPauseData;
import com.dradatro.android.sensor.Filter;
import com.dradatro.android.util.DradatroUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is used for filtering speed data to detect changes of the
 * autopause state.
 * 
 *
 */
public class AutoPauseFilter implements Filter<AutoPauseData> {

	private int guardIntervalAutopause = 4000;
	
	private float autopauseSpeedLevelKmh = 2;
	
	private int startIntervalInvalidAutoPauseInMillis = 10000; 
	
	public static final String TAG = "autopause";
	
	private int historyMinSize = 2;
	private int maxTimeDifference = 3000;
	
	private Boolean lastValidAutoPauseState = null;
	
	private AutoPauseData firstSpeedData = null;
	
	public AutoPauseFilter(){
		
	}

	/**
	 * Constructor sets parameters for the filter to work correctly.
	 * @param guardIntervalMs guard interval for autopause guard
	 * @param aPSpeedLevel speed level below that the filter triggers the autopause state 
	 * @param invalidIntervalMs autopause not allowed in this amount of time
	 */
	public AutoPauseFilter(int guardIntervalMs, float aPSpeedLevel, int invalidIntervalMs){
		this();
		this.guardIntervalAutopause = guardIntervalMs;
		this.autopauseSpeedLevelKmh = aPSpeedLevel;
		this.startIntervalInvalidAutoPauseInMillis = invalidIntervalMs;
	}
	
	/**
	 * Set guard interval in Millis
	 * @param guardInterval guard interval in ms
	 */
	public void setGuardIntervalAutopause(int guardInterval) {
		this.guardIntervalAutopause = guardInterval;
	}

	/**
	 * if speed is less than this value, it counts as sign for an autopause 
	 * @param speedLevel speed level in kilometers per hour
	 */
	public void setAutopauseSpeedLevelKmh(float speedLevel) {
		this.autopauseSpeedLevelKmh = speedLevel;
	}

	/**
	 * until this time has elapsed no autoPause is allowed
	 * @param timeInMillis time in milliseconds
	 */
	public void setStartIntervalInvalidAutoPauseInSeconds(int timeInMillis) {
		this.startIntervalInvalidAutoPauseInMillis = timeInMillis;
	}

	public void setHistoryMinSize(int historyMinSize) {
		this.historyMinSize = historyMinSize;
	}
	
	/**
	 * The first sample, and every sample within startIntervalInvalidAutoPauseInMillis of it, is
	 * returned unchanged. Example: a first sample at 1000 ms with 20000 ms leaves flags untouched
	 * up to 20999 ms.
	 */
	@Override
	public AutoPauseData applyFilter(AutoPauseData currentSpeedData) {
		if (currentSpeedData == null){
			return null;
		}

		LogFacade.debug(TAG, "AutoPauseFilter::currentSpeedData:" + currentSpeedData);
				
		if (firstSpeedData == null){
			firstSpeedData = currentSpeedData;
			return currentSpeedData;
		} else {
			if (firstSpeedData.getSensorTimestamp() + startIntervalInvalidAutoPauseInMillis > currentSpeedData.getSensorTimestamp()){
				LogFacade.info(TAG, "AutoPauseFilter::not enough time for autopause!");
				return currentSpeedData;
			}
		}
		
		// processedData keeps the raw speed-based state and goes into the history;
		// currentSpeedData, which is returned, gets the state after the guard.
		AutoPauseData processedData = currentSpeedData.clone();
		
		// handle empty history case
		if (speedHistory.isEmpty()){
			LogFacade.info(TAG, "AutoPauseFilter::speedHistory is empty");
			
			if (lastValidAutoPauseState != null){
				processedData.setAutoPause(lastValidAutoPauseState);
			}
		
			speedHistory.add(processedData);
			
			return processedData;
		}
		
		// clear old elements from list
		removeOldElementsFromList(speedHistory, processedData.getSensorTimestamp(), (guardIntervalAutopause + 500));
		
		LogFacade.verbose(TAG, "AutoPauseFilter::elements in history: " + speedHistory.size());
					
		AutoPauseData lastEntry = DradatroUtils.getLastElement(speedHistory);	
		
		// after a gap in the samples the history may be empty: then the last state is kept below
		long timeDifference = lastEntry != null ? lastEntry.getSensorTimestamp() + maxTimeDifference : 0;
		
		// Needs historyMinSize entries and a newest entry at most maxTimeDifference (3000 ms)
		// older than the current sample; otherwise the last accepted state is kept.
		if (!(speedHistory.size() < historyMinSize) && (timeDifference) >= currentSpeedData.getSensorTimestamp()){
			
			// autopause state of the current speed
			boolean isAutoPause = isAutoPauseSpeed(currentSpeedData.getSpeed());
			
			processedData.setAutoPause(isAutoPause);
			
			// The first decided state is taken without the guard.
			if (lastValidAutoPauseState == null){
				lastValidAutoPauseState = isAutoPause;
			} 
			
			if (isAutoPause != lastValidAutoPauseState){
				
				// find first element that is in contrast to current value
				AutoPauseData element; 
				long oldestValidSensorTimeStamp = currentSpeedData.getSensorTimestamp(); 
				
				// Walks back over the unbroken run of entries with the new raw state.
				// oldestValidSensorTimeStamp ends at the run's earliest timestamp, or at the
				// current timestamp if the newest entry differs.
				for (int i = speedHistory.size() - 1; i >= 0; --i){
					element = speedHistory.get(i);
					
					if (element.isAutoPause() != isAutoPause){
						break;
					}
					
					oldestValidSensorTimeStamp = element.getSensorTimestamp();					
				}				
				
				// check if we are able to accept another autopause
				if (currentSpeedData.getSensorTimestamp() >= oldestValidSensorTimeStamp + guardIntervalAutopause){
					LogFacade.warn(TAG, "AutoPauseFilter::autopause change detected: " + isAutoPause);
					currentSpeedData.setAutoPause(isAutoPause);
					lastValidAutoPauseState = isAutoPause;
				} else {
					LogFacade.debug(TAG, "AutoPauseFilter::guard refuses autoPauseChange: currentSensorTimeStamp: "
							+ currentSpeedData.getSensorTimestamp() + ", oldestValidTimeStamp: " + oldestValidSensorTimeStamp + ", difference: " + (currentSpeedData.getSensorTimestamp() - (oldestValidSensorTimeStamp + guardIntervalAutopause)));
					
					currentSpeedData.setAutoPause(lastValidAutoPauseState);
				}
				
			} else {
				currentSpeedData.setAutoPause(isAutoPause);
			}
		
			speedHistory.add(processedData);			
		} else {
			LogFacade.info(TAG, "AutoPauseFilter::speedHistory too less values || timeDifference");
			
			if (lastValidAutoPauseState != null){
				processedData.setAutoPause(lastValidAutoPauseState);
			}
			
			speedHistory.add(processedData);
			currentSpeedData = processedData;
		}
		
		return currentSpeedData;
	}
	
	private void removeOldElementsFromList(List<AutoPauseData> list, long currentSensorTimeStamp, long intervalInMillis){
		
		if (list == null || list.isEmpty()){
			return;
		}
		
		long timeStamp = currentSensorTimeStamp - intervalInMillis;
		
		// Entries are in timestamp order, so removal stops at the first recent enough one.
		while (!list.isEmpty() && list.get(0).getSensorTimestamp() < timeStamp){
			list.remove(0);
		}				
	}

	@Override
	public void resetFilter(boolean b, boolean g) {
		
		// Resets only when both flags are false.
		if (!g && ! b){
			LogFacade.warn(TAG, "resetFilter");
			resetFilter();
		}
	}
	
	public void resetFilter(){
		this.speedHistory.clear();
		
		lastValidAutoPauseState = null;
		
		firstSpeedData = null;
	}
	
	private boolean isAutoPauseSpeed(float speed){
		// A speed exactly at the level counts as moving.
		return speed < autopauseSpeedLevelKmh;
	}
	
	private List<AutoPauseData> speedHistory = new LinkedList<AutoPauseData>();
	
	@Override
	public void configureFilter(int constraint) {
		// just reset
		this.speedHistory.clear();
		
		lastValidAutoPauseState = null;
		
		firstSpeedData = null;
	}
	
}
