/*
 * Builds the list of other apps to promote, at most maxApps entries, leaving out any app whose
 * package or a legacy package is already installed. getApps clears a shared static list and offers
 * every known product in a fixed order through addApp. addApp filters by the cap, duplicate app id
 * and installed packages, and moves the running app's product to the front. The list and the
 * remembered current app id are static, so calls are not independent: each getApps call refills
 * the same list object that earlier callers received.
 */
package com.dradatro.android.common.util;

import android.content.Context;

import com.dradatro.android.common.AppResources;

import java.util.ArrayList;
import java.util.List;

public final class AppListProvider {
    /**
     * Display data for one promoted app: icon and title resource ids, an app id shared by the lite
     * and pro edition of the same product, and whether this entry is the pro edition.
     */
    public static final class AppEntry {
        private final String appId;
        private int iconResId;
        private final boolean isPro;
        private int titleResId;

        public AppEntry(int iconResId, int titleResId, String appId, boolean isPro) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.isPro = isPro;
            this.appId = appId;
        }

        public final int getIconResId() {
            return iconResId;
        }

        public final int getTitleResId() {
            return titleResId;
        }

        /**
         * Returns the edition string that the link code also uses, "pro" or "lite".
         */
        public final String getEdition() {
            return isPro ? "pro" : "lite";
        }

