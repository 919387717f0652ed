/*
 * Static helpers used across the app: launching URLs, turning placeholder URL templates into
 * concrete ones for the configured server environment, package and network checks, locale tests,
 * screen-size tests and small conversions. processMobileUrl is the step AppLinkUtil relies on to
 * fill {base_url}, {platform}, {app_branch} and {app_feature_set}. startUrlActivity recognizes the
 * resulting "apps/android" links and routes them through an in-app redirect screen. Most methods
 * keep no state and read the shared configuration from ApplicationStatus.
 */
package com.dradatro.android.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.ui.activities.WebViewRedirectActivity;
import com.dradatro.android.common.util.log.LogFacade;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.MissingResourceException;

import net.simonvt.numberpicker.NumberPicker;

public class AppUtils
{
	/**
	 * Links containing "apps/android", as produced once processMobileUrl replaces {platform}, open
	 * WebViewRedirectActivity with the URL in the REDIRECT_URL extra; any other URL goes to an
	 * ACTION_VIEW intent. A non-null packageName restricts the intent to that package, and when no
	 * activity can handle it the call does nothing.
	 */
	@SuppressLint("NewApi")
	public static void startUrlActivity(Context context, String url, String packageName)
	{
		try
		{
			Intent urlIntent = null;

			if (url.contains("apps/android"))
			{
				urlIntent = new Intent(context, WebViewRedirectActivity.class);
				urlIntent.putExtra("REDIRECT_URL", url);

				if (packageName != null)
				{
					urlIntent.setPackage(packageName);
				}

				// ActivityOptions needs API 16, so older devices start the screen without the
				// fade-in animation.
				if (Build.VERSION.SDK_INT >= 16)
				{
					ActivityOptions options = ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, 0);
					context.startActivity(urlIntent, options.toBundle());
				}
				else
				{
					context.startActivity(urlIntent);
				}


			}
			else
			{
				urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

				if (packageName != null)
				{
					urlIntent.setPackage(packageName);
				}

				context.startActivity(urlIntent);
			}
		}
		catch (ActivityNotFoundException e)
		{
			// no activity to handle this, so ignore it
		}
	}

	/**
	 * Multiplies by screen density and truncates toward zero, e.g. 10 dp at density 1.5 gives 15
	 * px, and 3 dp at 1.5 gives 4 because 4.5 is truncated.
	 */
	public static int dpToPx(final Context context, final float dp)
	{
		return (int) (context.getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * True while a network is connected or still connecting.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if ((activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	public static <T> boolean contains(T[] array, T elem)
	{
		return indexOf(array, elem) != -1;
	}

	/**
	 * Strings are compared with equals and any other type by reference, so two distinct Integer
	 * objects with the same value do not match. Returns -1 when the array or elem is null or
	 * nothing matches; null slots are skipped but still counted in the index.
	 */
	public static <T> int indexOf(T[] array, T elem)
	{
		int index = -1;
		if (array != null && elem != null)
		{
			int count = 0;

			if (elem instanceof String)
			{
				for (T currentElem : array)
				{
					if (currentElem != null)
					{
						if (currentElem.equals(elem))
						{
							index = count;
							break;
						}
					}
					++count;
				}
			}
			else
			{
				for (T currentElem : array)
				{
					if (currentElem != null)
					{
						if (currentElem == elem)
						{
							index = count;
							break;
						}
					}
					++count;
				}
			}
		}

		return index;
	}

	/**
	 * Returns null for an empty URL or on any failure, which is logged; the stream is closed and
	 * HTTP connections disconnected either way. The download runs synchronously on the calling
	 * thread.
	 */
	public static Drawable downloadDrawable(String urlString)
	{
		Drawable drawable = null;

		if (!StringUtils.isEmpty(urlString))
		{
			URLConnection urlConnection = null;
			InputStream inputStream = null;
			try
			{
				URL url = new URL(urlString);
				urlConnection = url.openConnection();
				urlConnection.connect();
				inputStream = urlConnection.getInputStream();

				drawable = Drawable.createFromStream(inputStream, "src");
			}
			catch (Exception e)
			{
				LogFacade.error("Util", "DradatroUtils::downloadDrawable, failed", e);
			}
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						// nop
					}
				}
				if (urlConnection instanceof HttpURLConnection)
				{
					((HttpURLConnection) urlConnection).disconnect();
				}
			}
		}

		return drawable;
	}

	public static String processMobileUrl(Context context, String url)
	{
		// A null or empty input returns null.
		String resultUrl = null;

		if (!StringUtils.isEmpty(url))
		{
			ProjectConfiguration projectConfiguration = ApplicationStatus.getInstance().getProjectConfiguration();

			// Default base when neither a custom environment nor production is configured; a
			// custom environment takes precedence over the production flag.
			String useBaseUrl = "http://gate.fitnessapp.example:8080";		// testing

			if (projectConfiguration.useCustomEnviroment())
			{
				useBaseUrl = projectConfiguration.getCustomBaseUrlProduction();
			}
			else
			{
				if (projectConfiguration.useProductionEnvironment())
				{
					useBaseUrl = "http://www.fitnessapp.example";
				}
			}

			resultUrl = url;

			// Both schemes map to the same chosen base, so the template's scheme does not decide
			// the scheme of the result.
			resultUrl = resultUrl.replace("http://{base_url}", useBaseUrl);
			resultUrl = resultUrl.replace("https://{base_url}", useBaseUrl);
			resultUrl = resultUrl.replace("{platform}", "android");
			// Dots in the package name become underscores, e.g. a.b.c gives a_b_c.
			resultUrl = resultUrl.replace("{app_key}", context.getApplicationInfo().packageName.replace(".", "_"));
			resultUrl = resultUrl.replace("{app_branch}", projectConfiguration.getTargetAppBranch());
			resultUrl = resultUrl.replace("{app_feature_set}", (projectConfiguration.isPro()) ? "pro" : "lite");

			LogFacade.debug(projectConfiguration.getApplicationLogTag(), "DradatroUtils::processMobileUrl, result: " + resultUrl);
		}

		return resultUrl;
	}

	/**
	 * Same test as isNetworkAvailable, but it takes the manager directly and returns false when
	 * the manager is null.
	 */
	public static boolean isConnected(ConnectivityManager connectivityManager)
	{
		boolean isConnected = false;

		if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null)
		{
			return isConnected;
		}

		isConnected = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();

		return isConnected;
	}

	public static boolean allNotNull(Object... args)
	{
		for (Object arg : args)
		{
			if (arg == null)
			{
				return false;
			}
		}

		return true;
	}

	public static void logError(Object object, String debugData, Throwable throwable)
	{
		// Stack element 1 is the method that called logError, so the entry reads
		// ClassName::callerMethod, followed by ": debugData" when that is non-empty; debugData
		// must not be null.
		String logText = object.getClass().getName() + "::" + new Exception().getStackTrace()[1].getMethodName();
		if (debugData.length() > 0)
		{
			logText += ": " + debugData;
		}

		LogFacade.error(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), logText, throwable);
	}

	/**
	 * Joins with a comma and no spaces, e.g. {1, 2, 3} gives "1,2,3"; a null or empty array gives
	 * "", and each element must be non-null because toString is called on it.
	 */
	public static String join(Object[] array)
	{
		String join = "";

		if (array != null && array.length != 0)
		{
			boolean first = true;

			for (Object object : array)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					join += ",";
				}

				join += object.toString();
			}
		}

		return join;
	}

	public static boolean isPackageInstalled(Context context, String packageId)
	{
		return getPackageInfo(context, packageId) != null;
	}

	/**
	 * Returns null when the package is not installed, which isPackageInstalled and
	 * PackageUtil.isPackageEnabled rely on.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageId)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try
		{
			packageInfo = packageManager.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException ne)
		{
			packageInfo = null;
		}
		return packageInfo;
	}

	/**
	 * Wraps a fragment in a minimal page that declares UTF-8 as its charset.
	 */
	public static String wrapHtml(String htmlString)
	{
		return "<html>" +
					  "<head>" +
					  "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
					  "</head>" +
					  "<body>" + htmlString + "</body>" +
					  "</html>";
	}

	/**
	 * Compares ISO3 country codes case-insensitively; when the locale's country has no ISO3 code
	 * the lookup throws and the method answers true.
	 */
	public static boolean isNotUsOrUk(Locale locale)
	{
		boolean isNotUsOrUk = true;

		try
		{
			String currentCountryCode = locale.getISO3Country();

			if (currentCountryCode.equalsIgnoreCase(Locale.US.getISO3Country()) ||
					  currentCountryCode.equalsIgnoreCase(Locale.UK.getISO3Country()))
			{
				isNotUsOrUk = false;
			}
		}
		catch (MissingResourceException e)
		{
			//ignore, we can't find the res then we can't check the country
		}

		return isNotUsOrUk;
	}

	/**
	 * Same rules as isNotUsOrUk, checking the US alone.
	 */
	public static boolean isNotUs(Locale locale)
	{
		boolean isNotUs = true;

		try
		{
			String currentCountryCode = locale.getISO3Country();

			if (currentCountryCode.equalsIgnoreCase(Locale.US.getISO3Country()))
			{
				isNotUs = false;
			}
		}
		catch (MissingResourceException e)
		{
			//ignore, we can't find the res then we can't check the country
		}

		return isNotUs;
	}

	/**
	 * 1 for US or UK and 0 otherwise, including when the country cannot be resolved, so it is the
	 * numeric opposite of isNotUsOrUk.
	 */
	public static int getUsOrUkFlag(Locale locale)
	{
		int flag = 0;

		try
		{
			String currentCountryCode = locale.getISO3Country();

			if (currentCountryCode.equalsIgnoreCase(Locale.US.getISO3Country()) || currentCountryCode.equalsIgnoreCase(Locale.UK.getISO3Country()))
			{
				flag = 1;
			}
		}
		catch (MissingResourceException e)
		{
			//ignore, we can't find the res then we can't check the country
		}

		return flag;
	}

	/**
	 * Returns null for null JSON or on any parse error, which is logged.
	 */
	public static final <T> T fromJson(final String json, final Class<T> classOfT)
	{
		T t = null;
		if (json != null)
		{
			try
			{
				t = new Gson().fromJson(json, classOfT);
			}
			catch (Exception e)
			{
				LogFacade.error("CommonUtils", "exception while unmarshalling", e);
			}
		}
		return t;
	}

	/**
	 * On API 14 and above a device counts as a tablet when its smallest screen width is at least
	 * 600 dp; below API 14 the result is false.
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet(Context context)
	{
		if (Build.VERSION.SDK_INT >= 14)
		{
			return Build.VERSION.SDK_INT < 14 ? (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration
					  .SCREENLAYOUT_SIZE_LARGE : (context != null && context.getResources()
					  .getConfiguration().smallestScreenWidthDp >= 600);
		}

		return false;
	}

	public static boolean isTabletLandscape(Context context)
	{
		return isTablet(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Same rule as isTablet with a 720 dp threshold.
	 */
	@SuppressLint("NewApi")
	public static boolean isLargeTablet(Context context)
	{
		if (Build.VERSION.SDK_INT >= 14)
		{
			return Build.VERSION.SDK_INT < 14 ? (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration
					  .SCREENLAYOUT_SIZE_LARGE : context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
		}

		return false;
	}

	/**
	 * E.g. 20 gives 68, and -40 gives -40.
	 */
	public static float celsiusToFahrenheit(float celsius)
	{
		return celsius * 1.8f + 32f;
	}

	/**
	 * Looks up the platform dimension by name and returns 0 if it is not found.
	 */
	public static final int getStatusBarHeight(Context context)
	{
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static String getCountryCode(Context context)
	{
		// country of the mobile network, falling back to the default locale
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// The network country is used only on devices with a phone radio and a non-empty value;
		// otherwise the default locale's country is returned, which can itself be empty.
		if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && !TextUtils.isEmpty(tm.getNetworkCountryIso()))
		{
			return tm.getNetworkCountryIso();
		}
		else
		{
			return Locale.getDefault().getCountry();
		}
	}

	/**
	 * Pushes each picker's typed text into its value, so a number typed but not yet committed
	 * counts; text that is not an integer leaves that picker unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static void syncValuesFromText(NumberPicker... pickers)
	{
		for (NumberPicker picker : pickers)
		{
			try
			{
				int currentValue = Integer.parseInt(picker.getEditTextView().getText().toString());
				if (picker.getValue() != currentValue)
				{
					picker.setValue(currentValue);
				}
			}
			catch (NumberFormatException e)
			{
				// nop
			}
		}
	}
}
