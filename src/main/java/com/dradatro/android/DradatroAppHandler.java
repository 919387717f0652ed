/*
 * Hooks the app into the AppInitializer lifecycle. Early setup opens the session database.
 * Initialization sets the drawer's home activity and passes the current user's stored attributes
 * to Apptimize. App start creates the GPS logger and installs the webservice interceptor. A first
 * start reports an install event, and an upgrade migrates settings based on the previous version
 * number. Logging is set up from the expert-mode flags and the storage permission. Each overriding
 * hook except isTrackingEnabled, initPushWoosh and initLogging calls its super method before its
 * own work.
 */
package com.dradatro.android;

import android.app.Application;
import android.support.v4.app.ActivityCompat;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppInitializer;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.util.DradatroAppInfo;
import com.dradatro.android.common.util.analytics.ApptimizeUtil;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.util.log.LogcatLogger;
import com.dradatro.android.common.viewmodel.SettingsViewModel;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.contentProvider.voiceFeedback.VoiceFeedbackDatabase;
import com.dradatro.android.util.ExpertMode;
import com.dradatro.android.common.util.analytics.PushWooshHelper;
import com.dradatro.android.util.events.AppEventHelper;
import com.dradatro.android.util.logging.GpsDataLogger;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

public final class DradatroAppHandler extends AppInitializer {
    @Override
    public final void onPreInitialize(final Application application) {
        // The returned instance is not kept. The call only makes sure the database singleton is
        // created at this point.
        SessionDatabase.getInstance(application);
    }

    @Override
    public final void initialize(final Application application) {
        super.initialize(application);
        DrawerActivity.setHomeActivityClass(NavigatorActivity.class);
        // The user id is read from the settings ViewModel and unboxed to a long for the attribute
        // lookup below.
        long userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().longValue();
        SessionDatabase sessionDatabase = SessionDatabase.getInstance(application);
        // Attributes stored for that user id in the session database are handed to Apptimize.
        ApptimizeUtil.getInstance().setUserAttributes(sessionDatabase.getUserAttributes(userId));
    }

    @Override
    public final boolean isTrackingEnabled() {
        // Tracking follows the expert-mode flag alone.
        return DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode().isTrackingEnabled();
    }

    @Override
    public final void onAppStart(Application application, ApplicationStatus applicationStatus) {
        super.onAppStart(application, applicationStatus);
        // Called only to create the logger singleton; the result is discarded.
        GpsDataLogger.getInstance(application);
        // The cast requires the project configuration to be a DradatroConfiguration; any other
        // type throws ClassCastException.
        Webservice.setInterceptor(((DradatroConfiguration) applicationStatus.getProjectConfiguration()).getInterceptor());
    }

    @Override
    public final void handleFirstAppStart(Application application, int startCount) {
        super.handleFirstAppStart(application, startCount);
        // Only a start count of 0 reports the install. For example, a count of 1 sends nothing.
        if (startCount == 0) {
            // The callback only logs the outcome; a failed report is not retried.
            WebserviceCallback callback = new WebserviceCallback() {
                @Override
                public final void onSuccess(int statusCode, Object result) {
                    LogFacade.debug("AppStartHandler", "Application::checkAppStartCount, reportInstallApp - success");
                }

                @Override
                public final void onError(int statusCode, Exception errorData, String message) {
                    LogFacade.error("AppStartHandler", "Application::checkAppStartCount, reportInstallApp - error", errorData);
                }
            };

            // The event is named "app_install", with null as its second argument and the current
            // wall-clock time in milliseconds.
            Webservice.reportInstallApp(AppEventHelper.createEvent("app_install", null, System.currentTimeMillis()), callback);
        }
    }

    @Override
    public final void onAppUpgraded(final Application application, int lastVersion, int currentVersion) {
        super.onAppUpgraded(application, lastVersion, currentVersion);
        // The configuration comes from the ApplicationStatus singleton, not from a parameter.
        DradatroConfiguration configuration = (DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        boolean isPaying = configuration.isPurchasedPro();
        com.dradatro.android.viewmodel.DradatroSettingsViewModel settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
        // Applies only to upgrades from versions 1 to 13 of the Biking app type. A fresh value of
        // 0 is excluded; for example, 12 copies the Facebook login flag and 14 does not.
        if (lastVersion > 0 && lastVersion < 14 && configuration.getDradatroAppType() == DradatroAppInfo.AppType.Biking) {
            boolean isFacebookLogin = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isFacebookLogin();
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().forceFacebookLogin.set(isFacebookLogin);
        }

        // Every built-in language gets its version set to the current one and is written back.
        // Languages that are not built in stay untouched.
        for (VoiceFeedbackLanguageInfo voiceFeedbackLanguageInfo : VoiceFeedbackDatabase.getInstance(application).getLanguageInfos()) {
            if (voiceFeedbackLanguageInfo.isBuiltIn.get()) {
                voiceFeedbackLanguageInfo.version.set(voiceFeedbackLanguageInfo.getCurrentVersionOfLanguage());
                VoiceFeedbackDatabase.getInstance(application).updateLanguageInfo(voiceFeedbackLanguageInfo);
            }
        }

        // This only ever sets the flag to true; nothing here clears it.
        if (settingsViewModel.getVoiceFeedbackSettings().selectedLanguageInfo.get().isUpdateAvailable()) {
            settingsViewModel.getAppSettings().voiceFeedbackUpdateAvailable.set(true);
        }

        // Paying users migrate below version 46, others below 60. For example, from 50 a paying
        // user keeps the flags and a non-paying user has them cleared. Clearing them leaves
        // BaseAppConfig.shouldShowWhatsNew depending only on agbAccepted.
        if ((isPaying && lastVersion < 46) || (!isPaying && lastVersion < 60)) {
            User user = settingsViewModel.getUserSettings();
            user.isDefaultWeight.set(false);
            user.isDefaultHeight.set(false);
        }

        // Runs only when the new version is exactly 85 and a user is logged in.
        if (currentVersion == 85 && ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isFirstViewAfterLogin.set(true);
        }
    }

    @Override
    public final void initPushWoosh(Application application) {
        // Creates the PushWoosh helper singleton; the instance is not kept.
        PushWooshHelper.getInstance(application);
    }

    @Override
    public final void initLogging(Application application) {
        ExpertMode expertMode = DradatroViewModel.getInstance().getSettingsViewModel().getExpertMode();
        boolean isLogcatEnabled = expertMode.isLogcatEnabled();
        boolean isFileLoggingEnabled = expertMode.isFileLoggingEnabled();
        // File logging stays on only if expert mode enables it and write access to external
        // storage is granted.
        if (isFileLoggingEnabled) {
            int permissionCheck = ActivityCompat.checkSelfPermission(application, "android.permission.WRITE_EXTERNAL_STORAGE");
            boolean isExternalWriteAccessGranted;
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (permissionCheck == 0) {
                isExternalWriteAccessGranted = true;
            } else {
                isExternalWriteAccessGranted = false;
            }
            isFileLoggingEnabled = isFileLoggingEnabled && isExternalWriteAccessGranted;
        }
        // The logcat delegate is set in every case; the two flags then decide logcat and file
        // output.
        LogFacade.setDelegate(new LogcatLogger());
        LogFacade.setFileLogging(isLogcatEnabled, isFileLoggingEnabled);
    }
}
