/*
 * Robolectric tests that drive premium jobs through the app's own screens and services: the Go Pro
 * list, the gold screen with the default store, the story run overview and details, a training
 * plan purchase checked by the stub server, and the cross promo grid. Each test starts from
 * Singletons.reset and sets up the user, tokens and rows it needs; tearDown removes any billing
 * service override and stops the server when a test started one. The static helpers insertStoryRun
 * and handle are also used by the other premium test classes in the package.
 */
package com.dradatro.android.premium;

import static com.dradatro.android.AppTestHost.idle;
import static com.dradatro.android.AppTestHost.register;
import static com.dradatro.android.AppTestHost.startServer;
import static com.dradatro.android.AppTestHost.stopServer;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.activities.bolt.GoProActivity;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.TourDialogActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.fragments.bolt.DradatroCrossPromoFragment;
import com.dradatro.android.gold.GoldProvider;
import com.dradatro.android.gold.activities.GoldActivity;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.TrainingPlanPurchaseService;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.util.upsell.ProUpsell;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.stubserver.StubServer;
import com.github.jberkel.pay.me.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The premium jobs as the app reaches them: the Go Pro screen, the gold screen with the unpaid
 * store, story riding, the training plan purchase checked by the stub server and cross promo.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {
    /**
     * Set only by the training plan test; it stays null in the others, so tearDown has nothing to
     * stop.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @After
    public void tearDown() {
        // Puts the default store back for whatever test runs next in the same process.
        IabHelper.setBillingService(null);
        if (server != null) {
            stopServer(server);
        }
    }

    @Test
    public void goProScreenListsTheLockedProFeatures() {
        Application app = RuntimeEnvironment.getApplication();
        // ProUpsell's way in (no screen takes it while the app offers Gold)
        Intent intent = new ProUpsell().createIntent(app, "session_setup", null, null);
        GoProActivity activity = Robolectric.buildActivity(GoProActivity.class, intent).setup().get();
        // Lets posted work finish before the list is read.
        idle();

        ListView features = (ListView) activity.findViewById(R.id.fragment_go_pro_overview_list);
        // The list must have rows and its first row a non-empty label, while the project is still
        // not pro, so the features shown are the locked ones.
        assertTrue(features.getAdapter().getCount() > 0);
        TextView first = (TextView) features.getAdapter().getView(0, null, features).findViewById(R.id.list_item_go_pro_bolt_txt);
        assertFalse(first.getText().toString().isEmpty());
        assertFalse(ApplicationStatus.getInstance().getProjectConfiguration().isPro());
    }

    @Test
    public void goldPurchaseWithTheUnpaidStoreStaysLocked() {
        Application app = RuntimeEnvironment.getApplication();
        // A user id is set before the gold screen opens.
        user().id.set(7L);
        // the story running overview's "get gold" button
        Intent intent = GoldNavigation.createGoldIntent(app, "story_running_overview", "story_running_overview", "premium_dradatro_freestoryruns");
        GoldActivity activity = Robolectric.buildActivity(GoldActivity.class, intent).setup().get();
        idle();

        TextView monthly = (TextView) activity.findViewById(R.id.gold_monthly_button);
        assertEquals(app.getString(R.string.gold_monthly), monthly.getText().toString());
        // The click starts the purchase with the default store; idle lets that flow run to its
        // end.
        monthly.performClick();
        idle();

        // the store took the order but no payment came
        assertNull(ShadowDialog.getLatestDialog());
        // Index 1 is the gold SKU this test checks for the monthly button: no token and no
        // entitlement were saved for it, and the user is not gold.
        assertNull(PurchaseStore.getInstance(app).getPurchaseToken(GoldProvider.getInstance(app).getGoldSku(1)));
        assertFalse(GoldState.getInstance().isGoldUser());
        assertFalse(PurchaseStore.getInstance(app).isEntitled(GoldProvider.getInstance(app).getGoldSku(1)));
    }

    @Test
    public void storyRunOverviewAndDetailsShowTheLockedStoryRun() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Purchaseable 1 makes the inserted run one for sale; the returned id is what the details
        // intent must carry.
        int id = insertStoryRun(app, "story_run_fantasy_1", 1);
        // binding reaches the download service as on a device
        AmazonDownload downloads = Robolectric.buildService(AmazonDownload.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AmazonDownload.class), downloads.onBind(null));

        Intent intent = DradatroEmptyFragmentActivity.createIntent(app, com.dradatro.android.fragments.StoryRunningOverviewFragment.class);
        DradatroEmptyFragmentActivity overview = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup().get();
        idle();
        // the first visit opens the story riding tour
        assertEquals(TourDialogActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        final GridView grid = (GridView) overview.findViewById(R.id.list);
        // The adapter fills asynchronously, so the test waits for the single inserted run instead
        // of reading it right away.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        TextView label = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.list_item_story_run_overview_purchase_label);
        // The run is for sale and not bought, so its label reads the purchase string.
        assertEquals(app.getString(R.string.purchase), label.getText().toString());

        // a tap on the story run opens its details
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, id);
        Intent details = shadowOf(overview).getNextStartedActivity();
        assertEquals(id, details.getIntExtra("storyRunId", 0));
        // The details activity is built from the intent the overview started, so it opens exactly
        // what the tap asked for.
        final StoryRunningDetailsActivity activity = Robolectric.buildActivity(StoryRunningDetailsActivity.class, details).setup().get();
        final String title = app.getString(R.string.story_run_fantasy_1_title);
        // Title and action fill in asynchronously, so each is polled until it shows the expected
        // text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView shown = (TextView) activity.findViewById(R.id.fragment_story_running_details_title);
                return shown != null && title.equals(shown.getText().toString());
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView action = (TextView) activity.findViewById(R.id.fragment_story_running_details_action);
                return action.getVisibility() == android.view.View.VISIBLE && app.getString(R.string.purchase).equals(action.getText().toString());
            }
        });
        // With the last argument true the purchase counts and the run reads locked; the rules test
        // shows the same call with false reading unlocked.
        assertFalse(StoryRunHelper.isStoryRunUnlocked(app, "story_run_fantasy_1", app.getPackageName() + ".story_run_fantasy_1", true));
    }

    @Test
    public void trainingPlanPurchaseIsVerifiedByTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept in the field so tearDown stops it even if an assertion fails.
        server = startServer();
        // register returns the new account's token, which Webservice then sends with the
        // verification request.
        Webservice.setAccessToken(register("tina@example.org", "pw", "Tina").getAccessToken());
        user().id.set(5L);

        // the store reported the purchase of plan 1 starting on the chosen day
        String sku = app.getPackageName() + ".training_plan_tier_1";
        // The saved payload has the same "<plan>,<time>" form as the one the service intent
        // carries below.
        PurchaseStore.getInstance(app).savePurchase(sku, System.currentTimeMillis(), 0, "token-1", "1," + System.currentTimeMillis(), "order-1");
        // The receiver collects every verification broadcast so each run of the service can be
        // checked by its position in the list.
        final List<Intent> verified = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                verified.add(intent);
            }
        }, new IntentFilter("actionVerifiedFromDradatro"));

        Intent purchase = new Intent(app, TrainingPlanPurchaseService.class).putExtra("sku", sku).putExtra("newPurchase", true)
                .putExtra("developerPayload", "1," + System.currentTimeMillis());
        // handle runs onHandleIntent on the test thread; the local broadcast it sends is delivered
        // only when idle runs the main looper.
        handle(Robolectric.buildService(TrainingPlanPurchaseService.class, purchase).create().get(), purchase);
        idle();
        assertEquals(1, verified.size());
        assertTrue(verified.get(0).getBooleanExtra("status", false));

        // the same plan again: the server says it is bought already
        handle(Robolectric.buildService(TrainingPlanPurchaseService.class, purchase).create().get(), purchase);
        idle();
        assertEquals(2, verified.size());
        assertFalse(verified.get(1).getBooleanExtra("status", true));
        assertTrue(verified.get(1).getBooleanExtra("quotaReached", false));
    }

    @Test
    public void crossPromoOpensFromTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // the settings' "more apps" entry
        Intent intent = DradatroEmptyFragmentActivity.createIntent(app, DradatroCrossPromoFragment.class).putExtra("extraAfterSession", true);
        DradatroEmptyFragmentActivity activity = Robolectric.buildActivity(DradatroEmptyFragmentActivity.class, intent).setup().get();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof DradatroCrossPromoFragment);
        // The fragment's onBackPressed must return false when it is opened this way.
        assertFalse(((DradatroCrossPromoFragment) activity.getCurrentFragment()).onBackPressed());

        // each tile opens the store link of its own app and edition
        GridView tiles = (GridView) activity.findViewById(R.id.cross_promo_grid);
        // Collected in a set, so repeated links count once and 6 means six distinct store links.
        Set<String> links = new HashSet<String>();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            // Each tap starts one activity, read off at once so the next tap's intent is not mixed
            // up with it.
            tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, 0);
            links.add(shadowOf(activity).getNextStartedActivity().getStringExtra("REDIRECT_URL"));
        }
        assertEquals(6, links.size());
        assertTrue(links.contains("http://www.fitnessapp.example/apps/android/roadbike/lite"));
    }

    /**
     * Inserts one story run row with fixed metadata, reads its id back by key, then adds an item
     * row for "en" and one for "de"; the purchase key is the package name, a dot and the key, e.g.
     * "<package>.story_run_fantasy_1".
     */
    static int insertStoryRun(Context context, String key, int purchaseable) {
        ContentValues values = new ContentValues();
        values.put("story_run_key", key);
        values.put("in_app_purchase_key", context.getPackageName() + "." + key);
        values.put("genre_key", "fantasy");
        values.put("story_writer", "Writer");
        values.put("sound_producer", "Studio");
        values.put("duration", 1800);
        values.put("sort_order", 1);
        values.put("purchaseable", purchaseable);
        context.getContentResolver().insert(StoryRunningFacade.CONTENT_URI_STORY_RUNS, values);
        // The id is looked up by key rather than taken from the insert, and the item rows below
        // need it.
        int id = StoryRunHelper.getStoryRunId(context, key);
        // Two language rows per run, which is why a run's items query counts 2 in the rules test.
        for (String language : new String[] { "en", "de" }) {
            ContentValues item = new ContentValues();
            item.put("story_run_id", id);
            item.put("language", language);
            item.put("voice_over_artist", "Voice");
            context.getContentResolver().insert(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, item);
        }
        return id;
    }

    /** Runs the service's work on this thread, as its worker thread would. */
    static void handle(Object service, Intent intent) throws Exception {
        // getDeclaredMethod searches only the service's own class, so it finds onHandleIntent only
        // when that class declares it; setAccessible lets a protected method be called, and an
        // exception the method throws comes back wrapped in InvocationTargetException.
        Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }
}
