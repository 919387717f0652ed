package com.dradatro.android.friends.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.communication.CommunicationInterface;
import com.dradatro.android.friends.model.communication.FriendCommunication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for network requests.
 *
 */
public final class RequestHelper {
	/**
	 * Shared by formatDate and createAuthToken, so the X-Date header and the hashed token use the
	 * same text. Locale.US keeps the digits ASCII whatever the device locale.
	 */
	private static final DateFormat dateFormat	= new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);
	private static MessageDigest sha1Digest;

	static {
		sha1Digest	= null;
		try {
			sha1Digest	= MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			sha1Digest	= null;
		}
	}
	
	/**
	 * Returns a formatted String representing the associated Date object
	 * @param date
	 * @return String representation of the Date object
	 */
	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Creates a suitable and valid auth token.
	 * @param date
	 * @param clientId
	 * @param clientSecret
	 * @return SHA1 hex of the combined values
	 */
	public static synchronized String createAuthToken(Date date, String clientId, String clientSecret) {
		// The hashed text is --id--secret--date--, encoded as UTF-8. For example, id "a" and
		// secret "b" give "--a--b--" followed by the formatted date and "--".
		StringBuilder builder = new StringBuilder();
		builder.append("--");
		builder.append(clientId);
		builder.append("--");
		builder.append(clientSecret);
		builder.append("--");
		builder.append(dateFormat.format(date));
		builder.append("--");
		return sha1Hex(builder.toString());
	}
	
	/**
	 * Creates a suitable sim info string.
	 * @param sim
	 * @return carrier info, empty if sim has fewer than 3 entries
	 */
	public static String formatCarrier(String[] sim) {
		// All three entries are needed: operator name, MCC and MNC. Empty MCC or MNC parts are
		// left out, so {"Op","232","01"} gives "Op;MCC=232;MNC=01" and {"Op","",""} gives "Op".
		if (sim == null || sim.length < 3) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append(sim[0]);

		if (sim[1].length() > 0) {
			builder.append(";MCC=");
			builder.append(sim[1]);
		}

		if (sim[2].length() > 0) {
			builder.append(";MNC=");
			builder.append(sim[2]);
		}

		return builder.toString();
	}


	private static synchronized String sha1Hex(String string) {
		try {
			byte[] bytes = string.getBytes("UTF8");
			// The digest is one static instance, and reset clears any leftover state before
			// hashing.
			sha1Digest.reset();
			sha1Digest.update(bytes);
			bytes = sha1Digest.digest();
			return toHex(bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}


	private static String toHex(byte hash[]) {
		if (hash == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			for (int j = 1; j >= 0; j--) {
				// Writes the high nibble, then the low one, as lowercase hex, two chars per byte,
				// so 0x3f gives "3f" and a 20-byte SHA-1 gives 40 chars. The mask drops the sign
				// extension of a negative byte, so 0xff gives "ff".
				int b = (hash[i] >>> (4 * j)) & 0xf;
				if (b >= 0 && b <= 9) {
					buf.append((char) (48 + b));
				} else {
					buf.append((char) (97 + (b - 10)));
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the device's manufacture.
	 * @return String	Manufacturer
	 */
	public static String getManufacturer() {
		String manufacturer = Build.MANUFACTURER;

		return manufacturer == null ? "" : manufacturer;
	}

	/**
	 * Returns the device's model name.
	 * @return String	model name
	 */
	public static String getModel() {
		String model = Build.MODEL;

		return model == null ? "" : model;
	}

	/**
	 * Returns the device's Android version.
	 * @return String	Android version
	 */
	public static String getOsVersion() {
		String version = Build.VERSION.RELEASE;

		// Never returns null; a missing release gives just "Android".
		return version == null ? "Android" : "Android " + version;
	}

	/**
	 * Returns the device's wireless provider.
	 * @param context
	 * @return String[]	operator name, MCC, MNC
	 */
	public static String[] getSimInfo(Context context) {
		TelephonyManager manager	= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator			= manager.getSimOperator();

		String[] out = new String[]{
				"",	// network
				"",	// mcc
				""	// mnc
		};
		out[0]	= manager.getSimOperatorName();
		// The operator code is the MCC (first three digits) followed by the MNC (the rest). For
		// example, "23201" gives MCC "232" and MNC "01". A code shorter than three chars leaves
		// both empty.
		if (simOperator != null && simOperator.length() >= 3) {
			out[1]				= simOperator.substring(0, 3);
			if (simOperator.length() >= 4) {
				out[2]			= simOperator.substring(3);
			}
		}

		return out;
	}

	/**
	 * Returns the device's screen resolution
	 * @param context
	 * @return String	screen resolution
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static String getScreenPixels(Context context) {
		Display display					= ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width;
		int height;

		// Display.getSize exists only from API 13 on, so older devices use the deprecated getters.
		// The result looks like "1080x1920".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size	= new Point();
			display.getSize(size);
			width		= size.x;
			height		= size.y;
		} else {
			width	= display.getWidth();
			height	= display.getHeight();
		}

		int[] values	= new int[]{width, height};

		return String.valueOf(values[0]) + "x" + String.valueOf(values[1]);
	}
	
	/**
	 * Returns an adapter for HTTP requests.
	 * @param context
	 * @param configuration
	 * @return CommunicationInterface, null if context is null
	 */
	public static CommunicationInterface createCommunication(Context context, FriendsConfiguration configuration) {
		return context == null ? null : new FriendCommunication(context, configuration).getCommunicationInterface();
	}
}
