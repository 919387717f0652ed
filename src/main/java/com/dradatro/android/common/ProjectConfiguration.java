package com.dradatro.android.common;

import android.app.Activity;
import android.content.Context;

import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

import com.dradatro.android.common.data.expertSettings.Setting;
import com.dradatro.android.common.notification.NotificationManager2;
import com.dradatro.android.common.ui.drawer.DrawerItem;
import com.dradatro.android.analytics.AnalyticsTracker;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.WebServiceInterceptor;
import com.dradatro.android.common.util.permission.PermissionHelper;

import java.util.ArrayList;

/**
 * What one app of the family is: its name, branch, features, drawer and the hooks the shared code
 * calls. Each app supplies one subclass, which ApplicationStatus holds.
 */
public abstract class ProjectConfiguration {

    /**
     * Told when any of the app's activities starts or stops.
     */
    public interface ActivityInterceptor {
        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);
    }

    private static final ActivityInterceptor NO_INTERCEPTOR = new ActivityInterceptor() {
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    public abstract String getApplicationLogTag();

    public abstract String getAppname(Context context);

    /**
     * Branch name of the app in the store and in campaign links.
     */
    public abstract String getTargetAppBranch();

    public abstract boolean isPro();

    public abstract String getLicensingKey();

    public abstract String getProAppMarketUrl();

    public abstract String getLeaderBoardApplicationName();

    public abstract ArrayList<DrawerItem> getDrawerItems();

    /**
     * Activity of the drawer's settings row, or null for no settings row.
     */
    public abstract Class<? extends Activity> getSettingsActivityClass();

    public abstract WhatsNewProvider getAppStartConfiguration();

    public abstract AnalyticsTracker getTrackingReporter();

    public abstract int getCustomizationId();

    public abstract boolean isDeveloperVersion();

    public abstract boolean isScreenshotMode();

    public abstract boolean isSessionRunning();

    public abstract boolean useProductionEnvironment();

    public abstract boolean allowAppStartCloseEvents();

    public abstract boolean isAppSessionTrackingEnabled();

    public abstract boolean isAppTrackingSupported();

    public abstract boolean isApptimizeEnabled();

    public abstract boolean isCompuwareTrackingEnabled();

    public abstract boolean isPushWooshEnabled();

    public abstract boolean isLocalNotificationsEnabled();

    public abstract boolean isCrossSellingAllowed();

    public abstract boolean isAppRedirectSupported();

    public abstract boolean isDocomoSupported(Context context);

    public abstract String getAdjustEventToken(String eventName);

    public abstract String getGoldSkuMonthly();

    public abstract String getGoldSkuYearly();

    public abstract String[] getAllGoldSkus();

    /**
     * An app that follows its activities returns its own interceptor; by default nothing is told.
     */
    public ActivityInterceptor getActivityInterceptor() {
        return NO_INTERCEPTOR;
    }

    /**
     * Refreshes whatever the app shows for the current user (after login, logout or a sync).
     */
    public abstract void updateUi(Context context);

    public abstract void onUserLoggedOut(Context context);

    public abstract void handleUsersMeResponse(MeResponse response);

    /**
     * True when the code is one the app itself knows and has applied; no server request is made then.
     */
    public abstract boolean checkAndValidateSpecialPromo(String promoCode);

    public abstract void validateAndSetPromoFeatures(RedeemPromoCodeResponse promotion);

    public abstract void validateAndSetProductFeatures(ProductSettings products);

    public abstract void setCustomizationToken(String customizationToken);

    private String customBaseUrlProduction;

    /**
     * Points the web links at another server than the built-in ones (see AppUtils.processMobileUrl).
     */
    public void setCustomBaseUrlProduction(String baseUrl) {
        this.customBaseUrlProduction = baseUrl;
    }

    public String getCustomBaseUrlProduction() {
        return customBaseUrlProduction;
    }

    public boolean useCustomEnviroment() {
        return customBaseUrlProduction != null && customBaseUrlProduction.length() > 0;
    }

    /**
     * App token of the install tracker; null for an app without one.
     */
    public String getAdjustToken() {
        return null;
    }

    /**
     * An app that reports to Google Analytics returns true.
     */
    public boolean isGoogleAnalyticsTrackingEnabled() {
        return false;
    }

    /**
     * Watches the web service calls (timing, errors) for the app's monitoring.
     */
    public abstract WebServiceInterceptor getInterceptor();

    /**
     * An app that keeps its shown notifications up to date returns its manager; by default none.
     */
    public NotificationManager2 getNotificationManager() {
        return null;
    }

    /**
     * Adds the settings the expert mode provider offers; by default none.
     */
    public void getExpertSettings(ArrayList<Setting<?>> settings) {
    }

    /**
     * Same as getApplicationLogTag; the login screens use this name.
     */
    public String getLogTag() {
        return getApplicationLogTag();
    }

    /**
     * The helper that asks the user for the app's runtime permissions.
     */
    public PermissionHelper getPermissionHelper() {
        return PermissionHelper.getInstance();
    }

    /**
     * The app's Twitter OAuth consumer key; none by default.
     */
    public String getTwitterAuthConsumerKey() {
        return "";
    }

    /**
     * The app's Twitter OAuth consumer secret; none by default.
     */
    public String getTwitterAuthSecret() {
        return "";
    }

    /**
     * The main activity, named by the app start configuration; null if that class is missing.
     */
    public Class<?> getMainActivityClass() {
        try {
            return Class.forName(getAppStartConfiguration().getWhatsNewTitle());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Keeps the id the server gave the user's account.
     */
    public void setUserId(int userId) {
        getUserSettings().id.set((long) userId);
    }

    public boolean areTermsAccepted() {
        return getUserSettings().agbAccepted.get().booleanValue();
    }

    /**
     * Layout variant of the login selection: 1 shows its optional view, the default 0 does not.
     */
    public int getLoginSelectionVariant() {
        return 0;
    }

    public boolean isMainContainerVisible(Context context) {
        return true;
    }

    /**
     * Called when the user leaves the login selection with back; nothing by default.
     */
    public void onLoginSelectionCancelled(Context context) {
    }

    public User getUserSettings() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    }
}
