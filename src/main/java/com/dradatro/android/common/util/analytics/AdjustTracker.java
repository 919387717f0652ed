/*
 * Reports app analytics to the Adjust SDK through one shared instance. The tracker builds a
 * TrackingData snapshot of user, device, version and UTM values, then sends events with those
 * values as callback parameters. Activity start and stop calls, screen changes, logout,
 * register-screen and session-end notices all update shared flags. onScreenChanged and
 * trackCoreActivity read those flags to decide when to send an "AppSession" event and at most one
 * "CoreActivity" event per session. init must run first, because it stores the context that the
 * tracking, stop and screen methods use, and trackUtmParameters stores the UTM values that
 * createTrackingData later reads.
 */
package com.dradatro.android.common.util.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.TrackingViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** AdjustTracker used for tracking in Adjust.com. */
public class AdjustTracker {
    /** The instance of tracker. */
    private static AdjustTracker instance;
    /** The instance of context. */
    private Context context;
    /** The instance of activityCount. */
    private int activityCount;
    /** The instance of app session active. */
    private boolean appSessionActive;
    /** The instance of core activity tracked. */
    private boolean coreActivityTracked;
    /** The instance of user logged out. */
    private boolean userLoggedOut;
    /** If true, the session has ended. */
    private boolean sessionEnded;
    /** If true, the activity is running. */
    private boolean activityRunning;
    /** If true, a new session is pending. */
    private boolean newSessionPending;
    /** The current screen. */
    private String currentScreen;
    /** If true, the register screen has been shown. */
    private boolean registerScreenShown;
    /** The isPro value. */
    private final boolean isPro = ApplicationStatus.getInstance().getProjectConfiguration().isPro();
    /** The instance of last session prop. */
    private int lastSessionProp = -1;
    /** If true, the app is paused. */
    private boolean appPaused = false;
    /** The instance of pause time stamp. */
    private long pauseTimeStamp = -1;
    /** The instance of orientation. */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /** The instance of uidt. */
    private String uidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();


