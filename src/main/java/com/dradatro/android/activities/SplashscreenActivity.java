/*
 * Decides at app start where the user goes: straight into NavigatorActivity when a session is
 * running, or when a user is logged in and no splash branding applies, and otherwise to a splash
 * screen shown for a fixed delay. Before making that choice, onCreate fires the server settings
 * request, a background re-login, a one-time promo feature import, app-start tracking and the
 * MyFitnessPal scheme check. setTheme fills isBranded and brandedImagePath, which onCreate later
 * reads to pick both the branch and the delay. Server settings come back through a callback object
 * and are copied into the shared app settings by applyAppSettings.
 */
package com.dradatro.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.model.Branding;
import com.dradatro.android.common.model.PromoFeature;
import com.dradatro.android.common.util.ActivityLauncher;
import com.dradatro.android.common.util.BrandingManager;
import com.dradatro.android.common.util.PathUtil;
import com.dradatro.android.common.util.features.PromoFeatureManager;
import com.dradatro.android.common.util.preferences.StoredValue;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.requests.RequestBuilder;
import com.dradatro.android.util.tracking.AppStartTracker;
import com.dradatro.android.viewmodel.RemoteControlViewModel;
import com.dradatro.android.viewmodel.DradatroAppSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.WebServiceClient;

import java.util.HashMap;
import java.util.Map;

public class SplashscreenActivity extends DradatroFragmentActivity {

    /**
     * True only when a SPLASH_SCREEN branding exists and its image path passes
     * PathUtil.isValidPath; recomputed on every setTheme call.
     */
    private boolean isBranded = false;
    /**
     * Image file for the branded splash; it stays null unless setTheme found a valid branding
     * path.
     */
    private String brandedImagePath = null;
    /**
     * Milliseconds before the handler gets its message: 3000 for a branded splash, 650 for the
     * plain one. Only the splash branch of onCreate sets it.
     */
    private int splashDelay;
    /**
     * Receives the delayed empty message sent at the end of the splash branch of onCreate.
     */
    private final Handler handler = new SplashscreenHandler(this);

