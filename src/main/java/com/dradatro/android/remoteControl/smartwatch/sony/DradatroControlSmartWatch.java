/*
 * Renders session screens for a Sony smartwatch control. For each screen it inflates an Android
 * layout, fills it with formatted session values and draws it into a bitmap of the supported watch
 * size, which is then passed to showBitmap. publishData picks the screen from the ScreenState.
 * While a session runs, the page chosen by swipes (mainScreenNumber, 1 to 3) selects time and
 * distance, pace and heart rate, or speed and calories. The page number persists across
 * publishData calls, and the delegate, when present, supplies the current screen state and the GPS
 * signal state.
 */
package com.dradatro.android.remoteControl.smartwatch.sony;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.AppcessoryInterface;
import com.dradatro.android.remoteControl.RemoteControlSessionData;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.HRFORMAT;
import com.dradatro.android.viewmodel.converter.PACEFORMAT;
import com.dradatro.android.viewmodel.converter.SPEEDFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

public class DradatroControlSmartWatch extends SmartWatchControlBase
{
	/**
	 * Holds the bitmap from the most recent draw; every draw replaces it with a newly allocated
	 * one.
	 */
	private Bitmap bitmap;
	/**
	 * Selected page of the running-session view, always 1, 2 or 3; it starts at 1 and only onSwipe
	 * changes it.
	 */
	private int mainScreenNumber;

	/**
	 * Constructor
	 *
	 * @param hostAppPackageName Package name of host application.
	 * @param context            Context.
	 */
	DradatroControlSmartWatch(final String hostAppPackageName, final Context context)
	{
		super(context, hostAppPackageName);

		// width, height and handler are not declared in this class, so they are inherited from
		// SmartWatchControlBase; the size comes from dimension resources, converted to whole
		// pixels.
		width = getSupportedControlWidth(mContext);
		height = getSupportedControlHeight(mContext);
		mainScreenNumber = 1;
		handler = new Handler();
	}

	public static int getSupportedControlWidth(final Context context)
	{
		return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
	}

	public static int getSupportedControlHeight(final Context context)
	{
		return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
	}

	@Override
	public void reset()
	{
		// Only the retry counter is cleared; the selected main page is left as it is.
		retries = 0;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The splash layout is drawn as soon as the base start work is done, with no session data
		// needed.
		drawSplashScreen();
	}

	@Override
	public void onSwipe(final int direction)
	{
		super.onSwipe(direction);

		if (delegate != null)
		{
			ScreenState currentScreen = delegate.getCurrentScreenState();
			// Paging applies only while the session is running; on any other screen a swipe goes
			// to the base class and changes nothing here, and with no delegate it changes nothing
			// at all.
			if (currentScreen == ScreenState.MAIN_SESSION_RUNNING)
			{
				// Swipe direction 2 moves to the next main screen, 3 back to the previous one
				if (mainScreenNumber == 1)
				{
					// Pages stop at both ends instead of wrapping: a direction-3 swipe on page 1
					// and a direction-2 swipe on page 3 leave the number unchanged.
					if (2 == direction)
					{
						// The swipe only changes the number; the new page is drawn on the next
						// publishData call with MAIN_SESSION_RUNNING.
						mainScreenNumber = 2;
					}
				}
				else if (mainScreenNumber == 2)
				{
					if (3 == direction)
					{
						mainScreenNumber = 1;
					}
					else if (2 == direction)
					{
						mainScreenNumber = 3;
					}
				}
				else if (mainScreenNumber == 3)
				{
					if (3 == direction)
					{
						mainScreenNumber = 2;
					}
				}
			}
		}
	}

	@Override
	public void publishData(RemoteControlSessionData data, ScreenState screenState)
	{
		// Outside of a session the watch asks the user to look at the phone
		if (screenState == ScreenState.NAVIGATOR_ACTIVITY_NOT_SESSION)
		{
			screenState = ScreenState.PHONE_ATTENTION;
		}
		// APP_IN_BACKGROUND draws nothing and skips the log line, so this call does not update the
		// watch.
		if (screenState != ScreenState.APP_IN_BACKGROUND)
		{
			switch (screenState)
			{
				case MAIN:
					drawNewSessionScreen();
					break;
				case MAIN_SESSION_RUNNING:
					// Any other page number would draw nothing, but onSwipe only ever sets 1, 2 or
					// 3.
					if (mainScreenNumber == 1)
					{
						drawFirstMainScreen(data);
					}
					else if (mainScreenNumber == 2)
					{
						drawSecondMainScreen(data);
					}
					else if (mainScreenNumber == 3)
					{
						drawThirdMainScreen(data);
					}
					break;

				case MAIN_SESSION_PAUSED:
					// The pause screen uses no session values, so it is drawn even when data is
					// null.
					drawPauseScreen();
					break;

				case HISTORY:
					drawSummaryScreen(data);
					break;

				//Handled by default
				case PHONE_ATTENTION:
				// Every state without its own case, including PHONE_ATTENTION and the remapped
				// NAVIGATOR_ACTIVITY_NOT_SESSION, shows the look-at-phone layout.
				default:
					drawAttentionScreen();
					break;

				// SPLASH_SCREEN still reaches its own label although it follows default, because a
				// switch matches exact case labels before falling back to default.
				case SPLASH_SCREEN:
					drawSplashScreen();
			}
			Log.i("SmartWatch", "draw screen number: " + screenState);
		}
	}

