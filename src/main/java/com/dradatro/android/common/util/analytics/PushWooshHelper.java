/*
 * Keeps one lazily built helper that starts the PushWoosh push manager, registers for push
 * notifications, and sends user profile tags and in-app events. updateTags sets the push user ID
 * to the user's uidt, or to the device hardware ID when there is none. It then builds the tag map
 * on a background thread with buildTags and hands it to sendTags on the main thread. Tags describe
 * the user, account and login type, connected partners and networks, which apps from the static
 * package table are installed, and the mobile network codes. sendTags and updateTags do nothing
 * until getInstance has created the singleton, because isEnabled requires it.
 */
package com.dradatro.android.common.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;
import com.pushwoosh.inapp.InAppFacade;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.sharing.provider.TwitterAppProvider;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PushWooshHelper {
    /**
     * Shared formatter for tag timestamps, fixed to UTC and the US locale so tag values do not
     * depend on device settings.
     */
    protected static final SimpleDateFormat dateFormat;
    protected static PushWooshHelper instance;
    /**
     * Maps short app keys to package names; getInstalledAppIds reports the keys whose package is
     * installed.
     */
    protected static Map<String, String> appPackageNames = new HashMap();
    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    public Context context;
    /**
     * Stays null when PushManager.getInstance throws during construction; updateTags checks it
     * before setting the user ID.
     */
    protected PushManager pushManager;

    static {
        // These two entries use explicit keys, and every other package gets its key from
        // registerPackage. The formatter is set up last in the same static block.
        appPackageNames.put("dradatro.lite", "com.dradatro.android");
        appPackageNames.put("dradatro.pro", "com.dradatro.android.pro2");
        registerPackage("com.dradatro.android.altimeter");
        registerPackage("com.dradatro.android.rbmc");
        registerPackage("com.dradatro.android.roadbike.pro");
        registerPackage("com.dradatro.android.mountainbike.lite");
        registerPackage("com.dradatro.android.mountainbike.pro");
        registerPackage("com.dradatro.android.sixpack.lite");
        registerPackage("com.dradatro.android.pedometer.lite");
        registerPackage("com.dradatro.android.pedometer.pro");
        registerPackage("com.dradatro.android.heartrate.lite");
        registerPackage("com.dradatro.android.heartrate.pro");
        registerPackage("com.dradatro.android.situp.lite");
        registerPackage("com.dradatro.android.situp.pro");
        registerPackage("com.dradatro.android.pushup.lite");
        registerPackage("com.dradatro.android.pushup.pro");
        registerPackage("com.dradatro.android.pullup.lite");
        registerPackage("com.dradatro.android.pullup.pro");
        registerPackage("com.dradatro.android.squats.lite");
        registerPackage("com.dradatro.android.squats.pro");
        registerPackage("com.dradatro.android.music");
        registerPackage("com.dradatro.android.altimeter.pro");
        registerPackage("com.dradatro.android.roadbike.lite");
        registerPackage("com.dradatro.android.timer");
        registerPackage("com.dradatro.android.me.lite");
        registerPackage("com.dradatro.android.sleepbetter.lite");
        registerPackage("com.dradatro.android.butttrainer.lite");
        registerPackage("com.dradatro.android.libra.lite");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Startup and registration failures are logged and not rethrown, so the helper is still
     * created even when the manager is missing or only partly set up.
     */
    public PushWooshHelper(Context context) {
        this.context = context.getApplicationContext();
        try {
            this.pushManager = PushManager.getInstance(this.context);
            this.pushManager.onStartup(this.context);
            this.pushManager.registerForPushNotifications();
        } catch (Exception e) {
            Logger.error("PushWoosh", "Couldn't initialize PushWoosh");
        }
    }

    // Keys are the last package segment, or the last two when it ends with ".pro"/".lite".
    private static void registerPackage(String packageName) {
        String packagePrefix;
        Map<String, String> map = appPackageNames;
        int lastDot = packageName.lastIndexOf('.');
        if (packageName.endsWith(".pro") || packageName.endsWith(".lite")) {
            if (lastDot > 0) {
                // Steps back past the ".pro"/".lite" suffix to the previous dot. For example
                // "com.dradatro.android.pushup.pro" gives the key "pushup.pro", while
                // "com.dradatro.android.music" gives "music". A name with no dot is stored under
                // a null key, and a repeated key overwrites the earlier package.
                lastDot = packageName.lastIndexOf('.', lastDot - 1);
            }
        }
        if (lastDot >= 0) {
            packagePrefix = packageName.substring(lastDot + 1);
        } else {
            packagePrefix = null;
        }
        map.put(packagePrefix, packageName);
    }

    /**
     * Lazy singleton: the context is used only on the first call and ignored afterwards.
     */
    public static PushWooshHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushWooshHelper(context);
        }
        return instance;
    }

    /**
     * Does nothing when disabled or for a null map, which is what updateTags passes when buildTags
     * fails. The outcome is only logged from the callback, and exceptions while starting the send
     * are caught and logged.
     */
    public static void sendTags(Map<String, Object> map) {
        if (isEnabled() && map != null) {
            try {
                String log = "" + "sending tags...";
                int i = 0;
                while (i < map.size()) {
                    log = log + "\n[" + (i + 1) + "] " + map.keySet().toArray()[i].toString() + " --> '" + map.get(map.keySet().toArray()[i].toString()) + "'";
                    i++;
                }
                PushManager.sendTags(instance.context, map, new SendPushTagsCallBack() {
                    @Override
                    public void taskStarted() {
                    }

                    @Override
                    public void onSentTagsSuccess(Map<String, String> map) {
                        Logger.debug("PushWoosh", "tags sent successful");
                    }

                    @Override
                    public void onSentTagsError(Exception exception) {
                        Logger.error("PushWoosh", "couldn't send tags");
                    }
                });
            } catch (Exception exp) {
                Logger.error("PushWoosh", "Exception while sending tags! ", exp);
            }
        }
    }

    /**
     * The user ID is set right away. The tag map is built in doInBackground because buildTags
     * reads settings, package and telephony state, and sendTags then runs in onPostExecute on the
     * main thread.
     */
    public static void updateTags() {
        if (isEnabled()) {
            String uidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();
            // A null or empty uidt means no logged-in user, so the device's push hardware ID is
            // used as the user ID instead.
            if (TextUtils.isEmpty(uidt)) {
                Logger.debug("PushWoosh", "setUserId uidt: <HWID> (not logged in)");
                uidt = PushManager.getPushwooshHWID(instance.context);
            } else {
                Logger.debug("PushWoosh", "setUserId uidt: " + uidt);
            }
            if (instance.pushManager != null) {
                instance.pushManager.setUserId(instance.context, uidt);
            }
            Logger.debug("PushWoosh", "updating tags");
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... voids) {
                    Logger.debug("PushWoosh", "loadTags start: " + System.currentTimeMillis());
                    Map<String, Object> map = null;
                    try {
                        // If buildTags throws, null is returned and sendTags then skips sending.
                        map = PushWooshHelper.instance.buildTags();
                        return map;
                    } catch (Exception e) {
                        Logger.error("PushWoosh", "Exception loading pushwoosh tags! " + e.getMessage());
                        return map;
                    } finally {
                        Logger.debug("PushWoosh", "loadTags end: " + System.currentTimeMillis());
                    }
                }

                @Override
                protected void onPostExecute(Map<String, Object> map) {
                    super.onPostExecute(map);
                    PushWooshHelper.sendTags(map);
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * attributes must be non-null, since its size is read before posting.
     */
    private static void postInAppEvent(Activity activity, String eventID, Map<String, Object> attributes) {
        String log = "sending event '" + eventID + "'...";
        for (int i = 0; i < attributes.size(); i++) {
            log = log + "\n[" + (i + 1) + "] " + attributes.keySet().toArray()[i].toString() + " --> '" + attributes.get(attributes.keySet().toArray()[i].toString()) + "'";
        }
        InAppFacade.postEvent(activity, eventID, attributes);
    }

    /**
     * A null activity or empty name is ignored; otherwise a screen_open event with a single
     * screen_name attribute is posted. isEnabled is not checked here, so the caller decides
     * whether push is enabled.
     */
    public static void trackScreenView(Activity activity, String screenName) {
        if (activity != null && !TextUtils.isEmpty(screenName)) {
            Map<String, Object> tags = new HashMap(1);
            tags.put("screen_name", screenName);
            postInAppEvent(activity, "screen_open", tags);
        }
    }

    /**
     * False for a null intent; otherwise true only when the PUSH_RECEIVE_EVENT extra is present.
     */
    public static boolean hasPushReceiveExtra(Intent intent) {
        return intent != null && intent.hasExtra("PUSH_RECEIVE_EVENT");
    }

    /**
     * Needs both the singleton and the configuration flag, while isPushWooshEnabled reads only the
     * flag.
     */
    public static boolean isEnabled() {
        return instance != null && isPushWooshEnabled();
    }

    protected static boolean isPushWooshEnabled() {
        return ApplicationStatus.getInstance().getProjectConfiguration().isPushWooshEnabled();
    }

    /**
     * Builds the full tag map from current user settings. Every key is always put; details that
     * are not known get null or an empty string. For example, registered_at and age_group are
     * empty and connected_partner_apps is null for a logged-out user.
     */
    protected Map<String, Object> buildTags() {
        Map<String, Object> map = new HashMap();
        map.put("uidt", ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get());
        map.put("first_name", ViewModel.getInstance().getSettingsViewModel().getUserSettings().firstName.get());
        map.put("last_name", ViewModel.getInstance().getSettingsViewModel().getUserSettings().lastName.get());
        // Stays unknown when logged out or when the stored gender is anything other than m or f.
        String gender = "unknown";
        if (isUserLoggedIn()) {
            String genderFromSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings().gender.get();
            if (genderFromSettings.equals("m")) {
                gender = "male";
            } else if (genderFromSettings.equals("f")) {
                gender = "female";
            }
        }
        map.put("gender", gender);
        map.put("first_app_session_at", formatTimestamp(ViewModel.getInstance().getSettingsViewModel().getAppSettings().firstAppStart.get()));
        map.put("registered_at", !isUserLoggedIn() ? "" : formatTimestamp(ViewModel.getInstance().getSettingsViewModel().getUserSettings().createdAt.get()));
        String ageGroupValue = "";
        // Buckets are tested from the youngest up: age 30 misses 13-17 and 18-24 and lands in
        // 25-34, while 60 falls through to 55+.
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            int age = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getAge();
            String ageGroup;
            if (age < 13 || age > 17) {
                if (age < 18 || age > 24) {
                    if (age < 25 || age > 34) {
                        if (age < 35 || age > 44) {
                            if (age < 45 || age > 54) {
                                ageGroup = "55+";
                            } else {
                                ageGroup = "45-54";
                            }
                        } else {
                            ageGroup = "35-44";
                        }
                    } else {
                        ageGroup = "25-34";
                    }
                } else {
                    ageGroup = "18-24";
                }
            } else {
                ageGroup = "13-17";
            }
            ageGroupValue = ageGroup;
        }
        map.put("age_group", ageGroupValue);
        map.put("app_platform", "android");
        map.put("app_feature_set", ApplicationStatus.getInstance().getProjectConfiguration().isPro() ? "pro" : "lite");
        // Only the three gold statuses pass through unchanged; any other status of a logged-in
        // user is reported as basic.
        String accountType = "not_logged_in";
        if (isUserLoggedIn()) {
            String membershipStatus = ViewModel.getInstance().getSettingsViewModel().getUserSettings().membershipStatus.get();
            if (membershipStatus.equals("gold.gift")) {
                accountType = "gold.gift";
            } else if (membershipStatus.equals("gold.paid")) {
                accountType = "gold.paid";
            } else if (membershipStatus.equals("gold.trial")) {
                accountType = "gold.trial";
            } else {
                accountType = "basic";
            }
        }
        map.put("account_type", accountType);
        Integer loginType = ViewModel.getInstance().getSettingsViewModel().getUserSettings().loginType.get();
        String loginMethod = "not_logged_in";
        // Logged-out users switch on -1, and codes without a case, such as 4, keep not_logged_in.
        // The result is lowercased with a fixed locale, so code 1 gives email.
        switch (!isUserLoggedIn() ? -1 : loginType) {
            case 1:
                loginMethod = "Email";
                break;
            case 2:
                loginMethod = "Facebook";
                break;
            case 3:
                loginMethod = "Google+";
                break;
            case 5:
                loginMethod = "Docomo";
                break;
        }
        map.put("login_method", loginMethod.toLowerCase(Locale.US));
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        List<String> partners = null;
        if (user.isUserLoggedIn()) {
            partners = new ArrayList();
            if (user.isGoogleFitApiConnected.get().booleanValue()) {
                partners.add("googlefit");
            }
            if (user.isDocomoConnected.get().booleanValue()) {
                partners.add("docomo");
            }
            if (user.isMyFitnessPalConnected.get().booleanValue()) {
                partners.add("myfitnesspal");
            }
            if (user.isJawboneConnected.get().booleanValue()) {
                partners.add("jawbone");
            }
            // An empty list is stored as null, the same value a logged-out user gets.
            if (partners.size() <= 0) {
                partners = null;
            }
        }
        map.put("connected_partner_apps", partners);
        List<String> connectedNetworks = new ArrayList();
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().hasFacebookAccessToken()) {
            connectedNetworks.add("facebook");
        }
        if (TwitterAppProvider.getInstance(this.context).hasAccessToken()) {
            connectedNetworks.add("twitter");
        }
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleDradatroConnected.get().booleanValue()) {
            connectedNetworks.add("google_plus");
        }
        // Stored as null rather than as an empty list when no network is connected.
        if (connectedNetworks.size() <= 0) {
            connectedNetworks = null;
        }
        map.put("connected_social_networks", connectedNetworks);
        map.put("installed_apps", getInstalledAppIds());
        map.put("app_branch", ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch());
        // A null service gives null for both mobile codes.
        TelephonyManager manager = (TelephonyManager) this.context.getSystemService("phone");
        String countryCode = null;
        String networkCode = null;
        String networkOperator = manager == null ? null : manager.getNetworkOperator();
        // The operator string holds the country code in its first three characters and the network
        // code after them. For example "12345" gives 123 and 45, while a three-character string
        // gives only the country code.
        if (!(networkOperator == null || networkOperator.length() <= 2)) {
            countryCode = networkOperator.substring(0, 3);
        }
        if (!(networkOperator == null || networkOperator.length() <= 3)) {
            networkCode = networkOperator.substring(3);
        }
        map.put("mobile_country_code", countryCode);
        map.put("mobile_network_code", networkCode);
        return map;
    }

    /**
     * Returns null for a null timestamp, otherwise the UTC time to the minute; for example 90000
     * ms gives 1970-01-01 00:01.
     */
    protected static String formatTimestamp(Long timestamp) {
        if (timestamp != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(timestamp.longValue());
            return dateFormat.format(calendar.getTime());
        }
        return null;
    }

    private static boolean isUserLoggedIn() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
    }

    protected static Long getUserId() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
    }

    /**
     * Keys come out in HashMap order, which is not fixed; null is returned instead of an empty
     * list when none of the packages is installed.
     */
    private List<String> getInstalledAppIds() {
        List<String> result = new ArrayList();
        for (Map.Entry<String, String> entry : appPackageNames.entrySet()) {
            if (DradatroUtils.isPackageInstalled(this.context, (String) entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        if (result.size() <= 0) {
            result = null;
        }
        return result;
    }
}
