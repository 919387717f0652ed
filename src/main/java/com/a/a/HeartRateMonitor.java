/*
 * Wraps a HeartRateHandler for app code: it starts pairing or sampling, acts as the handler's
 * callback and forwards results to a HeartRateListener. A Timer runs HeartRateSampleTask each
 * second; the task reads getHeartRate, keeps the last five readings of 30 or more and passes them
 * to reportHeartRate, which averages and throttles them before calling the listener. Static
 * settings such as loggingEnabled and dataDirectory are shared with the handler, the raw writer
 * and HeartLog. Callback methods run on the handler's threads or the Timer thread, so the listener
 * is called off the caller's thread.
 */
package com.a.a;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class HeartRateMonitor implements HeartRateHandler.HandlerCallback {
	private final Context context;
	private final HeartRateHandler handler;
	private final HeartRateListener listener;
	private boolean listening;

	/**
	 * Minimum time between reports of an unchanged rate; setReportInterval keeps it at 1000 ms or
	 * more.
	 */
	private static int minReportIntervalMs = 1500;
	private int lastHr;
	private long lastReportTime;

	static boolean loggingEnabled = true;
	static String dataDirectory = ".";
	/**
	 * -1 means not paired; stopListening sets 16.
	 */
	private int deviceId = -1;

	private Timer timer;
	private TimerTask sampleTask;

	public HeartRateMonitor(final Context context, final HeartRateListener listener, final short threshold){
		this.context = context;
		this.listener = listener;

		this.handler = new HeartRateHandler(context, threshold);
		this.handler.setCallback(this);
	}

	private void reportHeartRate(final List heartRates){

		int totalHr = 0;
		for (Iterator iterator = heartRates.iterator(); iterator.hasNext();){
			final Integer value = (Integer)iterator.next();
			totalHr += value.intValue();
		}
		// The caller has just added a reading, so the list is never empty here; the mean is
		// integer division.
		final int hr = totalHr / heartRates.size();

		// E.g. at 1500 ms with polls each second, an unchanged 72 is reported at 0 ms, skipped at
		// 1000 and reported at 2000; a new value goes out at once.
		final long flagTime = System.currentTimeMillis();

		// report only a changed value or after the minimum interval
		if ((this.lastHr == hr) && (this.lastReportTime + minReportIntervalMs > flagTime))
			return;
		Log.d("HeartBeat", "heartBeatMonitor::onHrSampleReceived: " + hr + ", " + flagTime);

		this.listener.onHeartBeatReceived(hr, flagTime);
		this.lastHr = hr;
		this.lastReportTime = flagTime;
	}

	public static final boolean isHeadsetConnected(final Context context) {
		return ((AudioManager)context.getSystemService("audio")).isWiredHeadsetOn();
	}
	
	public final boolean startListening(final byte deviceIdUsed){
		if (!this.handler.isHeadsetConnected()){
			HeartLog.logWarn("HeartBeat", "no hardWare connected");
			return false;
		}
		
		Log.i("HeartBeat", "startListening");
		this.timer = new Timer();
		this.sampleTask = new HeartRateSampleTask();        
        
		// Ids 0..15 sample with that pairing, 16 samples unpaired, and any other value (e.g. -1)
		// pairs first, with polling delayed 500 ms.
		if (((deviceIdUsed < 0) || (deviceIdUsed > 15)) && (deviceIdUsed != 16))
		{
			Log.i("HeartBeat", "startListening: no deviceId -> startPairing");
			this.handler.startPairing();
			this.timer.scheduleAtFixedRate(this.sampleTask, 500L, 1000L);
		}
		else
		{
			this.deviceId = deviceIdUsed;
			this.handler.setDeviceId(deviceIdUsed);
			Log.i("HeartBeat", "startListening: deviceId: " + deviceIdUsed + ", start sampling");
			this.handler.start();
			this.timer.scheduleAtFixedRate(this.sampleTask, 0L, 1000L);
		}
		this.listening = true;
		return true;
	}

	public final void stopListening(){
		Log.i("HeartBeat", "stopListening");
        this.handler.stop();
        if (this.sampleTask != null)
        	this.sampleTask.cancel();
        if (this.timer != null)
        	this.timer.cancel();
        this.sampleTask = null;
        this.timer = null;
        this.deviceId = 16;
        this.listening = false;
	}
	
	public final int getDeviceId(){
		return this.deviceId;
	}

	@Override
	public final void onDevicePaired(final byte deviceId) {
		// The unpaired id 16 is stored as -1 and not passed on, so the listener hears only real
		// pairings.
		if (deviceId == 16)
			this.deviceId = -1;
		else{
			this.deviceId = deviceId;
			this.listener.onDevicePaired(deviceId);
		}
	}


	@Override
	public final void onConnectionStatusChanged(final int newStatus) {

        final String msg = "status: " + newStatus;
        if (HeartRateMonitor.loggingEnabled && msg != null) {
            Log.d("HeartBeat", msg);
        }		
		
        // Status 1 stops listening before the listener hears it; other codes are only forwarded.
        switch (newStatus){
        case 1:
			this.stopListening();
        	break;
        default:
        break;
        }
        this.listener.onConnectionStatusChanged(newStatus);
	}

	public final static void setReportInterval(final int heartBeatReportInterval) {
    	HeartRateMonitor.minReportIntervalMs = (heartBeatReportInterval < 1000)?1000:heartBeatReportInterval;
    }
	
	public final void setWindowSize(final int size) {
    	// An out-of-range size sets the window to the default 5.
    	if (!this.handler.setHrWindowSize(size)) {
            this.handler.setHrWindowSize(5);
    	}
	}
	
	public static void setLoggingEnabled(final boolean enabled) {
		HeartRateMonitor.loggingEnabled = enabled;
	}
	
	public final void setDataDirectory(final String dir) {
		HeartRateMonitor.dataDirectory = dir;
		// With logging on, this opens a new raw file under the new directory; call it before
		// starting so queued samples have a file.
		this.handler.saveRawData();
	}
	
	private final class HeartRateSampleTask extends TimerTask{
		private final List<Integer> samples = new LinkedList<Integer>(); 

        private HeartRateSampleTask() {
        }

		public final void run() {
    		final int hr = HeartRateMonitor.this.handler.getHeartRate();
    		
    		// Skips -1 and any average below 30, so nothing is reported until a rate has formed.
    		if (hr < 30)
    			return;
    		
            this.samples.add(hr);
    		
    		final int sampleSize = 5;
            // Keeps at most five readings, dropping the oldest.
            if (this.samples.size() > sampleSize) {
                this.samples.remove(0);
            }
            HeartRateMonitor.this.reportHeartRate(this.samples);
		}
	}
    
    /**
     * Logging wrappers that do nothing while loggingEnabled is false; info and warn also drop null
     * text.
     */
    static final class HeartLog{
    	public static void logError(final String tag, final String text, final Throwable error){
    		if (!HeartRateMonitor.loggingEnabled)
    			return;
    		android.util.Log.e(tag, text, error);
    	}
    	
    	public static void logInfo(final String tag, final String text){
    		if ((!HeartRateMonitor.loggingEnabled) || (text == null))
    			return;
    		android.util.Log.i(tag, text);
    	}
    	
    	public static void logWarn(final String tag, final String text){
    		if ((!HeartRateMonitor.loggingEnabled) || (text == null))
    			return;
    		android.util.Log.w(tag, text);
    	}
    }
}
