package com.dradatro.android.remoteControl.smartwatch.pebble;

import android.content.Context;
import android.location.Location;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.PebbleKit.PebbleDataReceiver;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.remoteControl.smartwatch.beans.VibrationPattern;
import com.dradatro.android.util.SessionValueFormatter;

import java.util.List;

/**
 * Singleton bridge to the Pebble sports app. Only publishData and the connect and teardown calls
 * do any work; the other publish calls do nothing.
 */
public class PebbleControl implements AppcessoryInterface
{
	private static final String TAG = "PebbleControl";

	private AppcessoryCommunicationDelegate smartwatchDelegate;
	private static PebbleControl instance;
	private Context context;
	private PebbleDataReceiver sportsDataHandler = null;

	/**
	 * Keeps the application context, so the singleton does not hold on to an Activity.
	 */
	private PebbleControl(final Context _context)
	{
		context = _context.getApplicationContext();
	}

	/**
	 * The context is used only on the first call. Later calls return the same instance until
	 * destroy() clears it.
	 */
	public static PebbleControl getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PebbleControl(context);
		}
		return instance;
	}

	/**
	 * Check if the pebble is connected to the device.
	 *
	 * @param context Application context.
	 * @return true if a Pebble is connected, false otherwise or if the check fails.
	 */
	public static boolean isPebbleConnected(Context context)
	{
		boolean isPebbleConnected = false;
		try
		{
			isPebbleConnected = PebbleKit.isWatchConnected(context);
		}
		catch (Exception e)
		{
			LogFacade.warn(TAG, "Failed to check if Pebble is connected", e);
		}
		return isPebbleConnected;
	}

	@Override
	public void publishData(RemoteControlSessionData data, ScreenState screenState)
	{
		// Nothing is sent when no watch is connected, or when the connection check throws and so
		// returns false.
		if (isPebbleConnected(context))
		{
			// Falls back to metric units when data is null.
			boolean useMetrics = true;

			// Outside of a session the watch asks the user to look at the phone
			if (screenState == ScreenState.NAVIGATOR_ACTIVITY_NOT_SESSION)
			{
				screenState = ScreenState.PHONE_ATTENTION;
			}

			// If data is null, show PHONE_ATTENTION on Pebble.
			if (data == null)
			{
				// Forcing PHONE_ATTENTION here keeps the switch below from reading null data in
				// the session cases.
				screenState = ScreenState.PHONE_ATTENTION;
			}
			else
			{
				useMetrics = data.isMetric();
			}

			LogFacade.error(TAG, "Screen: " + screenState);

			// Session and history screens send live values. Every other screen, including
			// PHONE_ATTENTION, sends zero duration, distance and pace.
			switch (screenState)
			{
				case HISTORY:
				case MAIN_SESSION_RUNNING:
				case MAIN_SESSION_PAUSED:
				case SAVE_SESSION:
					sendDataToPebble(data.getDuration(), data.getDistance(), data.getPace(), useMetrics);
					break;

				case MAIN:
				default:
					sendDataToPebble(0, 0, 0, useMetrics);
					break;
			}
		}
	}

	private void sendDataToPebble(long duration, float distance, float pace, boolean useMetrics)
	{
		final String durationString = SessionValueFormatter.formatDuration(duration);
		final String distanceString = SessionValueFormatter.formatDistance(distance, useMetrics);
		final String paceString = SessionValueFormatter.formatPace(pace, useMetrics);
		// The integer keys are fixed positions read by the watch sports app. Changing a key or its
		// value type changes what the watch receives.
		final PebbleDictionary data = new PebbleDictionary();
		data.addString(0, durationString);
		data.addString(1, distanceString);
		data.addString(2, paceString);
		data.addUint8(5, (byte) 1);
		// Unit flag is 1 for metric and 0 for imperial.
		data.addUint8(3, useMetrics ? (byte) 1 : (byte) 0);

		PebbleKit.sendDataToPebble(context, Constants.SPORTS_UUID, data);
		LogFacade.error(TAG, "Published Data to Pebble-Watch. " + durationString + " " + distanceString + " " + paceString);
	}

	@Override
	public void publishImage(byte[] imageBlob)
	{
		// Not used for Pebble.
	}

	@Override
	public void publishGpsTrace(Location location)
	{
		// Not used for Pebble.
	}

	@Override
	public void publishText(String text)
	{
		// Not used for Pebble.
	}

	@Override
	public void publishVibration(List<VibrationPattern> patterns, int repetition)
	{
		// Not used for Pebble.
	}

	@Override
	public void publishAlive(long msgID)
	{
		// Not used for Pebble.
	}

	@Override
	public void onConnectionEstablished(AppcessoryCommunicationDelegate _handler)
	{
		// The delegate is stored before the receiver is registered, because the receive handler
		// reads it.
		smartwatchDelegate = _handler;
		smartwatchDelegate.addControl(AppcessoryType.PEBBLE, this);
		registerReceiver();

		// Start the app on the pebble.
		PebbleKit.startAppOnPebble(context, Constants.SPORTS_UUID);
		LogFacade.error(TAG, "OnConnectinEstablished.");
	}

	@Override
	public void disconnect()
	{
		destroy();
		LogFacade.error(TAG, "Disconnect Called.");
	}

	/**
	 * Requires onConnectionEstablished to have run first; otherwise smartwatchDelegate is null.
	 * Clearing instance last makes the next getInstance build a fresh control.
	 */
	private void destroy()
	{
		unregisterReceiver();
		// Stop the app on the pebble.
		PebbleKit.closeAppOnPebble(context, Constants.SPORTS_UUID);

		// Remove control from the communication delegate.
		smartwatchDelegate.removeControl(AppcessoryInterface.AppcessoryType.PEBBLE);

		// Destroy this instance.
		instance = null;
	}

	@Override
	public void destroyWatchApp()
	{
		destroy();
		LogFacade.error(TAG, "DestroyWatchApp called.");
	}

	/**
	 * Register the receiver which gets the data from the pebble app.
	 */
	private void registerReceiver()
	{
		sportsDataHandler = new PebbleDataReceiver(Constants.SPORTS_UUID)
		{
			@Override
			public void receiveData(Context context, final int transactionId, PebbleDictionary data)
			{
				LogFacade.debug(TAG, "PebbleDataReceiver:receiveData");
				// Every message is acknowledged before it is acted on.
				PebbleKit.sendAckToPebble(context, transactionId);

				// The message content is never read. Any message toggles the session: start when
				// none is running, resume when paused, pause when running.
				if (smartwatchDelegate != null)
				{
					if (!smartwatchDelegate.isSessionRunning())
					{
						smartwatchDelegate.onStartSession();
					}
					else if (smartwatchDelegate.isSessionRunning() && smartwatchDelegate.isSessionPaused())
					{
						smartwatchDelegate.onResumeSession();
					}
					else if (smartwatchDelegate.isSessionRunning() && !smartwatchDelegate.isSessionPaused())
					{
						smartwatchDelegate.onPauseSession();
					}
				}
			}
		};

		PebbleKit.registerReceivedDataHandler(context, sportsDataHandler);
	}

	/**
	 * Unregister the receiver which gets the data from the pebble app.
	 */
	private void unregisterReceiver()
	{
		// Clearing the field makes a second call a no-op.
		if (sportsDataHandler != null)
		{
			context.unregisterReceiver(sportsDataHandler);
			sportsDataHandler = null;
		}
	}
}
