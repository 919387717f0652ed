/*
 * Keeps a WebView's mraid volume in step with the device music stream. startListeningVolumeChanges
 * stores the context and view and registers a settings observer. Each observed change, and each
 * setDeviceVolume call, pushes the current stream level to the page through MraidUtils. The
 * context must be stored before either volume method runs.
 */
package com.zendelia.sdk.media;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.webkit.WebView;

import com.zendelia.sdk.mraid.helper.MraidUtils;

public class MediaVolumeManager {
	private static MediaVolumeManager mediaVolumeManager = null;
	private SettingsContentObserver settingsObserver;
	private Context mCntx;
	private WebView mWebView;
	
	private MediaVolumeManager() {
		
	}
	
	/**
	 * Lazily creates one shared instance, with no synchronization, on the first call.
	 */
	public static MediaVolumeManager getInstance(){
		if(mediaVolumeManager == null)
			mediaVolumeManager = new MediaVolumeManager();
		
		return mediaVolumeManager;
	}
	
	// set device volume to given percentage
	public void setDeviceVolume(float percentage) {
		AudioManager audioManager = (AudioManager) mCntx.getSystemService(Context.AUDIO_SERVICE);			
		// percentage is a 0–1 fraction, and the product is truncated. With a maximum of 15 and
		// 0.5, the level becomes 7; with 0.99 it becomes 14. Flags 0 sets the level without
		// showing system UI.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// set device volume to given percentage
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) (maxVolume * percentage), 0);

		// pass the current value to the mraid object
		sendCurrentVolumeToJS();
	}
		
	// sets the mraid volume to current device volume
	public void sendCurrentVolumeToJS(){
		AudioManager audioManager = (AudioManager) mCntx.getSystemService(Context.AUDIO_SERVICE);
		int currentvolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		MraidUtils.setVolumeAndFireEvent(currentvolume, mWebView);
	}
	
	// start listening device volume changes
	public void startListeningVolumeChanges(Context cntx, WebView webView){
		mCntx = cntx;
		mWebView = webView;
		
		// Re-registering replaces the previous observer, so repeated calls do not stack observers.
		if (settingsObserver != null) {
			mCntx.getApplicationContext().getContentResolver()
			.unregisterContentObserver(settingsObserver);
		}
		// The observer's Handler binds to the calling thread's Looper, and onChange runs there.
		// The watch includes descendant URIs of the music volume setting.
		settingsObserver = new SettingsContentObserver(new Handler());
		mCntx.getApplicationContext().getContentResolver()
		.registerContentObserver(Settings.System.getUriFor("volume_music"), true,
				settingsObserver);

	}

	/**
	 * Each notification re-reads the stream level rather than using any value from the change
	 * itself.
	 */
	public class SettingsContentObserver extends ContentObserver {

		public SettingsContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			sendCurrentVolumeToJS();
		}
	}
}
