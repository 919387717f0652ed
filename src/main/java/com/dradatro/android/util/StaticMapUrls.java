/*
 * MapUrlBuilder collects the route id, app id and version, and an optional size, zoom and color
 * through chained setters. build() then assembles the static map address under Webservice's base
 * url. Later setter calls overwrite earlier ones, so defaultSize after width replaces that width.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.webservice.Webservice;

/**
 * Addresses of the server's map images of a route.
 */
public final class StaticMapUrls {

    private StaticMapUrls() {
    }

    /**
     * Builds ".../routes/{id}/staticmap?width=..&height=..&zoom=..&color=..&app=..&version=..".
     * Without an explicit or default size the server picks one.
     */
    public static final class MapUrlBuilder {
        private final String routeId;
        private final String appId;
        private final String appVersion;
        /**
         * Size and zoom default to 0. A size of 0 is left out of the address.
         */
        private int width;
        private int height;
        private int zoom;
        private String color;

        public MapUrlBuilder(String routeId, String appId, String appVersion) {
            this.routeId = routeId;
            this.appId = appId;
            this.appVersion = appVersion;
        }

        public MapUrlBuilder zoom(int zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapUrlBuilder color(String color) {
            this.color = color;
            return this;
        }

        public MapUrlBuilder width(int width) {
            this.width = width;
            return this;
        }

        public MapUrlBuilder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * The screen width, and half of it as height.
         */
        public MapUrlBuilder defaultSize(Context context) {
            this.width = context.getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080-pixel-wide screen gives a width of 1080 and a height of 540.
            this.height = this.width / 2;
            return this;
        }

        public Uri build() {
            Uri.Builder builder = Uri.parse(Webservice.getBaseUrl()).buildUpon().appendPath("routes").appendPath(routeId).appendPath("staticmap");
            // A width or height of 0 or below is left out, and the server chooses.
            if (width > 0) {
                builder.appendQueryParameter("width", String.valueOf(width));
            }
            if (height > 0) {
                builder.appendQueryParameter("height", String.valueOf(height));
            }
            // Zoom is always sent, even when it was never set, as "zoom=0".
            builder.appendQueryParameter("zoom", String.valueOf(zoom));
            if (color != null) {
                builder.appendQueryParameter("color", color);
            }
            // Uri.Builder encodes the app id and version as query values.
            return builder.appendQueryParameter("app", appId).appendQueryParameter("version", appVersion).build();
        }
    }
}
