/*
 * Listens for broadcasts and acts only when Pebble is allowed, the app is running and the action
 * is the Pebble-connected broadcast. In that case it hands the shared RemoteControlViewModel to
 * the PebbleControl singleton. That singleton then registers itself with the view model, installs
 * its data receiver and starts the sports app on the watch. Every other broadcast that gets past
 * the permission check is logged and ignored.
 */
package com.dradatro.android.remoteControl.smartwatch.pebble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class PebbleConnectionReceiver extends BroadcastReceiver
{
	private PebbleControl pebbleControl;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The permission check runs first, so a broadcast while Pebble is disallowed returns
		// before anything is logged or the action is read.
		if(!isPebbleAllowed())
		{
			return;
		}

		Context appContext = context.getApplicationContext();

		LogFacade.error(PebbleConnectionReceiver.class.getSimpleName(), "OnReceive: " + intent.getAction());

		// Both conditions must hold; a connect broadcast while the app is not running is dropped
		// by this receiver.
		if (ApplicationStatus.getInstance().isAppRunning(appContext) && intent.getAction().equals("com.getpebble.action.PEBBLE_CONNECTED"))
		{
			// Pebble has connected, so set up the control and start the app on the Pebble.
			RemoteControlViewModel remoteControlVM = DradatroViewModel.getInstance().getRemoteControlViewModel();
			// getInstance returns the existing PebbleControl when there is one, so repeated
			// connect broadcasts reuse it and call onConnectionEstablished on it again.
			pebbleControl = PebbleControl.getInstance(appContext);
			pebbleControl.onConnectionEstablished(remoteControlVM);
		}
	}

	/**
	 * @return true if the smartwatch feature is available and unlocked and Pebble is enabled in the settings
	 */
	private boolean isPebbleAllowed()
	{
		DradatroConfiguration conf = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
		// Support needs both flags, e.g. available but locked gives false whatever the Pebble
		// setting says.
		boolean isPebbleSupported = conf.isSmartwatchFeatureAvailable() && conf.isSmartwatchFeatureUnlocked();
		boolean isPebbleEnabled = DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().pebbleEnabled.get();
		return isPebbleSupported && isPebbleEnabled;
	}
}
