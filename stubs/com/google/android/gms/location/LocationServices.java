// Stand-in for Google Play services' LocationServices: the fused provider passes on the host's GPS
// provider (android.location.LocationManager); the settings check reads whether that provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<Api.ApiOptions.NotRequiredOptions>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    /** Status codes of LocationSettingsStatusCodes. */
    public static final int SUCCESS = 0;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener hostListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(listener, hostListener);
            // Only the request's interval reaches the GPS provider, with a minimum distance of 0.
            // The fastest interval and priority are ignored here, while the fused provider uses
            // both to choose its sources and how often it delivers.
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    hostListener, Looper.getMainLooper());
            return PendingResults.immediatePendingResult(new Status(SUCCESS));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener hostListener = listeners.remove(listener);
            if (hostListener != null) {
                locationManager(client).removeUpdates(hostListener);
            }
            return PendingResults.immediatePendingResult(new Status(SUCCESS));
        }

        public Location getLastLocation(GoogleApiClient client) {
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    public static final class SettingsApi {
        /**
         * GPS on: success. GPS off: the stand-in has no system dialog to turn it on, so it answers
         * that the settings cannot be changed.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // The request's location requests are never read. Only whether the GPS provider is on
            // decides the status, whereas the real check weighs the settings each request needs.
            boolean enabled = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
            return PendingResults.immediatePendingResult(
                    new LocationSettingsResult(new Status(enabled ? SUCCESS : SETTINGS_CHANGE_UNAVAILABLE)));
        }
    }
}
