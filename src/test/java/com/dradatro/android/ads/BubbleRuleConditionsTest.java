/*
 * Evaluates four tip bubble rules directly on hand-built behaviour records, without any behaviour
 * tracking running. Each test builds a rule on a plain Robolectric activity and its window, plus
 * an anchor view for three of the four rules. It then passes maps built by records and asserts
 * which counts make evaluateInternally return true.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.dradatro.android.ad.rules.AutoPauseTipRule;
import com.dradatro.android.ad.rules.HeartRateBubbleRule;
import com.dradatro.android.ad.rules.LiveTrackingBubbleRule;
import com.dradatro.android.ad.rules.ShareBubbleRule;
import com.dradatro.android.common.behaviour.BehaviourRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tip bubbles fire on the behaviour counts that each rule reads.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleRuleConditionsTest {
    private Activity activity;
    private View anchor;

    /**
     * A new activity and anchor are built for each test, so no rule shares view state with another
     * test.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new View(activity);
    }

    /**
     * Takes id and count values in turns, so the argument list must have an even length; with an
     * odd one, reading the missing count throws ArrayIndexOutOfBoundsException.
     */
    private static LongSparseArray<BehaviourRecord> records(long... idAndCount) {
        LongSparseArray<BehaviourRecord> records = new LongSparseArray<BehaviourRecord>();
        for (int i = 0; i < idAndCount.length; i += 2) {
            BehaviourRecord record = new BehaviourRecord(idAndCount[i]);
            record.setCount(idAndCount[i + 1]);
            // A repeated id replaces the earlier record stored for it.
            records.put(idAndCount[i], record);
        }
        return records;
    }

    @Test
    public void heartRateBubbleEveryFifthSessionWithoutSensorOrAutoPause() {
        HeartRateBubbleRule rule = new HeartRateBubbleRule(activity.getWindow(), anchor, activity);
        // True only with the middle count at 10 and the other two counts at 0. The cases with the
        // middle count at 6, or at 5 with the first or third count at 1, are false.
        assertTrue(rule.evaluateInternally(records(117440548L, 0, 134217754L, 10, 369098752L, 0)));
        assertFalse(rule.evaluateInternally(records(117440548L, 0, 134217754L, 6, 369098752L, 0)));
        assertFalse(rule.evaluateInternally(records(117440548L, 1, 134217754L, 5, 369098752L, 0)));
        assertFalse(rule.evaluateInternally(records(117440548L, 0, 134217754L, 5, 369098752L, 1)));
    }

    @Test
    public void liveTrackingBubbleFromTheSecondSessionUntilShown() {
        LiveTrackingBubbleRule rule = new LiveTrackingBubbleRule(activity.getWindow(), anchor, activity);
        // With the first and third counts at 0, a middle count of 1 fails and 2 passes; setting
        // the first count to 1 turns 2 back to false.
        assertFalse(rule.evaluateInternally(records(134217756L, 0, 134217754L, 1, 402653184L, 0)));
        assertTrue(rule.evaluateInternally(records(134217756L, 0, 134217754L, 2, 402653184L, 0)));
        assertFalse(rule.evaluateInternally(records(134217756L, 1, 134217754L, 2, 402653184L, 0)));
    }

    @Test
    public void shareBubbleAfterThirdProModeUntilShown() {
        ShareBubbleRule rule = new ShareBubbleRule(activity.getWindow(), activity);
        // A middle count of 2 fails and 3 passes while the first count is 0; once the first count
        // is 1, the rule returns false.
        assertFalse(rule.evaluateInternally(records(134217757L, 0, 251658241L, 2, 419430400L, 0)));
        assertTrue(rule.evaluateInternally(records(134217757L, 0, 251658241L, 3, 419430400L, 0)));
        assertFalse(rule.evaluateInternally(records(134217757L, 1, 251658241L, 3, 419430400L, 0)));
    }

    @Test
    public void autoPauseTipAfterTenManualPausesOnce() {
        AutoPauseTipRule rule = new AutoPauseTipRule(activity.getWindow(), anchor, activity);
        // Only two records here: the second count must reach 10, and the first count at 1 blocks
        // the rule.
        assertFalse(rule.evaluateInternally(records(134217755L, 0, 385875968L, 9)));
        assertTrue(rule.evaluateInternally(records(134217755L, 0, 385875968L, 10)));
        assertFalse(rule.evaluateInternally(records(134217755L, 1, 385875968L, 10)));
    }
}
