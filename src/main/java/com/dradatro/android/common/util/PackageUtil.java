/*
 * Package and process queries against the platform package and activity managers: whether a
 * package is installed or enabled, whether a service class is running, and the major version of
 * the running app.
 */
package com.dradatro.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtil {
    /**
     * Gives the same answer as AppUtils.isPackageInstalled but requests only metadata.
     */
    public static boolean isPackageInstalled(Context context, String packageId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageId, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ne) {
            return false;
        }
    }

    /**
     * False when the package is not installed, otherwise the application's enabled flag.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageInfo info = AppUtils.getPackageInfo(context, packageName);
        if (info == null) {
            return false;
        }

        return info.applicationInfo.enabled;
    }

    /**
     * Compares the fully qualified class name against every running service; returns false for a
     * null context.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String className = serviceClass.getName();
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the part before the first dot, e.g. versionName 3.12.1 gives 3; returns 0 if the app's
     * own package cannot be found.
     */
    public static int getMajorVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = version.split("\\." /* aka [.] */)[0];
            return Integer.parseInt(version);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
