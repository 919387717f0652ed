/*
 * Robolectric tests of the rules under the premium screens: PurchaseStore entitlement,
 * BillingHelper with the default store and with PaidBillingService, story run unlocking by own
 * purchase or bundle, the server check of story run purchases, the story run content provider,
 * gold benefits by country, redeem code checks and training plan storage in WorkoutRepository.
 * Each test starts from Singletons.reset, and tearDown clears the billing service override and
 * Webservice's base URL. Broadcast results are gathered by listen and read only after idle or
 * waitFor has let the main looper deliver them.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import at.dradatro.server.comm.resources.data.products.trainingplans.CategorizedTrainingPlanList;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingActivity;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingDay;
import at.dradatro.server.comm.resources.data.products.trainingplans.TrainingPlan;

import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.contentProvider.trainingPlan.WorkoutRepository;
import com.dradatro.android.gold.activities.GoldActivity;
import com.dradatro.android.gold.model.BenefitData;
import com.dradatro.android.gold.navigation.GoldNavigation;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.util.StoryRunHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the premium jobs rest on: entitlement, the unpaid and the paid store, story run
 * unlocking and its server check, the gold configuration and redeem codes, training plan storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumRulesTest {
    /**
     * JUnit makes a new instance for each test, so this field is read again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @After
    public void tearDown() {
        IabHelper.setBillingService(null);
        Webservice.setBaseUrl(null);
    }

    /**
     * Registers a receiver for one action and returns the list it fills; the receiver stays
     * registered for the rest of the test, and entries arrive only once the main looper runs.
     */
    private List<Intent> listen(String action) {
        final List<Intent> received = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    public void aPurchaseCountsOnlyOnceVerifiedOrRedeemed() {
        PurchaseStore store = PurchaseStore.getInstance(app);
        store.savePrice("sku.a", "2,99 €", "EUR", 2990000L);
        // A saved purchase alone doesn't entitle: a failed verification keeps it locked, and only
        // the later successful one at 3000 unlocks it.
        store.savePurchase("sku.a", 1000L, 3600, "token", "payload", "order");
        assertFalse(store.isEntitled("sku.a"));
        store.saveVerified("sku.a", false, 2000L);
        assertFalse(store.isEntitled("sku.a"));
        store.saveVerified("sku.a", true, 3000L);
        assertTrue(store.isEntitled("sku.a"));

        // Clearing the purchase drops its token and entitlement but leaves the saved price.
        store.clearPurchase("sku.a");
        assertFalse(store.isEntitled("sku.a"));
        assertNull(store.getPurchaseToken("sku.a"));
        assertEquals("2,99 €", store.getPrice("sku.a"));

        // A successful redeem entitles a SKU with no purchase saved for it.
        store.saveRedeemed("sku.b", true, 4000L);
        assertTrue(store.isEntitled("sku.b"));
    }

    @Test
    public void theUnpaidStoreNeverSellsAndThePaidOneNeedsTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<Intent> updates = listen("billing-update");
        // With no billing service set, the helper uses the default store.
        BillingHelper unpaid = new BillingHelper(new String[] { "sku.run" }, "", false, false);
        unpaid.start(app);
        // launchPurchase reports the request as sent, yet no update broadcast comes and no token
        // is stored.
        assertTrue(unpaid.launchPurchase(activity, "sku.run"));
        idle();
        assertTrue(updates.isEmpty());
        assertNull(PurchaseStore.getInstance(app).getPurchaseToken("sku.run"));
        // Disposed before the override is set, so the next helper is the only one talking to the
        // paid store.
        unpaid.dispose();

        PaidBillingService paid = new PaidBillingService();
        IabHelper.setBillingService(paid);
        BillingHelper helper = new BillingHelper(new String[] { "sku.run" }, "", false, false);
        helper.start(app);
        // Idle lets the helper's setup finish, after which it reports ready.
        idle();
        assertTrue(helper.isReady());
        // PaidBillingService.buy records the sale, so the update broadcast carries newPurchase and
        // the stored token is "token-sku.run".
        assertTrue(helper.launchPurchase(activity, "sku.run", "payload"));
        idle();
        assertEquals(1, updates.size());
        assertTrue(updates.get(0).getBooleanExtra("newPurchase", false));
        assertEquals("token-sku.run", PurchaseStore.getInstance(app).getPurchaseToken("sku.run"));
        // bought, but nothing is unlocked before the server verified it
        assertFalse(PurchaseStore.getInstance(app).isEntitled("sku.run"));

        // the store no longer knows the purchase: the local copy goes
        paid.owned.clear();
        helper.queryInventorySync();
        idle();
        assertNull(PurchaseStore.getInstance(app).getPurchaseToken("sku.run"));
        assertEquals("2,99 €", PurchaseStore.getInstance(app).getPrice("sku.run"));
        helper.dispose();
    }

    @Test
    public void storyRunsUnlockByTheirOwnPurchaseOrTheirBundle() {
        PurchaseStore store = PurchaseStore.getInstance(app);
        // Purchase keys follow insertStoryRun's form: the package name, a dot and the run's key.
        String adventure1 = app.getPackageName() + ".story_run_adventure_1";
        String adventure2 = app.getPackageName() + ".story_run_adventure_2";
        assertFalse(StoryRunHelper.isStoryRunUnlocked(app, "story_run_adventure_1", adventure1, true));
        // With the last argument false the same run reads unlocked without any purchase.
        assertTrue(StoryRunHelper.isStoryRunUnlocked(app, "story_run_adventure_1", adventure1, false));
        assertTrue(StoryRunHelper.isStoryRunAccessible(null, "story_run_adventure_1", app));

        // bundle 1 bought, not yet verified: shown as bought through the bundle, still locked
        store.savePurchase(StoryRunHelper.getBundle1Id(app), 1000L, 0, "token", "RunAndRun", "order");
        // Being bought through bundle 1 shows before verification, but unlocking waits for it.
        assertTrue(StoryRunHelper.isPurchasedViaBundle(adventure1, "story_run_adventure_1", app));
        assertFalse(StoryRunHelper.isStoryRunUnlocked(app, "story_run_adventure_1", adventure1, true));

        // Verifying bundle 1 unlocks adventure_1 but not adventure_2, which needs bundle 2.
        store.saveVerified(StoryRunHelper.getBundle1Id(app), true, 2000L);
        assertTrue(StoryRunHelper.isStoryRunUnlocked(app, "story_run_adventure_1", adventure1, true));
        assertFalse(StoryRunHelper.isStoryRunUnlocked(app, "story_run_adventure_2", adventure2, true));

        store.saveVerified(StoryRunHelper.getBundle2Id(app), true, 3000L);
        assertTrue(StoryRunHelper.isStoryRunUnlocked(app, "story_run_adventure_2", adventure2, true));
    }

    @Test
    public void theServerChecksAStoryRunPurchase() throws Exception {
        // The server is stopped in the finally block, so a failed assertion doesn't leave it
        // running.
        StubServer server = startServer();
        try {
            Webservice.setAccessToken(register("sam@example.org", "pw", "Tina").getAccessToken());
            // The run rows must exist for the service to find the purchases saved for them.
            PremiumJobsTest.insertStoryRun(app, "story_run_travel_1", 1);
            PremiumJobsTest.insertStoryRun(app, "story_run_fantasy_1", 1);
            String travel = app.getPackageName() + ".story_run_travel_1";
            String fantasy = app.getPackageName() + ".story_run_fantasy_1";
            PurchaseStore.getInstance(app).savePurchase(travel, 1000L, 0, "token-travel", "RunAndRun", "order-1");
            // a receipt without a token can't be verified
            PurchaseStore.getInstance(app).savePurchase(fantasy, 1000L, 0, "", "RunAndRun", "order-2");
            // Listening starts before the service runs, so neither result broadcast can be missed.
            List<Intent> results = listen("billing-verified");

            Intent check = new Intent(app, StoryRunningPurchaseService.class);
            // The service runs on the test thread but its results arrive later; waitFor stops at
            // two, and the equality check then rules out a third.
            PremiumJobsTest.handle(Robolectric.buildService(StoryRunningPurchaseService.class, check).create().get(), check);
            waitFor(() -> results.size() >= 2);
            assertEquals(2, results.size());
            assertTrue(StoryRunHelper.isStoryRunUnlocked(app, "story_run_travel_1", travel, true));
            assertFalse(StoryRunHelper.isStoryRunUnlocked(app, "story_run_fantasy_1", fantasy, true));
            for (Intent result : results) {
                boolean isTravel = travel.equals(result.getStringExtra("sku"));
                // The defaults are the opposite of what is expected for status, so a broadcast
                // without it fails: travel needs true with default false, fantasy false with
                // default true; verificationResult must be 0 for travel and 1 for fantasy.
                assertEquals(isTravel, result.getBooleanExtra("status", !isTravel));
                assertEquals(isTravel ? 0 : 1, result.getIntExtra("verificationResult", 0));
            }
        } finally {
            stopServer(server);
        }
    }

    @Test
    public void storyRunItemsAndTheChosenLanguageBelongToTheirRun() {
        int first = PremiumJobsTest.insertStoryRun(app, "story_run_adventure_1", 1);
        // Purchaseable 0 gives a second run that is not for sale.
        PremiumJobsTest.insertStoryRun(app, "story_run_adventure_2", 0);
        StoryRunHelper.setSelectedLanguage(app, first, "de");

        // A single run is read at CONTENT_URI_STORY_RUN plus "/<id>", its items at "/<id>/items".
        Cursor run = app.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(first)).build(),
                null, null, null, null);
        assertTrue(run.moveToFirst());
        assertEquals("de", run.getString(run.getColumnIndex("selected_language")));
        assertEquals(1, run.getCount());
        run.close();
        Cursor items = app.getContentResolver().query(
                StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(first)).appendPath("items").build(), null, null, null, null);
        // The two items are the "en" and "de" rows insertStoryRun adds.
        assertEquals(2, items.getCount());
        items.close();
        // One status entry per inserted run, looked up by run id; nothing has been downloaded.
        assertEquals(2, StoryRunHelper.getDownloadedStatus(app).size());
        assertFalse(StoryRunHelper.getDownloadedStatus(app).get(first));
    }

    @Test
    public void goldBenefitsFollowTheUsersCountryAndThisAppComesFirst() {
        user().countryCode.set("us");
        // The gold config is loaded again after each country change, so each load reflects the
        // country set just before it.
        BenefitData elsewhere = GoldNavigation.loadGoldConfig(app);
        assertEquals("dradatro", elsewhere.categories.get(0).key);
        // The category for this app comes first and is flagged as the current app.
        assertTrue(elsewhere.categories.get(0).currentApp);
        // This benefit is absent for "us" and present for "AT" below.
        assertNull(elsewhere.findBenefit("premium_dradatro_freerunnersworldsubscription"));
        assertEquals(app.getString(R.string.premium_dradatro_noads_title), elsewhere.findBenefit("premium_dradatro_noads").title);

        user().countryCode.set("AT");
        assertNotNull(GoldNavigation.loadGoldConfig(app).findBenefit("premium_dradatro_freerunnersworldsubscription"));
    }

    @Test
    public void redeemCodesAreRefusedWhenEmptyOrOwned() {
        user().id.set(11L);
        GoldActivity activity = Robolectric.buildActivity(GoldActivity.class).setup().get();
        // An empty code is refused with the empty-code dialog; ShadowDialog holds the latest
        // dialog shown.
        assertFalse(GoldNavigation.validateRedeemCode(activity, ""));
        assertEquals(app.getString(R.string.purchase_error_empty_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // The payload "11" equals the user id set above, so the code reads as already owned; "12"
        // below makes it another user's.
        PurchaseStore.getInstance(app).savePurchase("code.own", 1L, 0, "token", "11", "order");
        assertFalse(GoldNavigation.validateRedeemCode(activity, "code.own"));
        assertEquals(app.getString(R.string.purchase_error_already_owned_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        PurchaseStore.getInstance(app).savePurchase("code.other", 1L, 0, "token", "12", "order");
        assertFalse(GoldNavigation.validateRedeemCode(activity, "code.other"));
        assertEquals(app.getString(R.string.purchase_error_other_user_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void boughtTrainingPlansAreStoredWithTheirDaysAndActivities() {
        WorkoutRepository repository = WorkoutRepository.getInstance(app);
        // plan gives the plan two days, numbered 1 and 9, with ids 301 and 309.
        TrainingPlan shopPlan = plan(3, 3);
        CategorizedTrainingPlanList category = new CategorizedTrainingPlanList();
        category.setCategory("cat1_1");
        category.setTrainingPlans(Collections.singletonList(shopPlan));
        // Storing the category gives no reference ids and derives the purchase key from the
        // category, "cat1_1" becoming "tp_trainingplan_cat1_1".
        repository.storeCategorizedTrainingPlans(Collections.singletonList(category));
        assertTrue(repository.getReferenceIds(3).isEmpty());
        assertEquals("tp_trainingplan_cat1_1", repository.getTrainingPlan(3).inAppPurchaseKey);

        List<Intent> ready = listen("trainingPlanOnDataReady");
        TrainingActivity activity = new TrainingActivity();
        activity.setId(90);
        activity.setTrainingPlanId(3);
        // 309 is the id plan gives day 9, so activity 90 sits on that day.
        activity.setTrainingDayId(309);
        activity.setName("Hill repeats");
        repository.storeTrainingPlanDetails(Collections.singletonList(plan(3, 33)), Collections.singletonList(activity));
        // The ready broadcast is a local one and arrives only after idle.
        idle();
        assertEquals(1, ready.size());
        assertEquals(Arrays.asList(33), repository.getReferenceIds(3));
        assertEquals(33, repository.getTrainingPlan(3).referenceId);
        // With days numbered 1 and 9 the stored plan reports 2 weeks.
        assertEquals(2, repository.getTrainingPlan(3).SumTrainingWeeks);
        // Activity 90 lies on the day with id 309, whose number in reference 33 is 9.
        assertEquals(9, repository.getDayNumber(33, repository.getTrainingDay(90).getId()));
        assertEquals("Hill repeats", repository.getTrainingPlanWorkout(90L).name);
        // The details for plan 3 leave a single plan row rather than adding a second.
        assertEquals(1, repository.getTrainingPlans().length);

        // Logout drops the reference ids but keeps the plan row.
        repository.resetForLogout();
        assertTrue(repository.getReferenceIds(3).isEmpty());
        assertNotNull(repository.getTrainingPlan(3));
    }

    /**
     * Builds a plan with the given ids and two days numbered 1 and 9, whose ids are 300 plus the
     * number: 301 and 309.
     */
    private static TrainingPlan plan(int id, int referenceId) {
        TrainingPlan plan = new TrainingPlan();
        plan.setId(id);
        plan.setReferenceId(referenceId);
        plan.setName("Hill climbing");
        plan.setSportTypeId(4);
        List<TrainingDay> days = new ArrayList<TrainingDay>();
        for (int number : new int[] { 1, 9 }) {
            TrainingDay day = new TrainingDay();
            day.setId(300 + number);
            day.setDayNumber(number);
            days.add(day);
        }
        plan.setTrainingDays(days);
        return plan;
    }
}