        public final String getAppId() {
            return appId;
        }
    }

    /**
     * Public and mutable; addApp stops adding once the list holds this many entries, so products
     * offered later in getApps are the first to be dropped.
     */
    public static int maxApps = 6;
    /**
     * Shared across calls and returned directly to callers, so it is cleared and refilled on every
     * getApps call.
     */
    private static ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
    /**
     * Set by addApp when an offered package is the running app's own package, and kept across
     * getApps calls.
     */
    private static String currentAppId;

    public static List<AppEntry> getApps(final Context context) {
        // Clearing first matters because the same list object is returned each time; without it
        // entries would pile up across calls.
        apps.clear();

        // default products
        addApp(context, new AppEntry(AppResources.AppIcons.mainAppLite, AppResources.StringResources.appNameMainAppLite, "dradatro", false),
               "com.dradatro.android", "com.dradatro.android.pro2");
        // Lite entries come first, and for a product with both editions the pro package is passed
        // as a legacy name, so the lite entry is hidden when the pro edition is installed.
        addApp(context, new AppEntry(AppResources.AppIcons.me, AppResources.StringResources.appNameMe, "me", false),
               "com.dradatro.android.me.lite");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconSixpack, AppResources.StringResources.appNameSixpack, "sixpack", false),
               "com.dradatro.android.sixpack.lite");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconRoadbikeLite, AppResources.StringResources.appNameRoadbikeLite, "roadbike", false),
               "com.dradatro.android.roadbike.lite", "com.dradatro.android.roadbike.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconMountainbikeLite, AppResources.StringResources.appNameMountainbikeLite, "mountainbike", false),
               "com.dradatro.android.mountainbike.lite", "com.dradatro.android.mountainbike.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconSleepbetter, AppResources.StringResources.appNameSleepbetter, "sleepbetter", false),
               "com.dradatro.android.sleepbetter.lite");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconButttrainer, AppResources.StringResources.appNameButttrainer, "butttrainer", false),
               "com.dradatro.android.butttrainer.lite");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconPedometerLite, AppResources.StringResources.appNamePedometerLite, "pedometer", false),
               "com.dradatro.android.pedometer.lite", "com.dradatro.android.pedometer.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconLibra, AppResources.StringResources.appNameLibra, "libra", false),
               "com.dradatro.android.libra.lite");
        addApp(context, new AppEntry(AppResources.AppIcons.pushupsLite, AppResources.StringResources.appNamePushupsLite, "pushups", false),
               "com.dradatro.android.pushup.lite", "com.dradatro.android.pushup.pro");
        addApp(context, new AppEntry(AppResources.AppIcons.situpsLite, AppResources.StringResources.appNameSitupsLite, "situps", false),
               "com.dradatro.android.situp.lite", "com.dradatro.android.situp.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconHeartrateLite, AppResources.StringResources.appNameHeartrateLite, "heartrate", false),
               "com.dradatro.android.heartrate.lite", "com.dradatro.android.heartrate.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconNutritionQuiz, AppResources.StringResources.appNameNutritionQuiz, "NutritionQuiz",
                                     false), "com.dradatro.android.nutritionmyth.lite", "com.dradatro.android.nutritionmyth.pro");

        // pro products
        addApp(context, new AppEntry(AppResources.AppIcons.mainAppPro, AppResources.StringResources.appNameMainAppPro, "dradatro", true),
               "com.dradatro.android.pro2");
        // A pro entry is only added when its product's lite entry was not, for example because the
        // lite package is installed; if the lite entry was added, the shared app id makes addApp
        // skip this one as a duplicate.
        addApp(context, new AppEntry(AppResources.DrawableIds.iconRoadbikePro, AppResources.StringResources.appNameRoadbikePro, "roadbike", true),
               "com.dradatro.android.roadbike.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconMountainbikePro, AppResources.StringResources.appNameMountainbikePro, "mountainbike", true),
               "com.dradatro.android.mountainbike.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconPedometerPro, AppResources.StringResources.appNamePedometerPro, "pedometer", true),
               "com.dradatro.android.pedometer.pro");

        // These lite entries come after several pro entries, so with the default cap of 6 they
        // only get whatever slots are left, in this order.
        addApp(context, new AppEntry(AppResources.AppIcons.squatsLite, AppResources.StringResources.appNameSquatsLite, "squats", false),
               "com.dradatro.android.squats.lite", "com.dradatro.android.squats.pro");
        addApp(context, new AppEntry(AppResources.AppIcons.pullupsLite, AppResources.StringResources.appNamePullupsLite, "pullups", false),
               "com.dradatro.android.pullup.lite", "com.dradatro.android.pullup.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconAltimeterLite, AppResources.StringResources.appNameAltimeterLite, "altimeter", false),
               "com.dradatro.android.altimeter", "com.dradatro.android.altimeter.pro");
        addApp(context, new AppEntry(AppResources.AppIcons.pushupsPro, AppResources.StringResources.appNamePushupsPro, "pushups", true),
               "com.dradatro.android.pushup.pro");
        addApp(context, new AppEntry(AppResources.AppIcons.situpsPro, AppResources.StringResources.appNameSitupsPro, "situps", true),
               "com.dradatro.android.situp.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconHeartratePro, AppResources.StringResources.appNameHeartratePro, "heartrate", true),
               "com.dradatro.android.heartrate.pro");
        addApp(context, new AppEntry(AppResources.AppIcons.squatsPro, AppResources.StringResources.appNameSquatsPro, "squats", true),
               "com.dradatro.android.squats.pro");
        addApp(context, new AppEntry(AppResources.AppIcons.pullupsPro, AppResources.StringResources.appNamePullupsPro, "pullups", true),
               "com.dradatro.android.pullup.pro");
        addApp(context, new AppEntry(AppResources.DrawableIds.iconAltimeterPro, AppResources.StringResources.appNameAltimeterPro, "altimeter", true),
               "com.dradatro.android.altimeter.pro");

        return apps;
    }

    /**
     * Checks run in this order: cap, duplicate app id, remembering the current app, installed
     * package, installed legacy packages, and then insertion. legacyPackageNames are other
     * packages whose presence also hides the entry.
     */
    private static void addApp(final Context context, final AppEntry app, final String packageName, final String... legacyPackageNames) {
        if (apps.size() >= maxApps) {
            return;
        }

        // skip entries whose app id is already listed
        String appId = app.getAppId();
        boolean exists = false;
        if (appId != null) {
            for (final AppEntry entry : apps) {
                if (appId.equals(entry.getAppId())) {
                    exists = true;
                    break;
                }
            }
        }

        if (exists) {
            return;
        }

        // remember the app id of the running app
        if (packageName.equals(context.getPackageName())) {
            currentAppId = app.getAppId();
        }

        // if app is installed ignore it
        if (AppUtils.isPackageInstalled(context, packageName)) {
            return;
        }

        // if legacy app is installed ignore it
        for (String legacyAppName : legacyPackageNames) {
            if (AppUtils.isPackageInstalled(context, legacyAppName)) {
                return;
            }
        }

        // Example: inside the lite main app, currentAppId becomes "dradatro" and the lite entry
        // returns as installed. The later pro entry with the same id, if not installed and the cap
        // is not reached, is inserted at index 0 so the upgrade shows first.
        if (app.getAppId().equals(currentAppId)) {
            apps.add(0, app);
        } else {
            apps.add(app);
        }
    }
}
