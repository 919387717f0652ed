package com.dradatro.android.util.poi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dradatro.android.util.poi.data.NearbyResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Finds places of interest near a position through the places web service. Its address is a
 * setting: the system property "dradatro.places.baseUrl".
 */
public final class PoiServiceHelper {

    public static final String BASE_URL_PROPERTY = "dradatro.places.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://maps.googleapis.com";
    private static final int RADIUS_METERS = 500;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public PoiServiceHelper() {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    /**
     * The places within 500 m of position. Throws on a network error or an answer other than 200.
     */
    public NearbyResponse nearby(LatLng position) throws IOException {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "/maps/api/place/nearbysearch/json?location="
                + String.format(Locale.US, "%f,%f", position.latitude, position.longitude) + "&radius=" + RADIUS_METERS;
        Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        try {
            if (response.code() != 200) {
                throw new IOException("places search answered " + response.code());
            }
            return gson.fromJson(response.body().charStream(), NearbyResponse.class);
        } finally {
            response.body().close();
        }
    }
}
