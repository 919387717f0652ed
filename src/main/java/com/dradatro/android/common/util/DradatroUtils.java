package com.dradatro.android.common.util;

import android.content.Context;
import android.os.Build;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared helpers under the name most callers use: AppUtils' network, screen, unit and link
 * helpers, and a few for lists. The app's own com.dradatro.android.util.DradatroUtils extends it.
 */
public class DradatroUtils extends AppUtils {

    protected DradatroUtils() {
    }

    /**
     * Tablets smaller than the large ones (600 to 719dp on the shorter side).
     */
    public static boolean isSmallTablet(Context context) {
        return isTablet(context) && !isLargeTablet(context);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    public static boolean containsInterval(Integer[] intervals, int value) {
        return contains(intervals, Integer.valueOf(value));
    }

    public static <T> T getLast(List<T> list) {
        return getLastElement(list);
    }

    public static <T> T getLastElement(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * At most max elements, evenly spread over the list; the last element is always kept.
     */
    public static <T> List<T> sampleList(List<T> list, int max) {
        if (list == null || max <= 0 || list.size() <= max) {
            return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        }
        List<T> result = new ArrayList<T>(max);
        float step = (list.size() - 1) / (float) Math.max(max - 1, 1);
        for (int i = 0; i < max - 1; i++) {
            result.add(list.get(Math.round(i * step)));
        }
        result.add(list.get(list.size() - 1));
        return result;
    }

    /**
     * The music controls need the media session APIs of Android 5 and later; older devices get
     * the placeholder first.
     */
    public static boolean showMusicControlDirectly(Context context) {
        return Build.VERSION.SDK_INT >= 21;
    }
}
