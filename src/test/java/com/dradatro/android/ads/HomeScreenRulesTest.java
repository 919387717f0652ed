/*
 * Checks two rules on the home screen: the one-time gold welcome and the interstitial ad. The gold
 * test opens the home screen through AppTestHost and uses startedWithin to poll for the welcome
 * screen while the background evaluation runs. The interstitial test builds InterstitialAdRule on
 * a NavigatorActivity, stores sessions in SessionDatabase and evaluates the rule on start counts
 * from starts. It then runs the rule's action to the end and turns ads off through a promotion
 * feature.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.ad.rules.InterstitialAdRule;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.gold.activities.GoldPurchaseSuccessActivity;
import com.dradatro.android.gold.manager.GoldState;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the home screen evaluates on each new start: the gold welcome and the interstitial ad.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenRulesTest {
    /**
     * Its shadow records the activities that get started, which startedWithin reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The home screen binds the tracking service; on the host it is created here and bound to. */
    @Rule
    public final TestRule tracking = AppTestHost.trackingService();

    /** Lets the rules' background evaluation and the queued actions run; the started screen of the given class, or null. */
    private Intent startedWithin(Class<?> screen, long millis) throws Exception {
        // Polls until the deadline, so a screen that never starts costs the full wait before null
        // is returned.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AppTestHost.idleFor(200);
            Intent next;
            // Each started intent is taken off the shadow's queue; intents for other classes are
            // dropped, so later calls cannot see them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            // Sleeps on the test thread so background work gets time to finish before the next
            // idle.
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void homeScreenWelcomesTheGoldUserOnce() throws Exception {
        AppTestHost.user().id.set(42L);
        // The first name is set so the welcome title can be checked against it.
        AppTestHost.user().firstName.set("Anna");
        // no welcome before the user is gold
        AppTestHost.openDrawerItem(101);
        // Waits three seconds and expects no welcome while the user is not gold.
        assertNull(startedWithin(GoldPurchaseSuccessActivity.class, 3000));

        GoldState.getInstance().setGoldUser(true);
        AppTestHost.openDrawerItem(101);
        Intent welcome = startedWithin(GoldPurchaseSuccessActivity.class, 8000);
        assertNotNull(welcome);
        // The title extra is the gold welcome title formatted with the first name, here Anna.
        assertEquals(String.format(app.getString(R.string.gold_welcome_dialog_title), "Anna"), welcome.getStringExtra("title"));
        // The flag is cleared once the welcome has started, which keeps the next start below from
        // showing it.
        assertFalse(DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().showGoldUserDialog.get());

        // the next start of the home screen shows no welcome
        AppTestHost.openDrawerItem(101);
        assertNull(startedWithin(GoldPurchaseSuccessActivity.class, 3000));
    }

    private static LongSparseArray<BehaviourRecord> starts(long count) {
        LongSparseArray<BehaviourRecord> records = new LongSparseArray<BehaviourRecord>();
        // A single record under a fixed id, whose count is the number of starts the rule should
        // see.
        BehaviourRecord record = new BehaviourRecord(16777268L);
        record.setCount(count);
        records.put(16777268L, record);
        return records;
    }

    @Test
    public void interstitialFromTheFourthStartWithThreeSessionsUnlessAdsAreOff() throws Exception {
        // gold (kept by its singleton from the test before) turns the ads off
        GoldState.getInstance().reset();
        AppTestHost.user().id.set(42L);
        // The rule is built on a real navigator activity as its host.
        NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class, NavigatorActivity.createIntent(app, 101)).setup().get();
        InterstitialAdRule rule = new InterstitialAdRule(navigator);
        for (int i = 0; i < 2; i++) {
            SessionSummary ride = new SessionSummary();
            // Dated one and two days back, so two sessions exist for the first check.
            ride.setStartTime(System.currentTimeMillis() - (i + 1) * 86400000L);
            SessionDatabase.getInstance(app).insertSession(ride);
        }
        // Four starts with only two sessions stored: false.
        assertFalse(rule.evaluateInternally(starts(4)));

        SessionSummary third = new SessionSummary();
        third.setStartTime(System.currentTimeMillis() - 3600000L);
        SessionDatabase.getInstance(app).insertSession(third);
        // With three sessions, three starts are still too few, while four are enough.
        assertFalse(rule.evaluateInternally(starts(3)));
        assertTrue(rule.evaluateInternally(starts(4)));

        // the ad service stand-in answers with a blank ad, which is shown and closed
        final List<Boolean> finished = new ArrayList<Boolean>();
        // Runs the rule's action; the callback reports the result into a final list that the
        // anonymous class can add to.
        rule.onSatisfied(new TaskQueue.TaskCallback() {
            @Override
            public void onFinished(boolean result) {
                finished.add(result);
            }
        });
        // Lets the queued ad show and close.
        AppTestHost.idle();
        // Exactly one callback is expected, with the result false.
        assertEquals(Collections.singletonList(false), finished);

        PromotionHelper.getInstance(app).addPromoFeatures(Collections.singletonMap("noAds", -1L), -1L, null, null);
        // With the noAds feature added, even ten starts give false.
        assertFalse(rule.evaluateInternally(starts(10)));
    }
}
