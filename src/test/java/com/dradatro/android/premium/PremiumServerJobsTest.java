/*
 * Robolectric tests that run premium jobs against a stub server started before each test: story
 * run and training plan catalogues opened from the session setup, a gold purchase the server
 * verifies, a free story run played in a session, then the server's gold rules and the story run
 * catalogue sync. HTTPS requests to the asset host and the audio bucket are sent to the stub
 * server through a URL stream handler factory installed once per process, whose port follows each
 * new server. openSessionSetup binds the services and opens the session control screen; runSync
 * and download feed the services the intents the app started, and verifyGold runs one gold
 * verification and returns its result.
 */
package com.dradatro.android.premium;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findResumed;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.register;
import static com.dradatro.android.AppTestHost.startServer;
import static com.dradatro.android.AppTestHost.stopServer;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;
import com.dradatro.android.data.bolt.GpsQualityEvent;
import com.dradatro.android.fragments.bolt.CountdownFragment;
import com.dradatro.android.fragments.bolt.StoryRunningControlFragment;
import com.dradatro.android.sensor.Sensor;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.fragments.StoryRunningOverviewFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.fragments.bolt.TrainingPlanShopOverviewFragment;
import com.dradatro.android.fragments.bolt.TrainingPlanShopPurchaseFragment;
import com.dradatro.android.activities.TrainingPlanPurchaseSheetActivity;
import android.app.ProgressDialog;
import com.dradatro.android.fragments.bolt.TrainingplanOverviewFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupMusicFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupRootFragment;
import com.dradatro.android.fragments.sessionsetup.SessionSetupWorkoutFragment;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.contentProvider.trainingPlan.TrainingPlanFacade;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.activities.GoldActivity;
import com.dradatro.android.gold.adapter.PlansPagerAdapter;
import com.dradatro.android.gold.activities.GoldPurchaseSuccessActivity;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.gold.events.GoldPurchaseVerificationDoneEvent;
import com.dradatro.android.gold.service.GoldPurchaseService;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.StoryRunSyncService;
import com.dradatro.android.service.SyncService;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.service.TrainingPlanSyncServices;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.util.upsell.GoldUpsell;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;
import com.github.jberkel.pay.me.IabHelper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.Callable;

