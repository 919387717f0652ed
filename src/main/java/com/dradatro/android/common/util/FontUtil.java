package com.dradatro.android.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's font assets, loaded once each. Without the asset the platform's bold
 * face stands in for medium fonts, the normal face for the others.
 */
public final class FontUtil {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private FontUtil() {
    }

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                typeface = assetPath.contains("Medium") || assetPath.contains("Bold") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
