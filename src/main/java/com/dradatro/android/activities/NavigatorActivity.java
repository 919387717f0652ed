package com.dradatro.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.ad.rules.GoldWelcomeRule;
import com.dradatro.android.ad.rules.InterstitialAdRule;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.common.googleauth.GoogleFitSignIn;
import com.dradatro.android.common.util.behaviour.BehaviourReporter;
import com.dradatro.android.common.util.settings.Setting;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.events.bolt.GoogleFitSyncRequestEvent;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.service.FitnessApiSyncSessionService;
import com.dradatro.android.service.ServiceHelper;
import com.dradatro.android.util.SessionUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.dradatro.android.lifefitness.LifeFitnessUtil;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * The home screen: the navigation drawer with the app's sections. The "current_item" extra picks
 * the section to open; without it the default section, the session screen, is shown.
 */
public class NavigatorActivity extends DrawerActivity {

    /**
     * Drawer id of the session screen, the section a start without "current_item" opens.
     */
    private static final int DEFAULT_ITEM_ID = 101;

    /**
     * Drawer id of the statistics, which the statistics deep link asks for.
     */
    private static final int STATISTICS_ITEM_ID = 110;

    /**
     * Behaviour id counted on each new start of the home screen; InterstitialAdRule reads it.
     */
    private static final long BEHAVIOUR_NAVIGATOR_STARTED = 16777268L;

    private GoogleFitSignIn googleFitSignIn;

    /**
     * Keeps the tracking service bound (in the background) while the home screen is shown.
     */
    private final ServiceHelper serviceHelper = new ServiceHelper();

    public static Intent createIntent(Context context, int itemId) {
        Intent intent = new Intent(context, NavigatorActivity.class);
        intent.putExtra("current_item", itemId);
        return intent;
    }

    /**
     * A notification's action (LocalNotificationService) carries its extras, "current_item"
     * among them, in the notification's bundle; the drawer reads "current_item" from the intent.
     */
    private static void takeNotificationItem(Intent intent) {
        Bundle notification = intent == null ? null : intent.getBundleExtra("com.dradatro.android.common.notification.Bundle");
        if (notification != null && notification.containsKey("current_item")) {
            intent.putExtra("current_item", notification.getInt("current_item"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        takeNotificationItem(getIntent());
        super.onCreate(savedInstanceState);
        // the maps of the session screen and the detail show only with Play services
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().playServicesAvailable.set(SessionUtils.isMapAvailable(this));
        initContent(savedInstanceState);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().setActivity(this);
        if (savedInstanceState == null) {
            String firstName = DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().firstName.get();
            // the welcome is for gold users
            if (GoldState.getInstance().isGoldUser()) {
                BehaviourReporter.evaluateRules(BEHAVIOUR_NAVIGATOR_STARTED, this, new InterstitialAdRule(this), new GoldWelcomeRule(this, firstName));
            } else {
                BehaviourReporter.evaluateRules(BEHAVIOUR_NAVIGATOR_STARTED, this, new InterstitialAdRule(this));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        takeNotificationItem(intent);
        super.onNewIntent(intent);
        setIntent(intent);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().updateActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        serviceHelper.bind(this);
    }

    @Override
    protected void onStop() {
        serviceHelper.unbind(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // set by IntentStarterActivity for the statistics deep link
        Setting<Boolean> showStatistics = DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().showStatisticsOnStartup;
        if (showStatistics.get()) {
            showStatistics.set(false);
            navigateTo(STATISTICS_ITEM_ID);
        }
        // Life Fitness equipment attached over USB (IntentStarterActivity marks it): connect once
        if (LifeFitnessUtil.getLifeFitnessAccessory() == 1) {
            new LifeFitnessUtil(this).startConnectThread();
        }
    }

    @Override
    public int getDefaultItemId() {
        return DEFAULT_ITEM_ID;
    }

    public void navigateTo(int itemId) {
        openDrawerItem(itemId);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OpenSessionScreenEvent event) {
        navigateTo(DEFAULT_ITEM_ID);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(OpenLoginScreenEvent event) {
        startActivity(new Intent(this, DradatroLoginActivity.class));
    }

    /**
     * The history's Google Fit card asks to connect. Once connected, the user's sessions go to
     * Google Fit, now and after each session sync.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(GoogleFitSyncRequestEvent event) {
        googleFitSignIn = new GoogleFitSignIn(this, new GoogleApiClient.Builder(this).addApi(Fitness.SESSIONS_API)
                .addScope(Fitness.SCOPE_ACTIVITY_READ_WRITE).addScope(Fitness.SCOPE_BODY_READ_WRITE).addScope(Fitness.SCOPE_LOCATION_READ_WRITE));
        googleFitSignIn.connect(new GoogleFitSignIn.Callback() {
            @Override
            public void onConnected() {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().isGoogleFitApiConnected.set(true);
                googleFitSignIn.getClient().disconnect();
                startService(new Intent(NavigatorActivity.this, FitnessApiSyncSessionService.class));
            }

            @Override
            public void onConnectionFailed3() {
            }
        });
    }

    /**
     * The drawer's screens start some activities through this activity (e.g. the sport type
     * filter of the history and the statistics); their results go on to the screen shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (googleFitSignIn != null) {
            googleFitSignIn.onActivityResult(requestCode, resultCode);
        }
        android.support.v4.app.Fragment current = getCurrentFragment();
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
