/*
 * Reverse-geocodes a latitude/longitude to a locality name over HTTP. Gson maps the JSON reply
 * into GeocodeResponse, then GeocodeResult, then AddressComponent through their SerializedName
 * keys. Only the first result is searched. Any failure, or no network, yields null.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * The nested classes exist only as Gson targets; their field names differ from the JSON keys, and
 * the annotations bridge the two.
 */
public final class GeocodeUtil {
	public final class AddressComponent {
		@SerializedName("long_name")
		public String	longName;

		@SerializedName("types")
		public List<String>	types;
	}

	public final class GeocodeResult {
		@SerializedName("address_components")
		public List<AddressComponent>	addressComponents;
	}

	public class GeocodeResponse {
		@SerializedName("results")
		public List<GeocodeResult>	results;
	}

	/**
	 * determines the locality name of the given latitude/longitude position using Google's Geocoding API reverse search.
	 * 
	 * @param context
	 * @param latitude
	 * @param longitude
	 * @return the locality name of the given coordinates. If no locality can be found at these coordinates, returns null.
	 */
	public static String getLocalityName(final Context context, final double latitude, final double longitude) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (DradatroUtils.isConnected(cm)) {
			// Locale.US keeps a dot as the decimal separator, so 48.137, 11.575 gives
			// "...latlng=48.137,11.575" on every device locale. The base URL can be overridden
			// with the dradatro.geocode.baseUrl system property.
			String jsonUrl = String.format(Locale.US, System.getProperty("dradatro.geocode.baseUrl", "https://maps.googleapis.com") + "/maps/api/geocode/json?sensor=true&latlng=%s,%s", latitude, longitude);
			InputStreamReader reader = null;
			try {
				Gson gson = new Gson();
				InputStream responseStream = new URL(jsonUrl).openConnection().getInputStream();
				reader = new InputStreamReader(responseStream);
				GeocodeResponse response = gson.fromJson(reader, GeocodeResponse.class);
				// Only results.get(0) is read. An empty results list or a missing field throws,
				// and the catch below turns that into a null return.
				for (AddressComponent component : response.results.get(0).addressComponents) {
					// The first component whose types contain "locality" wins, and later matches
					// are ignored.
					if (component.types.contains("locality")) {
						return component.longName;
					}
				}
			} catch (Exception e) {
				// Every exception is swallowed after printing, so callers see the same null as for
				// "no locality found".
				e.printStackTrace();
			} finally {
				// Closing the reader also closes the response stream it wraps.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return null;
	}

}
