package com.dradatro.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradatro.android.data.GeotaggedPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's helpers on top of the common ones: photo addresses, store pages and html pages.
 */
public final class AppUtils extends com.dradatro.android.common.util.AppUtils {

    public static ArrayList<String> getPhotoUris(List<GeotaggedPhoto> photos) {
        return DradatroUtils.getPhotoUris(photos);
    }

    public static String formatHtml(String content) {
        return wrapHtml(content);
    }

    /**
     * Opens the store page of a package, in the store app if there is one, otherwise in the
     * browser.
     */
    public static void openStorePage(Context context, String packageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