/**
 * The premium jobs that go through the stub server: the story run and training plan catalogues
 * reached from the session setup, a gold purchase the server verifies, and a story run played in
 * a session; then the server's gold rules and the catalogue sync's.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumServerJobsTest {
    private static final String ASSET_HOST = "static1.assets.example";
    private static final String AUDIO_HOST = "YOUR_S3_BUCKET_NAME.s3.amazonaws.com";
    /**
     * Volatile because the handler reads it on whatever thread opens a URL, outside the lock that
     * writes it.
     */
    private static volatile int assetPort;
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM, so this static flag keeps
     * later tests from calling it again.
     */
    private static boolean assetHostMapped;
    private StubServer server;
    /**
     * Set by openSessionSetup; download hands the download intents to this instance.
     */
    private AmazonDownload downloads;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the app's calls to the asset host and the audio bucket to the stub server, as the device's network would. */
    private static synchronized void mapAssetHost(int port) {
        // Updated on every call, so the factory installed by the first test follows each later
        // server's port.
        assetPort = port;
        if (!assetHostMapped) {
            assetHostMapped = true;
            // Returning null for other protocols leaves their default handler in place, so only
            // https is redirected.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Any other host fails instead of reaching the network.
                    if (!ASSET_HOST.equals(url.getHost()) && !AUDIO_HOST.equals(url.getHost())) {
                        throw new IOException("no network for " + url);
                    }
                    return new URL("http", "127.0.0.1", assetPort, url.getFile()).openConnection();
                }
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // The server starts before mapping so its port is known, and after the reset so each test
        // begins from a fresh state.
        server = startServer();
        mapAssetHost(server.getPort());
    }

    @After
    public void tearDown() {
        IabHelper.setBillingService(null);
        stopServer(server);
        // Clears the token some tests set, so the next test starts logged out.
        Webservice.setAccessToken(null);
    }

    /** The session setup's root, as the start screen shows it. */
    private SessionControlFragment openSessionSetup() {
        // binding reaches the tracking and download services as on a device
        bindTrackingService();
        // The download service is created here and its binder registered, so binding from the app
        // reaches this instance.
        downloads = Robolectric.buildService(AmazonDownload.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AmazonDownload.class), downloads.onBind(null));
        NavigatorActivity navigator = openDrawerItem(101);
        idleFor(1500);
        SessionControlFragment control = findResumed(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        ((ViewPager) control.getView().findViewById(R.id.fragment_session_control_pager)).setCurrentItem(0, false);
        idleFor(1500);
        return control;
    }

    /** Runs the sync service for the handler the app asked it for, as the system would. */
    private void runSync(Class<?> handler) {
        Intent started;
        // Takes started services in order and discards the ones that don't match, so they can't be
        // read again; if no SyncService intent names the handler, the test fails.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && SyncService.class.getName().equals(started.getComponent().getClassName())
                    && handler.getName().equals(started.getStringExtra("com.dradatro.android.service.SyncService.handler"))) {
                // The matching intent is run as a start command, flags 0 and start id 1.
                Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(handler.getName() + " was not started");
    }

    /**
     * Taps the download of the overview's run at this position: the details it opens hand the
     * audio to the download service. The overview's grid, once the run can start.
     */
    private GridView download(SessionControlFragment control, int position) throws Exception {
        StoryRunningOverviewFragment overview = findResumed(control.getChildFragmentManager(), StoryRunningOverviewFragment.class);
        final GridView grid = (GridView) overview.getView().findViewById(R.id.list);
        // Waits until the row exists and its start button has a listener, which it gets only once
        // the catalogue row is bound.
        waitFor(() -> grid.getChildCount() > position && grid.getChildAt(position).findViewById(R.id.list_item_story_run_overview_start).hasOnClickListeners());
        grid.getChildAt(position).findViewById(R.id.list_item_story_run_overview_start).performClick();
        Robolectric.buildActivity(StoryRunningDetailsActivity.class, shadowOf(overview.getActivity()).getNextStartedActivity()).setup();
        final Intent[] download = new Intent[1];
        // A lambda can't assign a local variable, so the intent is kept in a one-element array;
        // waiting stops at the intent carrying "currentDownloadList".
        waitFor(() -> (download[0] = shadowOf(app).getNextStartedService()) != null && download[0].hasExtra("currentDownloadList"));
        // The intent is handed straight to the service created in openSessionSetup.
        downloads.onStartCommand(download[0], 0, 1);
        // The label switching to the start string shows the download finished.
        waitFor(() -> app.getString(R.string.start_story_run)
                .equals(((TextView) grid.getChildAt(position).findViewById(R.id.list_item_story_run_overview_start_label)).getText().toString()));
        return grid;
    }

    @Test
    public void storyRunCatalogueIsDownloadedWhenTheStoryRunsOpen() throws Exception {
        SessionControlFragment control = openSessionSetup();
        findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class).getView().findViewById(R.id.fragment_session_setup_root_music).performClick();
        idleFor(1500);
        findResumed(control.getChildFragmentManager(), SessionSetupMusicFragment.class).getView().findViewById(R.id.fragment_session_setup_music_story_running).performClick();
        idleFor(1500);
        StoryRunningOverviewFragment overview = findResumed(control.getChildFragmentManager(), StoryRunningOverviewFragment.class);
        assertNotNull(overview);

        // Opening the overview asked for a story run sync; running it fills the grid from the
        // server's catalogue.
        runSync(StoryRunSyncService.class);
        final GridView grid = (GridView) overview.getView().findViewById(R.id.list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // the server's catalogue in its order: the free run first, then the one for sale
        assertTrue(StoryRunHelper.getStoryRunId(app, "story_run_adventure_1") > 0);
        // Position 1 holds the run for sale, so its id equals fantasy_1's.
        assertEquals(StoryRunHelper.getStoryRunId(app, "story_run_fantasy_1"), grid.getAdapter().getItemId(1));
    }

    @Test
    public void trainingPlanCatalogueFillsTheShop() throws Exception {
        // The training plan sync is started directly, not through a screen.
        Intent sync = new Intent(app, SyncService.class).putExtra("com.dradatro.android.service.SyncService.handler",
                TrainingPlanSyncServices.CategorizedTrainingPlanSyncService.class.getName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when two rows with referenceId 0 are stored.
                Cursor shop = RuntimeEnvironment.getApplication().getContentResolver().query(TrainingPlanFacade.CONTENT_URI_TRAINING_PLAN, null,
                        "referenceId = 0", null, null);
                int count = shop.getCount();
                shop.close();
                return count == 2;
            }
        });

        SessionControlFragment control = openSessionSetup();
        findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class).getView().findViewById(R.id.fragment_session_setup_root_workout_type).performClick();
        idleFor(1500);
        findResumed(control.getChildFragmentManager(), SessionSetupWorkoutFragment.class).getView().findViewById(R.id.fragment_session_setup_workout_ll_training_plan).performClick();
        idleFor(1500);
        ListView categories = (ListView) findResumed(control.getChildFragmentManager(), TrainingplanOverviewFragment.class).getView()
                .findViewById(R.id.fragment_training_plan_list_list);
        // One category, which holds two plans, the first titled "Base endurance".
        assertEquals(1, categories.getAdapter().getCount());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        idleFor(1500);
        ListView plans = (ListView) findResumed(control.getChildFragmentManager(), TrainingPlanShopOverviewFragment.class).getView()
                .findViewById(R.id.fragment_training_plan_list_list);
        assertEquals(2, plans.getAdapter().getCount());
        assertEquals("Base endurance", plans.getAdapter().getItem(0).toString());

        // a plan opens its purchase: the first Monday opens the sheet, its buy button the store
        user().id.set(5L);
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        idleFor(1500);
        View purchase = findResumed(control.getChildFragmentManager(), TrainingPlanShopPurchaseFragment.class).getView();
        assertEquals("Base endurance", ((TextView) purchase.findViewById(R.id.fragment_training_plan_shop_purchase_name)).getText().toString());
        purchase.findViewById(R.id.fragment_training_plan_shop_purchase_start_day_text_1).performClick();
        Intent sheetIntent = shadowOf(control.getActivity()).getNextStartedActivity();
        // The sheet is built from the intent the purchase screen started.
        TrainingPlanPurchaseSheetActivity sheet = Robolectric.buildActivity(TrainingPlanPurchaseSheetActivity.class, sheetIntent).setup().get();
        idleFor(500);
        assertEquals("Base endurance", ((TextView) sheet.findViewById(R.id.training_plan_purchase_sheet_name)).getText().toString());
        sheet.findViewById(R.id.training_plan_purchase_sheet_buy).performClick();
        assertTrue(sheet.isFinishing());
        // The sheet and the host are built separately, so the sheet's result is passed back to the
        // host by hand.
        shadowOf(control.getActivity()).receiveResult(sheetIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idleFor(500);
        // the store was asked (the verification waits) and, unpaid, sold nothing
        assertEquals(app.getString(R.string.verifying_purchase_dialog_message), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The default store sold nothing, so no token exists for plan tier 1.
        assertNull(PurchaseStore.getInstance(app).getPurchaseToken(app.getPackageName() + ".training_plan_tier_1"));
    }

    @Test
    public void aLockedFeatureOpensItsGoldBenefit() throws Exception {
        SessionControlFragment control = openSessionSetup();
        findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class).getView().findViewById(R.id.fragment_session_setup_root_route).performClick();
        // The route tap in the setup started the gold screen; it is built from that intent.
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class, shadowOf(control.getActivity()).getNextStartedActivity()).setup().get();
        ViewPager benefits = (ViewPager) gold.findViewById(R.id.benefit_detail_pager);
        waitFor(() -> benefits.getAdapter() != null);
        // The current page shows the benefit for routes, intervals and goals.
        assertEquals(app.getString(R.string.premium_dradatro_routesintervalsgoals_title),
                ((PlansPagerAdapter) benefits.getAdapter()).getPlan(benefits.getCurrentItem()).title);
    }

    @Test
    public void goldBoughtInTheStoreIsVerifiedByTheServerAndUnlocked() throws Exception {
        Webservice.setAccessToken(register("gina@example.org", "pw", "Tina").getAccessToken());
        user().id.set(1L);
        // The paid store is set before the gold screen opens, so its purchase goes through.
        IabHelper.setBillingService(new PaidBillingService());
        Intent intent = GoldNavigation.createGoldIntent(app, "story_running_overview", "story_running_overview", "premium_dradatro_freestoryruns");
        GoldActivity activity = Robolectric.buildActivity(GoldActivity.class, intent).setup().get();
        idleFor(1500);

        // The yearly button; index 0 of the gold SKUs is checked below.
        activity.findViewById(R.id.gold_yearly_button).performClick();
        idleFor(1500);
        // the gold screen asked for the verification of what the store sold
        Intent verification = shadowOf(app).getNextStartedService();
        // Started services that aren't the gold verification are skipped.
        while (verification.getComponent() == null || !GoldPurchaseService.class.getName().equals(verification.getComponent().getClassName())) {
            verification = shadowOf(app).getNextStartedService();
        }
        // The verification runs on the test thread, the way the service's worker would run it.
        PremiumJobsTest.handle(Robolectric.buildService(GoldPurchaseService.class, verification).create().get(), verification);
        idleFor(1500);

        assertTrue(GoldState.getInstance().isGoldUser());
        // Entitled, the purchase buttons hidden and the success screen started.
        assertTrue(PurchaseStore.getInstance(app).isEntitled(GoldProvider.getInstance(app).getGoldSku(0)));
        assertEquals(View.GONE, activity.findViewById(R.id.gold_purchase_buttons).getVisibility());
        assertEquals(GoldPurchaseSuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a year of gold, recorded by the server and shown in the profile
        long validTo = server.getSubscription(1L).get("validTo").getAsLong();
        assertEquals(validTo, GoldState.getInstance().subscription.get().getValidTo().longValue());
        // 360L keeps the product a long: 360 × 24 × 3600 × 1000 = 31,104,000,000 ms, past int
        // range, so more than 360 days of gold.
        assertTrue(validTo - System.currentTimeMillis() > 360L * 24 * 3600 * 1000);

        // gold's benefits unlock: routes lose their pro badge (auto pause, no benefit, keeps it) and the run for sale downloads free
        SessionControlFragment control = openSessionSetup();
        View root = findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class).getView();
        // The route badge is gone with gold while the auto pause badge stays.
        assertEquals(View.GONE, root.findViewById(R.id.fragment_session_setup_root_route_pro_badge).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_session_setup_root_quick_auto_pause_pro_badge).getVisibility());
        root.findViewById(R.id.fragment_session_setup_root_music).performClick();
        idleFor(1500);
        findResumed(control.getChildFragmentManager(), SessionSetupMusicFragment.class).getView().findViewById(R.id.fragment_session_setup_music_story_running).performClick();
        idleFor(1500);
        runSync(StoryRunSyncService.class);
        // Position 1 is the run for sale; with gold it downloads without a purchase.
        download(control, 1);
        assertTrue(StoryRunHelper.getStoryRunFile(app, "story_run_fantasy_1", "en").exists());
    }

    /**
     * Removes the last sticky result so the one read is from this run, replaces the purchase for
     * the SKU with one carrying the token, runs the service on the test thread with an empty
     * intent, and returns the status from the sticky event.
     */
    private int verifyGold(String sku, String token) throws Exception {
        EventBus.getDefault().removeStickyEvent(GoldPurchaseVerificationDoneEvent.class);
        PurchaseStore.getInstance(app).clearPurchase(sku);
        PurchaseStore.getInstance(app).savePurchase(sku, System.currentTimeMillis(), 0, token, "", "order-" + token);
        PremiumJobsTest.handle(Robolectric.buildService(GoldPurchaseService.class).create().get(), new Intent());
        return EventBus.getDefault().getStickyEvent(GoldPurchaseVerificationDoneEvent.class).getResult();
    }

    @Test
    public void theServerGrantsGoldOnlyToTheBuyerOfALoggedInPurchase() throws Exception {
        // without a login the server refuses to record anything
        assertEquals(401, verifyGold("gold_monthly", "token-a"));
        assertFalse(GoldState.getInstance().isGoldUser());

        // Before gold, the gold upsell offers a drawer view.
        assertNotNull(new GoldUpsell().createDrawerView(app));

        Webservice.setAccessToken(register("anna@example.org", "pw", "Tina").getAccessToken());
        assertEquals(200, verifyGold("gold_monthly", "token-a"));
        assertTrue(GoldState.getInstance().isGoldUser());
        assertTrue(GoldState.getInstance().isNewGoldUser());
        // a gold user is offered gold no more
        assertNull(new GoldUpsell().createDrawerView(app));
        // The end of the first month, used to measure the second purchase.
        long firstMonth = server.getSubscription(1L).get("validTo").getAsLong();
        // a second purchase runs on from the end of the first
        assertEquals(200, verifyGold("gold_monthly", "token-b"));
        // 27 days in ms; the end date moving that far shows the second month runs on after the
        // first instead of overlapping it.
        assertTrue(server.getSubscription(1L).get("validTo").getAsLong() - firstMonth > 27L * 24 * 3600 * 1000);

        // another user cannot take over a token the server has recorded
        GoldState.getInstance().reset();
        Webservice.setAccessToken(register("bert@example.org", "pw", "Tina").getAccessToken());
        // Reusing token-a for another account gives 403, with no gold, no entitlement and no
        // subscription for id 2, the id this test expects the second registration to get.
        assertEquals(403, verifyGold("gold_yearly", "token-a"));
        assertFalse(GoldState.getInstance().isGoldUser());
        assertFalse(PurchaseStore.getInstance(app).isEntitled("gold_yearly"));
        assertNull(server.getSubscription(2L));
    }

    @Test
    public void theStoryRunCatalogueSyncUpdatesInPlaceAndKeepsRowsWhenOffline() {
        // A one-element array gives the anonymous callback a counter it can change.
        final int[] finished = new int[1];
        SyncService.SyncCallback callback = new SyncService.SyncCallback() {
            @Override
            public void onFinished() {
                finished[0]++;
            }
        };
        // Running the sync twice still leaves two runs and four items, so the second pass updates
        // rows in place.
        new StoryRunSyncService().handleSync(new Intent(), app, callback);
        new StoryRunSyncService().handleSync(new Intent(), app, callback);
        Cursor runs = app.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, null, null, null, null);
        assertEquals(2, runs.getCount());
        runs.close();
        Cursor items = app.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, null, null, null, null);
        assertEquals(4, items.getCount());
        items.close();
        // a new run is sold under the app's package name and its key
        assertEquals("story_run_fantasy_1", StoryRunHelper.getStoryRunKeyForPurchase(app.getPackageName() + ".story_run_fantasy_1", app));

        // With the server stopped, the third sync still calls onFinished, making 3, and the rows
        // stay.
        server.stop();
        new StoryRunSyncService().handleSync(new Intent(), app, callback);
        assertEquals(3, finished[0]);
        assertTrue(StoryRunHelper.getStoryRunId(app, "story_run_adventure_1") > 0);
    }

    @Test
    public void aFreeStoryRunIsControlledDuringTheSession() throws Exception {
        user().id.set(42L);
        // Purchaseable 0 makes it a free run, and "en" is the language played.
        int id = PremiumJobsTest.insertStoryRun(app, "story_run_adventure_1", 0);
        StoryRunHelper.setSelectedLanguage(app, id, "en");
        // Every media source reports 2100000 ms of playback with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2100000, 0));
        // GPS is turned on so the session can start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SessionControlFragment control = openSessionSetup();
        findResumed(control.getChildFragmentManager(), SessionSetupRootFragment.class).getView().findViewById(R.id.fragment_session_setup_root_music).performClick();
        idleFor(1500);
        findResumed(control.getChildFragmentManager(), SessionSetupMusicFragment.class).getView().findViewById(R.id.fragment_session_setup_music_story_running).performClick();
        idleFor(1500);
        final GridView grid = download(control, 0);
        assertTrue(StoryRunHelper.getStoryRunFile(app, "story_run_adventure_1", "en").length() > 0);
        grid.getChildAt(0).findViewById(R.id.list_item_story_run_overview_start).performClick();
        idleFor(1500);
        CurrentSessionViewModel session = DradatroViewModel.getInstance().getCurrentSessionViewModel();
        assertTrue(session.isStoryRunningSession());

        // Excellent GPS quality is posted so the session control lets the session start.
        EventBus.getDefault().post(new GpsQualityEvent(Sensor.SensorQuality.SourceQuality.EXCELLENT));
        idleFor(1500);
        control.getView().findViewById(R.id.fragment_session_control).performClick();
        idleFor(1500);
        // Skipping the countdown starts the session at once; the test then waits for it to run.
        findResumed(control.getChildFragmentManager(), CountdownFragment.class).getView().findViewById(R.id.fragment_countdown_skip).performClick();
        waitFor(() -> DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning());
        // the story run's controls take the music page of the running session
        final SessionControlFragment screen = control;
        // The story run controls appear once the session runs, so the test waits for them before
        // reading the title.
        waitFor(() -> findResumed(screen.getChildFragmentManager(), StoryRunningControlFragment.class) != null);
        TextView title = (TextView) findResumed(control.getChildFragmentManager(), StoryRunningControlFragment.class).getView()
                .findViewById(R.id.fragment_story_running_control_title);
        assertEquals(app.getString(R.string.story_run_adventure_1_title), title.getText().toString());
    }
}
