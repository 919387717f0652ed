package com.dradatro.android.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for device identity, SIM operator data and screen size.
 */
public final class DeviceUtil {

	/**
	 * Keys must be lower case, because isKnownModel looks them up with the lower-cased
	 * manufacturer name.
	 */
	private static Map<String, List<String>> knownModels;

	static {
		knownModels = new HashMap<String, List<String>>();

		// Model entries may use any case, since isKnownModel lower-cases both sides and matches by
		// substring, so "gt-i9300" also matches any model name that contains it.
		knownModels.put("samsung", Arrays.asList(new String[] { "gt-i9100", "gt-i9300", "gt-i9250", "galaxy nexus", "gt-i9500", "gt-i9505", "gt-i9305", "gt-i9308", "GT-N7100", "GT-N7105", "GT-I8190", "\tGT-N7000" }));
		knownModels.put("sony ericsson", Arrays.asList(new String[] { "e15a", "LT26i" }));
		knownModels.put("sony", Arrays.asList(new String[] { "C6603" }));
		knownModels.put("lge", Arrays.asList(new String[] { "nexus 4", "nexus 5" }));
	}

	/**
	 * Returns the manufacturer.<br />
	 * Returns an empty string, if the manufacturer is null
	 * 
	 * @return Build.MANUFACTURER<br >
	 */
	public static String getManufacturer() {
		if (android.os.Build.MANUFACTURER == null) {
			return "";
		} else {
			return android.os.Build.MANUFACTURER;
		}
	}

	/**
	 * Returns the model of the device<br />
	 * Returns an empty string, if the model is null
	 * 
	 * @return MODEL
	 */
	public static String getModel() {
		if (android.os.Build.MODEL == null) {
			return "";
		} else {
			return android.os.Build.MODEL;
		}
	}

	/**
	 * Get the android version
	 * 
	 * @return string like "Android 4.4" or just "Android" if the version is not known
	 */
	public static String getAndroidVersion() {
		String version = android.os.Build.VERSION.RELEASE;

		return version == null ? "Android" : "Android " + version;
	}

	/**
	 * get the build.display field
	 * 
	 * @return the build.display field
	 */
	public static String getBuildDisplay() {
		if (android.os.Build.DISPLAY == null) {
			return "";
		} else {
			return android.os.Build.DISPLAY;
		}
	}

	/**
	 * return an array of simoperator info: operator name, country code, operator code
	 * 
	 * @param context - the context to use
	 * @return array of 3 strings with: operator name, country code, operator code
	 */
	public static String[] getSimOperatorInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String combinedCode = telephonyManager.getSimOperator();
		String[] infos = new String[3]; // (operator name, country code, operator code)
		infos[0] = "";
		infos[1] = "";
		infos[2] = "";

		infos[0] = telephonyManager.getSimOperatorName();
		// The SIM operator code is the 3-digit country code followed by the operator code, e.g.
		// "310260" gives "310" and "260". With fewer than 3 characters both stay empty.
		if ((combinedCode != null) && (combinedCode.length() >= 3)) {
			infos[1] = combinedCode.substring(0, 3);

			if (combinedCode.length() >= 4) {
				infos[2] = combinedCode.substring(3);
			}
		}

		return infos;
	}

	/**
	 * Case-insensitive, and false when the manufacturer is null because getManufacturer then
	 * returns "".
	 */
	public static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(getManufacturer());
	}

	public static boolean isKnownModel() {
		String model = getModel();

		if (knownModels.containsKey(getManufacturer().toLowerCase())) {
			List<String> manufacturerModels = knownModels.get(getManufacturer().toLowerCase());

			for (String known : manufacturerModels) {
				if (model.toLowerCase().contains(known.toLowerCase())) {
					return true;
				}
			}
		}

		return false;
	}

	@TargetApi(13)
	public static int[] getScreenSize(Context context) {
		int width = -1;
		int height = -1;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getSize exists only from API 13 on; older releases use getWidth/getHeight
		// instead. @TargetApi(13) covers the guarded call.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;

		} else {
			width = display.getWidth();
			height = display.getHeight();
		}
		return new int[] { width, height };
	}

	/**
	 * Formats the size as width "x" height, e.g. "1080x1920".
	 */
	public static String getScreenResolution(Context context) {
		int[] dimension = getScreenSize(context);
		return String.valueOf(dimension[0]) + "x" + String.valueOf(dimension[1]);
	}
}