	@Override
	public void publishGpsTrace(Location location)
	{
		//Not used for the Sony SmartWatch
	}

	/**
	 * Draw first main screen.
	 *
	 * @param data Data for the screen.
	 */
	private void drawFirstMainScreen(RemoteControlSessionData data)
	{
		// With null data no bitmap is created or shown.
		if (data != null)
		{
			// BITMAP_CONFIG is inherited; setting DENSITY_DEFAULT (160 dpi) fixes how the bitmap's
			// pixels are scaled when drawn.
			bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
			bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			LinearLayout mainLayout = new LinearLayout(mContext);
			mainLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			// View.inflate with a non-null root attaches the layout to that root and returns the
			// root, so the cast holds and mainLayout stays the sized container.
			mainLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.smartwatch_time_km, mainLayout);

			// The GPS icon falls back to the second drawable when there is no delegate as well as
			// when there is no signal.
			if (delegate != null && delegate.isGpsSignalAvailable())
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsTime)).setImageResource(R.drawable.smartwatch_icon_gps_1);
			}
			else
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsTime)).setImageResource(R.drawable.smartwatch_icon_gps_2);
			}

			// clamp duration to 999:59:59
			((TextView) mainLayout.findViewById(R.id.smartwatchTextViewDuration)).setText(TIMEFORMAT.formatValue(Math.min(data.getDuration(), 3599999L * 1000L), "hh:mm:ss"));
			// clamp distance to 9999999
			((TextView) mainLayout.findViewById(R.id.smartwatchTextViewDistance)).setText(DISTANCEFORMAT.formatValue(Math.min(data.getDistance(), 9999999.0f), data.isMetric(), Integer.valueOf(2)));

			// In the duration bound, 3599999 × 1000 uses 3,599,999 = 999·3600 + 59·60 + 59, so
			// with millisecond values the display tops out at 999:59:59; the unit label below
			// follows the same isMetric flag as the distance formatter.
			final TextView txtDistance = ((TextView) mainLayout.findViewById(R.id.smartwatchTextDistance));
			if (data.isMetric())
			{
				txtDistance.setText(com.dradatro.android.remoteControl.R.string.km_short);
			}
			else
			{
				txtDistance.setText(com.dradatro.android.remoteControl.R.string.miles_short);
			}

			// The plain pixel sizes are passed as measure specs with zero mode bits, which Android
			// reads as UNSPECIFIED; layout then places the view at its measured size.
			mainLayout.measure(width, height);
			mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
			// Drawing onto a Canvas backed by the bitmap renders the view tree off screen; the
			// view is never attached to a window.
			mainLayout.draw(new Canvas(bitmap));
			showBitmap(bitmap);
		}
	}

	/**
	 * Draw second main screen.
	 *
	 * @param data Data for the screen.
	 */
	private void drawSecondMainScreen(RemoteControlSessionData data)
	{
		if (data != null)
		{
			bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
			bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			LinearLayout mainLayout = new LinearLayout(mContext);
			mainLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			mainLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.smartwatch_pace_bpm, mainLayout);

			if (delegate != null && delegate.isGpsSignalAvailable())
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsPace)).setImageResource(R.drawable.smartwatch_icon_gps_1);
			}
			else
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsPace)).setImageResource(R.drawable.smartwatch_icon_gps_2);
			}
			// clamp pace to 99:59 min/(km|mi)
			((TextView) mainLayout.findViewById(R.id.smartwatchTextViewPace)).setText(PACEFORMAT.formatValue(Math.min(data.getPace(), 5999.0f * 1000.0f), data.isMetric(), "mm:ss"));
			// clamp heartrate to 250 bpm
			((TextView) mainLayout.findViewById(R.id.smartwatchTextViewBpm)).setText(HRFORMAT.formatValue(mContext, Math.min(data.getHeartrate(), 250)));

			// The pace bound above is 5999 × 1000, where 5999 = 99·60 + 59, giving 99:59 in mm:ss;
			// heart rate is capped at 250 before HRFORMAT formats it with the context.
			mainLayout.measure(width, height);
			mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
			mainLayout.draw(new Canvas(bitmap));
			showBitmap(bitmap);
		}
	}

	/**
	 * Draw third main screen.
	 *
	 * @param data Data for the screen.
	 */
	private void drawThirdMainScreen(RemoteControlSessionData data)
	{
		if (data != null)
		{
			bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
			bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			LinearLayout mainLayout = new LinearLayout(mContext);
			mainLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			mainLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.smartwatch_kmh_cal, mainLayout);

			if (delegate != null && delegate.isGpsSignalAvailable())
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsKmh)).setImageResource(R.drawable.smartwatch_icon_gps_1);
			}
			else
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsKmh)).setImageResource(R.drawable.smartwatch_icon_gps_2);
			}
			// clamp speed below 1000
			((TextView) mainLayout.findViewById(R.id.smartwatchTextViewSpeed)).setText(SPEEDFORMAT.formatValue(Math.min(data.getSpeed(), 999.0f), data.isMetric()));

			// The speed unit label reads kph for metric and mph otherwise, matching the flag
			// passed to SPEEDFORMAT.
			final TextView txtSpeed = ((TextView) mainLayout.findViewById(R.id.smartwatchTextSpeed));
			if (data.isMetric())
			{
				txtSpeed.setText(com.dradatro.android.remoteControl.R.string.kph);
			}
			else
			{
				txtSpeed.setText(com.dradatro.android.remoteControl.R.string.mph);
			}
			((TextView) mainLayout.findViewById(R.id.smartwatchTextViewCal)).setText(String.valueOf(data.getCalories()));

			mainLayout.measure(width, height);
			mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
			mainLayout.draw(new Canvas(bitmap));
			showBitmap(bitmap);
		}
	}

	/**
	 * The attention screen needs no data and no GPS icon, so it takes the plain layout render.
	 */
	private void drawAttentionScreen()
	{
		drawScreenForLayout(R.layout.smartwatch_look_phone);
	}

	/**
	 * Draw summary screen.
	 *
	 * @param data Data for the screen.
	 */
	private void drawSummaryScreen(RemoteControlSessionData data)
	{
		// Like the page methods, this one draws nothing when data is null.
		if (data == null)
		{
			return;
		}
		// Uses the same render steps as the running pages, but the summary layout has no GPS icon.
		bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
		bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		mainLayout = (LinearLayout) LinearLayout.inflate(mContext, R.layout.smartwatch_session_summary, mainLayout);

		// clamp duration to 999:59:59
		((TextView) mainLayout.findViewById(R.id.smartwatchSummaryTextViewDuration)).setText(TIMEFORMAT.formatValue(Math.min(data.getDuration(), 3599999L * 1000L), "hh:mm:ss"));
		// clamp distance to 9999999
		((TextView) mainLayout.findViewById(R.id.smartwatchSummaryTextViewDistance)).setText(DISTANCEFORMAT.formatValue(Math.min(data.getDistance(), 9999999.0f), data.isMetric(), Integer.valueOf(2)));
		final TextView txtDistance = ((TextView) mainLayout.findViewById(R.id.smartwatchSummaryTextDistance));
		if (data.isMetric())
		{
			txtDistance.setText(com.dradatro.android.remoteControl.R.string.km_short);
		}
		else
		{
			txtDistance.setText(com.dradatro.android.remoteControl.R.string.miles_short);
		}
		// clamp calories at max 5 digits
		((TextView) mainLayout.findViewById(R.id.smartwatchSummaryTextViewCal)).setText(String.valueOf(Math.min(data.getCalories(), 99999)));

		// Calories were capped above, e.g. 123456 is shown as 99999.
		mainLayout.measure(width, height);
		mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
		mainLayout.draw(new Canvas(bitmap));
		showBitmap(bitmap);
	}

	/**
	 * Draw pause screen.
	 */
	private void drawPauseScreen()
	{
		drawScreenForLayout(R.layout.smartwatch_pause);
	}

	/**
	 * Draw new session screen.
	 */
	private void drawNewSessionScreen()
	{
		drawScreenForLayout(R.layout.smartwatch_new_session_first);
	}

	/**
	 * Draw any screen for a layout.
	 *
	 * @param layout Layout to inflate.
	 */
	private void drawScreenForLayout(int layout)
	{
		// Shared render path for the layouts that need no session data: new session, pause,
		// attention and splash.
		bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
		bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		mainLayout = (LinearLayout) LinearLayout.inflate(mContext, layout, mainLayout);

		// Only the new-session layout gets a value filled in, the GPS icon; the other layouts are
		// drawn exactly as inflated.
		if (layout == R.layout.smartwatch_new_session_first)
		{
			// The new session screen shows the GPS signal state.
			if (delegate != null && delegate.isGpsSignalAvailable())
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsFirst)).setImageResource(R.drawable.smartwatch_icon_gps_1);
			}
			else
			{
				((ImageView) mainLayout.findViewById(R.id.smartwatchIconGpsFirst)).setImageResource(R.drawable.smartwatch_icon_gps_2);
			}
		}
		mainLayout.measure(width, height);
		mainLayout.layout(0, 0, mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
		mainLayout.draw(new Canvas(bitmap));
		showBitmap(bitmap);
	}

	/**
	 * Draw splash screen.
	 */
	private void drawSplashScreen()
	{
		drawScreenForLayout(R.layout.smartwatch_splash_screen);
	}

	@Override
	public SmartWatchVersion getSmartWatchVersion()
	{
		// A fixed value for every instance, not read from the connected device.
		return SmartWatchVersion.SMARTWATCH;
	}

	@Override
	protected AppcessoryInterface.AppcessoryType getAppcessoryType()
	{
		// Always reports SONY as the accessory type when the base class asks for it.
		return AppcessoryInterface.AppcessoryType.SONY;
	}
}