    /**
     * Ignores resid: after refreshing the branding fields it always applies
     * Theme_Dradatro_NoActionBar. isBranded is reset to false first, so a branding that is no
     * longer valid does not stay switched on.
     */
    @Override
    public void setTheme(int resid) {
        isBranded = false;

        // load branding info
        Branding brandWrapper = BrandingManager.getInstance(this).getBranding("SPLASH_SCREEN");
        if (brandWrapper != null) {
            if (PathUtil.isValidPath(brandWrapper.getImagePath())) {
                isBranded = true;
                brandedImagePath = brandWrapper.getImagePath();
            }
        }

        boolean isSessionRunning = DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning();
        boolean isLoggedIn = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();
        Log.d("TEST", "isSessionRunning: " + isSessionRunning + ", isUserLoggedIn: " + isLoggedIn + ", isBranded: " + isBranded);

        if (!isSessionRunning && isLoggedIn && !isBranded) {
        }

        super.setTheme(R.style.Theme_Dradatro_NoActionBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // server settings handling
        loadServerSettings();

        syncLoginCredentials();

        // Runs before the navigation branches, so the import happens whichever screen comes next.
        importPromoFeatures();

        // notification handling
        handleNotificationIntent();

        // myfitnesspal handling
        handleMyFitnessPalIntent();

        // check if we have a running session
        final boolean isSessionRunning = DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning();
        final boolean isLoggedIn = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();

        // if we have a running session, jump directly into the navigator
        if (isSessionRunning) {
            // A running session wins over both login state and branding. This branch uses a plain
            // Intent rather than navigateToNavigator.
            Intent trackingActivityIntent = new Intent(getApplicationContext(), NavigatorActivity.class);
            startActivity(trackingActivityIntent);

            initRemoteWatches();

            // finish the splash screen
            finish();
        }
        // if we already have a logged in user, jump directly into the navigator
        else if (isLoggedIn && !isBranded) {
            // Reached only when the user is logged in with no session and no branding, e.g.
            // isLoggedIn=true and isBranded=false. A logged-in user with a valid branding image
            // still sees the splash.
            navigateToNavigator();

            initRemoteWatches();

            // finish the splash screen
            finish();
        }
        // otherwise display splash screen
        else {
            // Splash branch: covers logged-out users, and logged-in users while a branding image
            // is valid. The remote control state is set to SPLASH_SCREEN before the watches are
            // initialized.
            setContentView(R.layout.splashscreen);
            DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(com.dradatro.android.remoteControl.smartwatch.ScreenState.SPLASH_SCREEN);
            if (isBranded && brandedImagePath != null) {
                // display branded splashscreen
                ImageView iv = (ImageView) findViewById(R.id.splash);
                // FIT_CENTER scales the branding image, whatever its size, to fit inside the view
                // while keeping its aspect ratio.
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageDrawable(Drawable.createFromPath(brandedImagePath));

                // The badge is hidden with INVISIBLE, so it keeps its space in the layout.
                findViewById(R.id.splash_badge).setVisibility(View.INVISIBLE);
                splashDelay = 3000;
            } else {
                splashDelay = 650;
            }

            // The activity does not finish on this branch. Message 0 is posted after splashDelay
            // ms, e.g. 650 ms for an unbranded start.
            handler.sendEmptyMessageDelayed(0, splashDelay);
            initRemoteWatches();
        }
    }

    /**
     * Hands the launching intent's watchBitmask extra to the remote control view model, or -1 when
     * the extra is absent. Every onCreate branch calls this once.
     */
    private void initRemoteWatches() {
        int watchBitmask = getIntent().getIntExtra("watchBitmask", -1);
        DradatroViewModel.getInstance().getRemoteControlViewModel().initializeWatches(this, watchBitmask);
    }

    /**
     * Uses ActivityLauncher where it reports support for the application context, otherwise a
     * plain startActivity. It does not finish this activity itself.
     */
    final void navigateToNavigator() {
        if (ActivityLauncher.isSupported(getApplicationContext())) {
            ActivityLauncher.launch(this, NavigatorActivity.class, true);
        } else {
            Intent trackingActivityIntent = new Intent(getApplicationContext(), NavigatorActivity.class);
            startActivity(trackingActivityIntent);
        }
    }

    /**
     * Marks the app settings as started from MyFitnessPal when the launch URI uses one of the
     * three mfp-dradatro schemes. Any other or missing scheme leaves the flag untouched, so this
     * method never resets it to false.
     */
    private void handleMyFitnessPalIntent() {
        Uri data = getIntent().getData();
        boolean isMfPAuth = false;

        if (data != null && data.getScheme() != null) {
            String scheme = data.getScheme();

            // Matching is exact and case-sensitive via String.equals.
            if (scheme.equals("mfp-dradatro-com.dradatro.android") ||
                    scheme.equals("mfp-dradatro-com.dradatro.android.lite") ||
                    scheme.equals("mfp-dradatro-com.dradatro.android.pro")) {
                isMfPAuth = true;
            }

            if (isMfPAuth) {
                DradatroViewModel
                        .getInstance()
                        .getSettingsViewModel()
                        .getAppSettings().startedFromMyFitnessPal
                        .set(isMfPAuth);
            }
        }
    }

    /**
     * Records exactly one app start per call: Notification.Idle if that flag is true in the
     * notification bundle, else Notification.Weekly, else a start with a null source. Idle wins
     * when both flags are set.
     */
    private void handleNotificationIntent() {
        boolean wasNotified = false;

        Intent startIntent = getIntent();

        if (startIntent != null) {
            Bundle extras = startIntent.getBundleExtra("com.dradatro.android.common.notification.Bundle");

            if (extras != null) {
                if (extras.getBoolean("Notification.Idle")) {
                    AppStartTracker.getInstance().trackAppStart(this, "Notification.Idle");
                    wasNotified = true;
                } else if (extras.getBoolean("Notification.Weekly")) {
                    AppStartTracker.getInstance().trackAppStart(this, "Notification.Weekly");
                    wasNotified = true;
                }
            }
        }
        if (!wasNotified) {
            AppStartTracker.getInstance().trackAppStart(this, null);
        }
    }

    /**
     * Logs in again in the background with the stored credentials. Users who are logged out, or
     * whose login type is neither Dradatro nor Facebook, trigger no request.
     */
    private void syncLoginCredentials() {
        // sync login data
        User userSettings = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (userSettings.isUserLoggedIn()) {
            if (userSettings.isDradatroLogin()) {
                WebServiceClient.loginDradatro(RequestBuilder.createLoginRequest(userSettings.email.get().toString(), userSettings.password.get().toString()));
            } else if (userSettings.isFacebookLogin()) {
                WebServiceClient.loginFacebook(RequestBuilder.createFacebookLoginRequest(userSettings.fbAccessToken.get()));
            }
        }
    }

    /**
     * Starts the server app settings request. The result goes to SplashscreenSettingsCallback,
     * which is given this activity, and does not come back through this method.
     */
    private void loadServerSettings() {
        WebServiceClient.getAppSettings(RequestBuilder.createAppSettingsRequest(), new SplashscreenSettingsCallback(this));
    }

    /**
     * Copies server settings one field at a time into the shared DradatroAppSettings. The
     * auto-pause block and the upselling, cross-promo and promo-code fields are written only when
     * the server sent them, so a null leaves the current stored value in place; every other field
     * is set unconditionally.
     */
    void applyAppSettings(AppSettings settings) {
        DradatroAppSettings appSettings = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings();
        appSettings.adRequestInterval.set(settings.getAdRequestInterval());
        appSettings.elevationServiceRefreshRate.set(settings.getElevationServiceRefreshRate());
        appSettings.goodGpsAccuracy.set(settings.getGoodGpsAccuracy());
        appSettings.gpsLostTimeout.set(settings.getGpsLostTimeout());
        appSettings.maxAverageFilterDistanceFactor.set(settings.getMaxAverageFilterDistanceFactor());
        appSettings.maxGeoImageSize.set(settings.getMaxGeoImageSize());
        appSettings.gpsMaxPositionAge.set(settings.getMaxGpsPositionAge());
        appSettings.liveTrackingMaxLocations.set(settings.getLiveTracking().getMaxNumberOfLocations());
        appSettings.maxValidGpsAccuracy.set(settings.getMaxValidGpsAccuracy());
        appSettings.speedFilterForInvalidAcceleration.set(settings.getSpeedFilterForInvalidAcceleration());
        appSettings.liveTrackingUpdateIntervall.set(settings.getLiveTracking().getUpdateInterval());
        appSettings.useDradatroElevationService.set(settings.isUseDradatroElevationService());
        appSettings.allowAppRating.set(settings.getShowRateDialog());
        appSettings.hrmDongleNoiseThreshold.set(settings.getHrmDongleNoiseThreshold());
        appSettings.gradientFlatZoneBorderHigh.set(settings.getFlatGradientZoneBorderHigh());
        appSettings.gradientFlatZoneBorderLow.set(settings.getFlatGradientZoneBorderLow());
        appSettings.elevationServiceCanyonThreshold.set(settings.getElevationServiceCanyonThreshold());
        appSettings.weatherTimeOut.set(settings.getWeatherCacheTimeout());
        // A null auto-pause object skips all three of its fields, and each field is also checked
        // on its own.
        if (settings.getAutoPause() != null) {
            if (settings.getAutoPause().getMinGpsAccuracyEnter() != null) {
                appSettings.autoPauseAccuracyEnter.set(settings.getAutoPause().getMinGpsAccuracyEnter());
            }
            if (settings.getAutoPause().getMinGpsAccuracyExit() != null) {
                appSettings.autoPauseAccuracyExit.set(settings.getAutoPause().getMinGpsAccuracyExit());
            }
            if (settings.getAutoPause().getAllowed() != null) {
                appSettings.autoPauseAllowed.set(settings.getAutoPause().getAllowed());
            }
        }
        appSettings.goodGpsModuleQuality.set(settings.getGoodGpsModuleQuality());
        if (settings.getUpsellingAdFrequencySessionCompleted() != null) {
            appSettings.upsellingAdFrequencySessionCompleted.set(settings.getUpsellingAdFrequencySessionCompleted());
        }
        if (settings.getEnableCrossPromoScreen() != null) {
            appSettings.enableCrossPromoScreen.set(settings.getEnableCrossPromoScreen());
        }
        if (settings.getLoginRequiredForPromoCode() != null) {
            appSettings.loginRequiredForPromoCode.set(settings.getLoginRequiredForPromoCode());
        }
    }

    /**
     * One-time transfer of promo features from the dradatro preferences into PromoFeatureManager,
     * gated by the stored PromoImport value, which starts at 0.
     */
    private void importPromoFeatures() {
        StoredValue<Integer> importedWorkits = new StoredValue<>(Integer.class, "PromoImport", 0);

        if (importedWorkits.get() == 0) {
            DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getConfiguration();

            PromoFeatureManager promoStore = PromoFeatureManager.getInstance(this);
            Map<String, PromoFeature> promoFeatures = promoStore.getFeatures();

            // When the configuration disables the import, nothing is read, yet the flag is still
            // set to 1 below, so later starts skip this block too.
            if (!configuration.isPromoFeatureImportDisabled()) {
                // import promo features
                SharedPreferences prefs = getSharedPreferences("dradatro", 0);
                HashMap<String, Long> map = new HashMap<String, Long>();
                for (String promoFeature : PromoFeatureManager.FEATURE_KEYS) {
                    PromoFeature dradatroFeature = promoFeatures.get(promoFeature);

                    // Features are taken from the "dradatro" preferences only if the store lacks
                    // them or holds a non-permanent one that has expired.
                    if ((dradatroFeature == null || (!dradatroFeature.isPermanent() && dradatroFeature.getValidTo() <= System.currentTimeMillis()))) {
                        boolean enabled = prefs.getBoolean("features." + promoFeature + ".enabled", false);
                        if (enabled) {
                            // 1L acts as the "not stored" default: a feature that is enabled but
                            // has validTo 1 is left out of the map.
                            long validTo = prefs.getLong("features." + promoFeature + ".validTo", 1L);
                            if (validTo != 1L) {
                                long finalValidTo;
                                // Long.MAX_VALUE is stored as -1; any other value passes through
                                // unchanged, e.g. validTo 5000 gives map entry 5000.
                                if (validTo == Long.MAX_VALUE) {
                                    finalValidTo = -1;
                                } else {
                                    finalValidTo = validTo;
                                }
                                map.put(promoFeature, finalValidTo);
                            }
                        }
                    }
                }
                // Called even with an empty map when no feature qualifies.
                promoStore.importFeatures(map, -1L, null, null);
            }
        }

        // Set whether or not anything was imported, so the block above runs at most once while
        // this stored value stays 1.
        importedWorkits.set(1);
    }
}
