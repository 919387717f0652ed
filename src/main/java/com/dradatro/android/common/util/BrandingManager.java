package com.dradatro.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradatro.android.common.model.Branding;

/**
 * Keeps the brandings of the app's places (e.g. "SPLASH_SCREEN"): each place's image path in the
 * "branding" preferences, under the place's name.
 */
public final class BrandingManager {
    private static final String PREFERENCES = "branding";
    private static BrandingManager instance;
    private final SharedPreferences preferences;

    private BrandingManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized BrandingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrandingManager(context);
        }
        return instance;
    }

    /**
     * The branding of the given place, or null when it has none.
     */
    public Branding getBranding(String placement) {
        String imagePath = preferences.getString(placement, null);
        if (imagePath == null) {
            return null;
        }
        return new Branding(imagePath);
    }
}
