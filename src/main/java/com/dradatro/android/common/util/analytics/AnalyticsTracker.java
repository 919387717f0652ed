/*
 * Sends analytics for login, registration, screen and event calls to a Google Analytics tracker,
 * to AdjustTracker, to ApptimizeUtil and to PushWooshHelper screen views. Configuration flags read
 * once in the constructor decide which of these run. All Google Analytics work goes through
 * ensureTrackerReady. It builds the shared tracker on first use and sends an app view with user
 * dimensions when the tracker is created or the user's membership status has changed.
 * trackDuration is the common event path the login methods use, and trackScreen drops repeated
 * calls for the screen it already recorded.
 */
package com.dradatro.android.common.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import gueei.binding.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsTracker implements com.dradatro.android.analytics.AnalyticsTracker {
    /**
     * Membership status sent with the last app view; ensureTrackerReady compares the current
     * status with it to decide whether to resend user dimensions.
     */
    private String lastMembershipStatus;
    /**
     * Last screen passed to trackScreen, used to skip consecutive calls with the same name; null
     * until the first call.
     */
    private String screenName;
    /**
     * Created lazily by ensureTrackerReady and then reused, so code that dereferences it must
     * first get true from ensureTrackerReady.
     */
    protected Tracker tracker;
    protected boolean sessionTrackingEnabled = true;
    /**
     * Defaults to false, so showDebugToast shows nothing unless a subclass turns it on.
     */
    protected boolean toastEnabled = false;
    protected boolean googleAnalyticsEnabled = false;
    protected boolean developerVersion = false;

    /**
     * Copies the flags once, so later changes to the project configuration do not reach this
     * instance; the configuration must already be available when the tracker is constructed.
     */
    public AnalyticsTracker() {
        ProjectConfiguration config = ApplicationStatus.getInstance().getProjectConfiguration();
        this.sessionTrackingEnabled = config.isAppSessionTrackingEnabled();
        this.googleAnalyticsEnabled = config.isGoogleAnalyticsTrackingEnabled();
        this.developerVersion = config.isDeveloperVersion();
    }

    /**
     * A loginType of -1 skips the Google Analytics event but still sends the Apptimize events when
     * that is enabled. Codes 1 to 5 map to method names and any other code gives "none"; for
     * example code 4 sends category "login", action "skip" and the given label.
     */
    @Override
    public final void trackEventWithLabel(Context context, int loginType, String label) {
        if (ensureTrackerReady(context) && loginType != -1) {
            String methodName;
            switch (loginType) {
                case 1:
                    methodName = "dradatro";
                    break;
                case 2:
                    methodName = "facebook";
                    break;
                case 3:
                    methodName = "gplus";
                    break;
                case 4:
                    methodName = "skip";
                    break;
                case 5:
                    methodName = "docomo";
                    break;
                default:
                    methodName = "none";
                    break;
            }
            trackDuration(context, "login", methodName, label, null);
        }
        // Apptimize events are sent whatever the Google Analytics outcome; codes 1 to 3 add a
        // method-specific event, and every other code sends only the two general ones.
        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
            ApptimizeUtil.getInstance();
            ApptimizeUtil.sendEvent("login_registration_done");
            ApptimizeUtil.sendEvent("existing_user_login_done");
            switch (loginType) {
                case 1:
                    ApptimizeUtil.sendEvent("existing_user_login_done_email");
                    return;
                case 2:
                    ApptimizeUtil.sendEvent("existing_user_login_done_facebook");
                    return;
                case 3:
                    ApptimizeUtil.sendEvent("existing_user_login_done_google");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void trackEvent(Context context, int loginType) {
        // Sent on every ready call, even for -1, which loginMethodName turns into "skip".
        if (ensureTrackerReady(context)) {
            trackDuration(context, "login", loginMethodName(loginType), "conflicting_user", null);
        }
        if (ensureTrackerReady(context) && loginType != -1) {
            // loginTracked acts as a once-only settings flag: the error event is sent the first
            // time only, and later calls send just the first event.
            Observable<Boolean> oLoginTracked = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().loginTracked;
            if (!oLoginTracked.get()) {
                oLoginTracked.set(Boolean.valueOf(true));
                // The event value is the app start count at that moment, for example 7 after the
                // seventh start.
                trackDuration(context, "login", loginMethodName(loginType), "error.conflicting_user", Long.valueOf((long) ViewModel.getInstance().getSettingsViewModel().getAppSettings().appStartCount.get().intValue()));
            }
        }
    }

    /**
     * Registration goes to the session tracker and Apptimize only, not to Google Analytics;
     * loginType only chooses the extra Apptimize event for codes 1 to 3.
     */
    @Override
    public final void trackAchievement(Context context, int loginType) {
        sendTrackingData("Registration", AdjustTracker.createTrackingData(context));
        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
            ApptimizeUtil.getInstance();
            ApptimizeUtil.sendEvent("login_registration_done");
            ApptimizeUtil.sendEvent("new_user_registration_done");
            switch (loginType) {
                case 1:
                    ApptimizeUtil.sendEvent("new_user_registration_done_email");
                    return;
                case 2:
                    ApptimizeUtil.sendEvent("new_user_registration_done_facebook");
                    return;
                case 3:
                    ApptimizeUtil.sendEvent("new_user_registration_done_google");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Skipped when session tracking is off; any exception from the session tracker is swallowed so
     * that tracking cannot break the caller.
     */
    private void sendTrackingData(String eventId, TrackingData data) {
        if (this.sessionTrackingEnabled) {
            try {
                AdjustTracker.getInstance().trackEvent(eventId, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when Google Analytics is enabled, the context is non-null, and a tracker
     * exists or can be created. The first successful call picks the dev or release tracking ID by
     * developerVersion, creates the tracker and sends an app view. Later calls resend the app view
     * only when the membership status differs from lastMembershipStatus.
     */
    protected final boolean ensureTrackerReady(Context context) {
        if (!this.googleAnalyticsEnabled || context == null) {
            return false;
        }
        int trackingIdResource;
        if (this.tracker == null) {
            if (this.developerVersion) {
                trackingIdResource = AppResources.StringResources.gaTrackingIdDev;
            } else {
                trackingIdResource = AppResources.StringResources.gaTrackingId;
            }
            String appName = context.getString(AppResources.StringResources.gaAppName);
            String trackingId = context.getString(trackingIdResource);
            // With a null ID no tracker is stored, so the next call tries again.
            if (trackingId == null) {
                return false;
            }
            this.tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
            this.tracker.setAppName(appName);
            sendAppView();
        } else if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().membershipStatus.get().equals(this.lastMembershipStatus)) {
            sendAppView();
        }
        return true;
    }

    /**
     * Must run after tracker is set. Logged-in users get uidt as user ID and custom dimensions 1
     * (login date as yyyy-MM-dd in the default time zone), 2 (age), 3 (gender), 4 (membership) and
     * 7 (uidt, when non-null). Logged-out users get the user ID cleared and only dimension 4, set
     * to logged_out.
     */
    private void sendAppView() {
        if (this.googleAnalyticsEnabled) {
            String uidt;
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            if (user.isUserLoggedIn()) {
                uidt = user.uidt.get();
            } else {
                uidt = null;
            }
            this.tracker.set("&uid", uidt);
            // Recorded before sending so that ensureTrackerReady does not resend until the status
            // changes again.
            this.lastMembershipStatus = user.membershipStatus.get();
            if (user.isUserLoggedIn()) {
                Date dLoginDateUTC = new Date(user.loginDate.get().longValue());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                HitBuilders.AppViewBuilder apb = new HitBuilders.AppViewBuilder().setCustomDimension(1, formatter.format(dLoginDateUTC)).setCustomDimension(2, String.valueOf(user.getAge())).setCustomDimension(3, user.gender.get()).setCustomDimension(4, user.membershipStatus.get());
                if (uidt != null) {
                    apb.setCustomDimension(7, uidt);
                }
                this.tracker.send(apb.build());
                return;
            }
            this.tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(4, "logged_out").build());
        }
    }

    /**
     * Only codes 1 to 3 have names; every other code, including 4, 5 and -1, maps to "skip",
     * unlike the switch in trackEventWithLabel.
     */
    private static String loginMethodName(int loginType) {
        switch (loginType) {
            case 1:
                return "dradatro";
            case 2:
                return "facebook";
            case 3:
                return "gplus";
            default:
                return "skip";
        }
    }

    public final String getScreenName() {
        return this.screenName;
    }

    /**
     * Reads the configuration directly instead of sessionTrackingEnabled; context and
     * contextMessage are not used, and the purchase is passed as category, msg and value.
     */
    @Override
    public void trackMetric(Context context, String msg, double value, String category, String contextMessage) {
        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled()) {
            AdjustTracker.getInstance().trackPurchase(category, msg, value);
        }
    }

    /**
     * Session tracking sees every call, but push, the toast and Google Analytics see only a change
     * of screen. The name is stored before the Google Analytics check, so a screen that could not
     * be sent is not retried until a different screen is tracked in between.
     */
    @Override
    public final void trackScreen(Activity activity, String screenName) {
        if (this.sessionTrackingEnabled) {
            AdjustTracker.getInstance().onScreenChanged(screenName);
        }
        if (this.screenName == null || !this.screenName.equals(screenName)) {
            this.screenName = screenName;
            if (PushWooshHelper.isPushWooshEnabled()) {
                PushWooshHelper.trackScreenView(activity, screenName);
            }
            String msg = "screen:" + screenName;
            showDebugToast(activity, msg);
            if (this.googleAnalyticsEnabled) {
                Logger.debug("DradatroCommonTracker", msg);
                if (activity != null && ensureTrackerReady(activity)) {
                    this.tracker.setScreenName(screenName);
                    // Sends an app view that carries the screen name set on the tracker just
                    // before.
                    this.tracker.send(new HitBuilders.AppViewBuilder().build());
                }
            }
        }
    }

    /**
     * Shows the debug toast, then sends one Google Analytics event when enabled and ready; when
     * value is null the event is sent without a value.
     */
    @Override
    public final void trackDuration(Context context, String category, String action, String label, Long value) {
        String msg = "event: category:" + category + "   action: " + action + "  label: " + label + " value:" + value;
        showDebugToast(context, msg);
        if (this.googleAnalyticsEnabled) {
            Logger.debug("DradatroCommonTracker", msg);
            if (ensureTrackerReady(context)) {
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
                if (value != null) {
                    eventBuilder.setValue(value.longValue());
                }
                this.tracker.send(eventBuilder.build());
            }
        }
    }

    public final void showDebugToast(final Context context, final String msg) {
        if (this.toastEnabled) {
            try {
                // Any exception from showing the toast is ignored.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }
}
