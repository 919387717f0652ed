/*
 * Entry point that turns incoming intents into app state plus a launch of StartActivity, then
 * finishes itself. onCreate checks three routes in order: a custom URI scheme, a notification
 * bundle with a training plan id, and a push extra. If none applies, it falls back to
 * handleIntent, which dispatches on the action: USB accessory attach, Samsung watch start, Wear
 * start, fitness tracking, and deep-link view. Most routes record their request in the shared app
 * settings before starting StartActivity. onNewIntent sends later intents straight to
 * handleIntent.
 */
package com.dradatro.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.analytics.PushWooshHelper;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.AppcessoryCommunicationDelegate;
import com.dradatro.android.remoteControl.smartwatch.samsung.SamsungControl;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroSettingsViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.RemoteControlViewModel;

import de.greenrobot.event.EventBus;

public class IntentStarterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Set by either of the first two routes; when true, the plain StartActivity launch at the
        // end is used and no extras are forwarded.
        boolean startMainActivity = false;

        Uri data = intent.getData();
        // Only the three scheme strings below count; any other URI falls through to the
        // notification and push checks.
        if (data != null && data.getScheme() != null) {
            String scheme = data.getScheme();
            if (scheme.equals("mfp-dradatro-com.dradatro.android") ||
                    scheme.equals("mfp-dradatro-com.dradatro.android.lite") ||
                    scheme.equals("mfp-dradatro-com.dradatro.android.pro")) {
                startMainActivity = true;
                DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().startedFromMyFitnessPal.set(true);
            }
        }

        if (!startMainActivity) {
            if (intent.hasExtra("com.dradatro.android.common.notification.Bundle")) {
                Bundle b = intent.getBundleExtra("com.dradatro.android.common.notification.Bundle");
                if (b != null) {
                    // The -1 default and the greater-than-zero check mean a missing or zero id
                    // leaves the setting unchanged, and the intent goes on to the push check.
                    int trainingPlanId = b.getInt("trainingPlanId", -1);
                    if (trainingPlanId > 0) {
                        DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().trainingPlanIdToShow.set(trainingPlanId);
                        startMainActivity = true;
                    }
                }
            }
        }

        if (!startMainActivity) {
            // A push intent has all of its extras copied to the StartActivity intent; any other
            // intent goes to action-based handling.
            if (PushWooshHelper.hasPushReceiveExtra(getIntent())) {
                Intent mainActivityStart = new Intent(this, StartActivity.class);
                mainActivityStart.putExtras(getIntent().getExtras());
                startActivity(mainActivityStart);
                finish();
            } else {
                handleIntent(intent);
                finish();
            }
        } else {
            // This launch carries no flags or extras, because the earlier routes already stored
            // their data in app settings.
            Intent startSmartWatchIntent = new Intent(this, StartActivity.class);
            startActivity(startSmartWatchIntent);
            finish();
        }
    }

    /**
     * An intent delivered to an existing instance skips onCreate's scheme, notification and push
     * checks and goes straight to action dispatch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

        finish();
    }

    /**
     * A null intent, a null action, or an action that matches no branch below does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null){
            return;
        }

        String action = intent.getAction();
        if (action == null){
            return;
        }

        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
            // With the app open, an attach during a running or paused non-LifeFitness session
            // returns early and leaves the accessory setting untouched. With the app not open,
            // StartActivity is launched first.
            if (isAppActive()) {
                CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getExistingCurrentSessionViewModel();
                if (currentSessionViewModel != null && !currentSessionViewModel.isLifeFitnessSession() && (currentSessionViewModel.isSessionRunning() || currentSessionViewModel.isSessionPaused())) {
                    return;
                }
            } else {
                Intent dradatroStartIntent = new Intent(this, StartActivity.class);
                dradatroStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dradatroStartIntent);
            }
            // Reached after a cold launch, or when the app is open without a blocking session.
            DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().lifeFitnessAccessory.set(1);

        } else if (action.equals(getString(R.string.flavor_samsung_app_start_intent_action))) {
            // A cold start passes the Samsung watch bit. If the app is already active, the existing
            // connection is reused and is dropped again when the Samsung watch setting is off.
            if (!isAppActive()) {
                Intent dradatroStartIntent = new Intent(this, StartActivity.class);
                dradatroStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dradatroStartIntent.putExtra("watchBitmask", RemoteControlViewModel.SAMSUNG_PROJECT_B);
                startActivity(dradatroStartIntent);
            } else {
                AppcessoryCommunicationDelegate remoteControlViewModel = DradatroViewModel.getInstance().getRemoteControlViewModel();
                SamsungControl samsungControl = SamsungControl.getInstance(this);
                samsungControl.onConnectionEstablished(remoteControlViewModel);
                if (!DradatroViewModel.getInstance().getSettingsViewModel().getWatchSettingsViewModel().samsungEnabled.get()) {
                    samsungControl.disconnect();
                } else {
                    remoteControlViewModel.requestRefreshScreen();
                }
            }
        } else if (action.equals("com.dradatro.android.wear.startApp")) {
            // Missing extras default to no auto-start and sport id -1, which startWearSession
            // treats as leaving the sport unchanged.
            boolean autoStart = intent.getBooleanExtra("autoStart", false);
            int sportId = intent.getIntExtra("sportId", -1);
            startWearSession(autoStart,sportId);
        } else if (action.equals("vnd.google.fitness.TRACK")) {
            // sport type ids: 3 for biking, 1 for running
            int sportId = -1;
            String type = intent.getType();
            // Any other activity type keeps -1, so the session is requested without changing the
            // sport.
            if ("vnd.google.fitness.activity/biking".equals(type)) {
                sportId = 3;
            } else if ("vnd.google.fitness.activity/running".equals(type)) {
                sportId = 1;
            }

            Bundle intentBundle = intent.getExtras();
            // Only ActiveActionStatus starts a session and only CompletedActionStatus stops one; a
            // missing or different status does nothing.
            if (intentBundle != null && intentBundle.containsKey("actionStatus")) {
                String actionStatus = intentBundle.getString("actionStatus");
                if ("ActiveActionStatus".equals(actionStatus)) {
                    startWearSession(true, sportId);
                } else if ("CompletedActionStatus".equals(actionStatus)) {
                    LogFacade.debug("IntentStarterActivity", "googleWearStop");
                    CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getExistingCurrentSessionViewModel();
                    if (currentSessionViewModel != null && currentSessionViewModel.isSessionRunning()) {
                        // Only a running session is stopped; a paused one is left alone.
                        DradatroViewModel.getInstance().getRemoteControlViewModel().onStopSession(true);
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW) && intent.getData().getHost().equals(getResources().getString(R.string.deepLinking_host))) {
            // Reached only for a VIEW intent whose host matches the deep-link host. StartActivity
            // is launched for any path, but the statistics flag is set only for the statistics
            // path and only when no session is running or paused.
            String path = intent.getData().getPath();
            Intent dradatroStartIntent = new Intent(this, StartActivity.class);
            dradatroStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (!hasActiveSession() && path.equals(getResources().getString(R.string.deepLinking_path_statistics))) {
                DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().showStatisticsOnStartup.set(true);
            }
            startActivity(dradatroStartIntent);
        }
    }

    /**
     * Only logs when the app is open and a session is running or paused; otherwise it stores the
     * requested options and launches StartActivity. Example: autoStart true with sportId 3 sets
     * autostart, writes sport 3 to the general settings and to any existing session, posts the
     * open-screen event, then launches.
     */
    private void startWearSession(boolean autoStart, int sportId) {
        LogFacade.debug("IntentStarterActivity", "googleWearStart, autoStart:" + autoStart + ", sportId: " + sportId);
        if (!(isAppActive() && hasActiveSession())) {
            DradatroSettingsViewModel settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel();
            CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getExistingCurrentSessionViewModel();

            if (autoStart) {
                settingsViewModel.getAppSettings().autostartSession.set(true);
            }

            // The sport goes to both the general setting and an existing session so the two agree;
            // the open-screen event is posted only when a sport was given.
            if (sportId != -1) {
                settingsViewModel.getGeneralSettings().sportType.set(sportId);
                if (currentSessionViewModel != null) {
                    currentSessionViewModel.sportType.set(sportId);
                }

                EventBus.getDefault().post(new OpenSessionScreenEvent(false, 4));
            }

            Intent dradatroStartIntent = new Intent(this, StartActivity.class);
            dradatroStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wear launches pass the Google Wear bit, where the Samsung path passes its own. They
            // also skip login.
            dradatroStartIntent.putExtra("watchBitmask", RemoteControlViewModel.GOOGLE_WEAR);
            dradatroStartIntent.putExtra("forceSkipLogin", true);
            startActivity(dradatroStartIntent);
        } else {
            LogFacade.debug("IntentStarterActivity", "session already running");
        }
    }

    /**
     * True when ApplicationStatus reports another activity of this package, other than this class,
     * as running.
     */
    private boolean isAppActive() {
        return ApplicationStatus.getInstance().isOtherActivityRunning(this.getPackageName(), getClass());
    }

    /**
     * Running or paused both count; having no existing session view model counts as no session.
     */
    private static boolean hasActiveSession() {
        CurrentSessionViewModel currentSessionViewModel = DradatroViewModel.getInstance().getExistingCurrentSessionViewModel();
        return currentSessionViewModel != null && (currentSessionViewModel.isSessionRunning() || currentSessionViewModel.isSessionPaused());
    }

}