    /** Gets instance of {@link AdjustTracker}. */
    public static AdjustTracker getInstance() {
        // The instance is created on the first call. Its field initializers read the pro flag and
        // the uidt from ApplicationStatus and ViewModel, so both must be ready before this is
        // first called.
        if(instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    /**
     * Creates trackingdata.
     * @param context The application context.
     * @return The created trackingdata.
     */
    public static TrackingData createTrackingData(Context context) {
        TrackingData trackingData = new TrackingData();
        // This value is sent as the "cv" callback parameter.
        trackingData.customVersion = 1;

        String uidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();
        // An empty uidt becomes null. The equals call needs a non-null setting value.
        trackingData.uidt = (uidt.equals("")) ? null : uidt;

        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // getRawOffset ignores daylight saving. Hours come from truncating conversion: 3600000
        // gives "+01:00", 0 gives "+00:00", and -18000000 gives "-05:00" because the width of 3
        // counts the minus sign. 19800000 (5.5 h) becomes "+05:00".
        int timezoneOffset = timezone.getRawOffset();

        String format = timezoneOffset >= 0 ? "%s%02d:00" : "%s%03d:00";
        trackingData.timezoneOffset = String.format(format, timezoneOffset < 0 ? "" : "+",
                TimeUnit.HOURS.convert(timezoneOffset, TimeUnit.MILLISECONDS));

        String version = ApplicationStatus.getInstance().getAppInfo().versionName;
        int atPos = version.indexOf('@');
        // Keeps the part before the first '@', so "1.2.3@build" becomes "1.2.3". A version without
        // '@' is kept whole.
        trackingData.appVersion = version.substring(0, atPos == -1 ? version.length() : version.indexOf('@'));

        trackingData.proUser = ApplicationStatus.getInstance().getProjectConfiguration().isPro();

        trackingData.deviceName = Build.MODEL;

        // The device class is 9 when the model contains "sdk" or "Emulator". Otherwise it is 2 for
        // a tablet, 1 when the telephony phone type is not PHONE_TYPE_NONE, and 0 in all other
        // cases.
        int deviceClass = 0;
        if(!Build.MODEL.contains("sdk") && !Build.MODEL.contains("Emulator")) {
            deviceClass = DradatroUtils.isTablet(context) ? 2 :
                    (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ? 1 : 0);
        } else {
            deviceClass = 9;
        }
        trackingData.deviceClass = deviceClass;

        // These are the UTM values and premium trigger last stored by trackUtmParameters.
        TrackingViewModel trackingViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel();

        trackingData.utmCampaign = trackingViewModel.utmCampaign.get();
        trackingData.utmSource = trackingViewModel.utmSource.get();
        trackingData.utmMedium = trackingViewModel.utmMedium.get();
        trackingData.utmContent = trackingViewModel.utmContent.get();
        trackingData.utmTerm = trackingViewModel.utmTerm.get();

        trackingData.premiumTrigger = trackingViewModel.premiumTrigger.get();

        return trackingData;
    }

    /**
     * Initializes the tracker.
     * @param context The application context.
     * @param sandbox If the sandbox environment should be used.
     */
    public final void init(Context context, boolean sandbox) {
        // Only the application context is kept. A non-null context is what trackPurchase and
        // trackCoreActivity check to tell that init has run.
        this.context = context.getApplicationContext();
        String env;

        if(sandbox) {
            env = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            env = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }

        ProjectConfiguration projectConfiguration = ApplicationStatus.getInstance().getProjectConfiguration();
        String token = projectConfiguration.getAdjustToken();
        AdjustConfig config = new AdjustConfig(this.context, token, env);

        // Verbose SDK logging is switched on only for developer versions.
        if(projectConfiguration.isDeveloperVersion()) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        Adjust.onCreate(config);
    }

    /**
     * Tracks event with given name and trackingdata.
     * @param eventName Name of the event.
     * @param trackingData Trackingdata which should be tracked.
     */
    public final void trackEvent(String eventName, TrackingData trackingData) {
        // A null argument is only logged. The event can still be sent, just without callback
        // parameters.
        if(trackingData == null) {
            LogFacade.debug("AdjustTracker", "no custom data field");
        }

        // A lastSessionProp of -1 means no pro state has been recorded yet. In that case
        // previousPro is forced to null and the value stays -1, so "php" is left out. Later calls
        // copy the previous pro state. For example, a first event with proUser true sends no "php"
        // and records 1, and the next event then sends "php" as true.
        if(trackingData != null && lastSessionProp == -1) {
            trackingData.previousPro = null;
            lastSessionProp = trackingData.previousPro != null ? trackingData.previousPro.booleanValue() ? 1 : 0 : -1;
        } else if(trackingData != null) {
            trackingData.previousPro = Boolean.valueOf(lastSessionProp == 1);
        }

        // A repeated CoreActivity is dropped before anything is sent or recorded. It can be sent
        // again only after an AppSession resets coreActivityTracked.
        if("CoreActivity".equals(eventName) && coreActivityTracked) {
            // do not track duplicate coreactivity events
        } else {
            if("CoreActivity".equals(eventName) && !coreActivityTracked) {
                coreActivityTracked = true;
            }

            // Starting a session clears the pause time, marks the session active and refreshes the
            // cached uidt that onScreenChanged compares against.
            if("AppSession".equals(eventName)) {
                pauseTimeStamp = -1;
                appSessionActive = true;
                uidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();
            }

            LogFacade.debug("AdjustTracker", "Tracked " + eventName);

            // With no token configured for the name, nothing reaches Adjust. The debug log above
            // has still been written and the pro state below is still recorded.
            String eventToken = ApplicationStatus.getInstance().getProjectConfiguration().getAdjustEventToken(eventName);
            if(eventToken != null) {
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);

                if(trackingData != null) {
                    adjustEvent.addCallbackParameter("cv", String.valueOf(trackingData.customVersion));

                    // The uidt is left out while onUserLoggedOut has marked the user as logged
                    // out.
                    if(!userLoggedOut) {
                        adjustEvent.addCallbackParameter("uidt", trackingData.uidt);
                    }

                    adjustEvent.addCallbackParameter("tzo", trackingData.timezoneOffset);
                    adjustEvent.addCallbackParameter("appv", trackingData.appVersion);
                    adjustEvent.addCallbackParameter("chp", String.valueOf(trackingData.proUser));

                    if(trackingData.previousPro != null)
                        adjustEvent.addCallbackParameter("php", String.valueOf(trackingData.previousPro));

                    adjustEvent.addCallbackParameter("dna", trackingData.deviceName);
                    adjustEvent.addCallbackParameter("dcid", String.valueOf(trackingData.deviceClass));

                    // The premium trigger is attached only to purchases whose product id contains
                    // "gold".
                    if("InAppPurchase".equals(eventName)) {
                        adjustEvent.addCallbackParameter("iap", trackingData.iapProductId);

                        if(trackingData.iapProductId.contains("gold")) {
                            adjustEvent.addCallbackParameter("ptr", trackingData.premiumTrigger);
                        }
                    }

                    adjustEvent.addCallbackParameter("ucam", trackingData.utmCampaign);
                    adjustEvent.addCallbackParameter("usrc", trackingData.utmSource);
                    adjustEvent.addCallbackParameter("umed", trackingData.utmMedium);
                    adjustEvent.addCallbackParameter("ucon", trackingData.utmContent);
                    adjustEvent.addCallbackParameter("uter", trackingData.utmTerm);
                }

                // Revenue is set only for purchases. trackPurchase fills in the revenue and
                // currency this reads.
                if("InAppPurchase".equals(eventName)) {
                    adjustEvent.setRevenue(trackingData.revenue, trackingData.currency);
                }

                // Invalid events are not sent. Exceptions from the SDK are logged and not
                // rethrown.
                if(adjustEvent.isValid()) {
                    try {
                        Adjust.trackEvent(adjustEvent);
                    } catch(Exception e) {
                        LogFacade.error("AdjustTracker", "Adjust-Tracking exception " + e.getMessage());
                    }
                }
            }

            if(trackingData != null) {
                // The pro state recorded here becomes the previousPro ("php") of the next event.
                lastSessionProp = trackingData.proUser ? 1 : 0;
            }
        }
    }

    /**
     * Tracks the purchase event.
     * @param productId The product id.
     * @param currency The currency.
     * @param revenue The revenue.
     */
    public final void trackPurchase(String productId, String currency, double revenue) {
        // This returns early until init has stored a context.
        if(context == null) {
            LogFacade.error("AdjustTracker", "AdjustTracker not initialized");
            return;
        }

        TrackingData trackingData = createTrackingData(context);
        trackingData.iapProductId = productId;
        trackingData.currency = currency;
        trackingData.revenue = revenue;
        // Once created, getInstance returns this same object, so the call reaches this tracker's
        // own state.
        getInstance().trackEvent("InAppPurchase", trackingData);
    }

    /**
     * Tracks the core activity event.
     * @param sessionDuration The session duration.
     * @param paused The paused flag.
     */
    public final void trackCoreActivity(long sessionDuration, boolean paused) {
        if(context == null) {
            LogFacade.error("AdjustTracker", "AdjustTracker not initialized");
            return;
        }

        // Clearing this flag ends the wait that markSessionEnded started, so onScreenChanged no
        // longer holds back sessions with "Activity running".
        activityRunning = false;

        // A session deferred by onScreenChanged is sent first. coreActivityTracked is then reset,
        // so the CoreActivity check below can fire in the same call.
        if(newSessionPending) {
            trackEvent("AppSession", createTrackingData(context));
            newSessionPending = false;

            appSessionActive = true;
            coreActivityTracked = false;
        }

        if(!coreActivityTracked) {
            // Durations under 300000 ms (five minutes) send no CoreActivity. For example, 299999
            // is skipped and 300000 is tracked.
            if(sessionDuration < 300000L && 300000L != -1) {
                LogFacade.debug("AdjustTracker", "No CoreActivity tracked: Activity too short");
            } else {
                trackEvent("CoreActivity", createTrackingData(context));
                // This flag keeps any further CoreActivity out until the next AppSession.
                coreActivityTracked = true;
            }
        } else {
            LogFacade.debug("AdjustTracker", "No CoreActivity tracked: Session has already a CoreActivity");
        }
    }

    /**
     * Counts started activities. onActivityStopped decrements the count, and a count of zero or
     * less is treated as the app being in the background.
     */
    public final void onActivityStarted() {
        activityCount += 1;
        LogFacade.debug("AdjustTracker", "App started, activityCount: " + activityCount);
    }

    public final void onActivityStopped() {
        activityCount -= 1;
        // A stop where the orientation differs from the stored one is treated as a rotation, not a
        // pause. The count is still decremented and the new orientation is stored. This reads
        // resources from the context, so init must have run.
        int orientation = context.getResources().getConfiguration().orientation;
        LogFacade.debug("AdjustTracker", "Orientation: " + orientation);
        if(this.orientation == orientation) {
            // The pause time is recorded only while an AppSession is active. onScreenChanged
            // measures its five-minute window from it.
            if(activityCount <= 0) {
                if(appSessionActive) {
                    pauseTimeStamp = System.currentTimeMillis();
                }
                appPaused = true;
                LogFacade.debug("AdjustTracker", "App paused, activityCount: " + activityCount);
            } else {
                appPaused = false;
                LogFacade.debug("AdjustTracker", "App not paused, activityCount: " + activityCount);
            }
        } else {
            LogFacade.debug("AdjustTracker", "App not paused: Orientation changed");
            this.orientation = orientation;
        }
    }

    /**
     * This acts only when the app is paused with no started activities. It does not touch
     * userLoggedOut, coreActivityTracked, newSessionPending or lastSessionProp.
     */
    public final void onAppKilled() {
        if(appPaused && activityCount <= 0) {
            LogFacade.debug("AdjustTracker", "App killed, activitycount: " + activityCount);
            pauseTimeStamp = -1;
            appSessionActive = false;
            sessionEnded = false;
            activityRunning = false;
            registerScreenShown = false;
            currentScreen = "";
            appPaused = false;
        }
    }

    /**
     * Sets sessionEnded and activityRunning and drops any pause time. Until trackCoreActivity
     * clears activityRunning, main-screen visits with the same uidt send no session.
     */
    public final void markSessionEnded(boolean isSessionRunning) {
        activityRunning = true;
        sessionEnded = true;
        pauseTimeStamp = -1;
    }

    /**
     * While this flag is set the uidt is left out of events. The next main-screen visit clears it
     * and sends a session.
     */
    public final void onUserLoggedOut(boolean isLoggedOut) {
        userLoggedOut = isLoggedOut;
        appSessionActive = false;
        LogFacade.debug("AdjustTracker", "User logged out: " + userLoggedOut);
    }

    /**
     * An AppSession is sent only on the "main" screen. It is held back after a register screen,
     * while a session ended, within five minutes of a pause, with more than one activity open, or
     * while a session is still active. For example, a return to main six minutes after a pause
     * with one activity open sends an AppSession.
     */
    public final void onScreenChanged(String currentScreen) {
        this.currentScreen = currentScreen;
        LogFacade.debug("AdjustTracker", "Current screen: " + this.currentScreen);
        boolean sessionTracked = true;
        // The current uidt is compared with the one cached when the tracker was created or the
        // last AppSession was sent. A different uidt skips all the holds and sends a session.
        final String uidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();

        if(!"main".equals(this.currentScreen)) { //If current screen is not main screen
            // Reaching the register screen clears the flag set by onRegisterScreen.
            if("register".equals(this.currentScreen)) {
                registerScreenShown = false;
            }
            LogFacade.debug("AdjustTracker", "No Session tracked: Not on mainscreen: " + this.currentScreen);
            sessionTracked = false;
        } else if(registerScreenShown) { //If register screen was shown before
            // The first main-screen visit after a register screen is held back once.
            registerScreenShown = false;
            sessionTracked = false;
        } else if(userLoggedOut) { //If the user just logged out
            // The first main-screen visit after a logout always sends a session and clears the
            // pause state.
            userLoggedOut = false;
            appPaused = false;
        } else if(this.uidt.equals(uidt)) { //If user still uses the same uidt
            if(sessionEnded) { //If session ended --> Save new session for later tracking
                if(activityRunning) {
                    LogFacade.debug("AdjustTracker", "No Session tracked: Activity running");
                    sessionTracked = false;
                } else if(appPaused) {
                    // The deferred session is sent by the next trackCoreActivity call.
                    newSessionPending = true;
                    appPaused = false;
                    LogFacade.debug("AdjustTracker", "No Session tracked: Next CoreActivity will track new Session");
                    sessionTracked = false;
                } else if(appSessionActive) {
                    LogFacade.debug("AdjustTracker", "No Session tracked: AppSession active");
                    sessionTracked = false;
                } else {
                    // With a session ended and no flag set, no session is sent either.
                    sessionTracked = false;
                }
            } else if(appPaused) { //If app paused
                // A return within 300000 ms of the recorded pause continues the old session. For
                // example, a pause two minutes ago counts as still active. A missing pause time
                // (-1) skips this hold.
                if(pauseTimeStamp != -1 && (pauseTimeStamp + 300000L) > System.currentTimeMillis()) {
                    LogFacade.debug("AdjustTracker", "No Session tracked: 5 minutes not passed");
                    appSessionActive = true;
                    sessionTracked = false;
                } else if(activityCount > 1) {
                    LogFacade.debug("AdjustTracker", "No Session tracked: multiple screens open");
                    sessionTracked = false;
                } else {
                    // Resetting these flags lets the code below send a fresh AppSession.
                    appSessionActive = false;
                    appPaused = false;
                }
            } else if(appSessionActive) {
                LogFacade.debug("AdjustTracker", "No Session tracked: AppSession active");
                sessionTracked = false;
            }
        }

        // After an AppSession, coreActivityTracked is reset so the next trackCoreActivity can send
        // that session's CoreActivity.
        if(sessionTracked) {
            trackEvent("AppSession", createTrackingData(context));
            coreActivityTracked = false;
        }
    }

    /**
     * The empty screen name does not match "main", and the flag holds back the next main-screen
     * session.
     */
    public final void onRegisterScreen() {
        registerScreenShown = true;
        currentScreen = "";
    }

    /**
     * Nothing happens for a null referrer or while the app is not in the foreground. Only
     * referrers containing "utm" are parsed. A missing key becomes "not_set", except that source
     * becomes "referral" and medium becomes "unknown" when hasReferral is true. For example,
     * "utm_source=google&utm_medium=cpc" stores google and cpc, and the other three values become
     * not_set.
     */
    public final void trackUtmParameters(String referrer, boolean hasReferral, boolean isFirstLaunch) {
        if(referrer != null) {
            if(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.get()) {
                TrackingViewModel trackingViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel();

                if(referrer.contains("utm")) {
                    Map<String, String> parts = new HashMap<>();
                    // An &-separated part without '=' is skipped. Values are stored without URL
                    // decoding, and for a repeated key the last value wins.
                    for(String pair : referrer.split("&")) {
                        // The limit of -1 keeps empty values, so "utm_term=" stores an empty
                        // string. Text after a second '=' is dropped, so "a=b=c" stores "b".
                        String[] keyValue = pair.split("=", -1);
                        if(keyValue.length > 1) {
                            parts.put(keyValue[0], keyValue[1]);
                        }
                    }

                    if(parts.containsKey("utm_source")) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmSource.set(parts.get("utm_source"));
                    } else if(hasReferral) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmSource.set("referral");
                    } else {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmSource.set("not_set");
                    }

                    if(parts.containsKey("utm_campaign")) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmCampaign.set(parts.get("utm_campaign"));
                    } else {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmCampaign.set("not_set");
                    }

                    if(parts.containsKey("utm_medium")) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmMedium.set(parts.get("utm_medium"));
                    } else if(hasReferral) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmMedium.set("unknown");
                    } else {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmMedium.set("not_set");
                    }

                    if(parts.containsKey("utm_content")) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmContent.set(parts.get("utm_content"));
                    } else {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmContent.set("not_set");
                    }

                    if(parts.containsKey("utm_term")) {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmTerm.set(parts.get("utm_term"));
                    } else {
                        ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmTerm.set("not_set");
                    }
                }

                // On a first launch with a referral, the trigger joins the stored values in
                // campaign, source, medium, content and term order, such as
                // "spring|google|cpc|not_set|not_set". If the referrer had no "utm", the
                // previously stored values are used. It is later sent as "ptr" on "gold"
                // purchases.
                if(hasReferral && isFirstLaunch) {
                    trackingViewModel.premiumTrigger.set(trackingViewModel.utmCampaign.get() + "|" +
                            trackingViewModel.utmSource.get() + "|" +
                            trackingViewModel.utmMedium.get() + "|" +
                            trackingViewModel.utmContent.get() + "|" +
                            trackingViewModel.utmTerm.get()
                    );
                }
            }
        }
    }
}
