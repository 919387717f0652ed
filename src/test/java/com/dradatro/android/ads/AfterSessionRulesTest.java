/*
 * Checks two rules evaluated for a new session's detail screen. A ride is stored, and its id goes
 * into the intent that opens SessionDetailActivity as a new, non-manual session. The test then
 * waits for the rate-us dialog and checks its text against the app name. AfterSessionRateUsRule is
 * evaluated directly on behaviour records built by newSessions. TrainingPlanCompletedRule is
 * evaluated on session summaries read back from the database.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.widget.TextView;

import com.dradatro.android.AppTestHost;
import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.ad.rules.AfterSessionRateUsRule;
import com.dradatro.android.ad.rules.TrainingPlanCompletedRule;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour.BehaviourRecord;
import com.dradatro.android.common.util.PackageUtil;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules a new session's detail screen evaluates: the rate-us dialog on the first new session
 * and then on every sixth, the training plan congratulation.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterSessionRulesTest {
    /**
     * Shared by the test and by newSessions, which needs it to read the app's major version.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newSessionAsksForARatingFirstThenEverySixth() throws Exception {
        SessionSummary ride = new SessionSummary();
        // Started one hour ago and lasting 30 minutes, with a distance of 12000, so it is a
        // finished session in the past.
        ride.setStartTime(System.currentTimeMillis() - 3600000L);
        ride.setDuration(1800000L);
        ride.setDistance(12000f);
        // The returned id is what the detail screen loads through the sessionId extra, and what
        // the training plan check reads back later.
        int sessionId = SessionDatabase.getInstance(app).insertSession(ride);

        // the detail screen a finished session goes on to
        Intent intent = new Intent(app, SessionDetailActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isNewSession", true);
        intent.putExtra("isManualSession", false);
        SessionDetailActivity detail = Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();

        // The dialog appears asynchronously, so the test polls for it before reading it.
        AppTestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String appName = ApplicationStatus.getInstance().getProjectConfiguration().getAppname(app);
        // The expected top text is the first rate-us string formatted with the configured app
        // name.
        assertEquals(app.getString(R.string.rate_us_text_1, appName),
                ((TextView) dialog.findViewById(R.id.beautiful_dialog_top_text)).getText().toString());
        assertTrue(dialog.isShowing());

        // later new sessions: every sixth, up to the 25th
        AfterSessionRateUsRule rule = new AfterSessionRateUsRule(detail, null);
        // Expected pattern for the new-session count: 5 and 23 pass, while 2, 6 and 29 do not.
        assertFalse(rule.evaluateInternally(newSessions(2)));
        assertTrue(rule.evaluateInternally(newSessions(5)));
        assertFalse(rule.evaluateInternally(newSessions(6)));
        assertTrue(rule.evaluateInternally(newSessions(23)));
        assertFalse(rule.evaluateInternally(newSessions(29)));
        // once declined for good, never again
        DradatroViewModel.getInstance().getSettingsViewModel().getAppSettings().showRateDialog.set(false);
        assertFalse(rule.evaluateInternally(newSessions(1)));

        // the training plan congratulation: only for a stored training plan workout
        SessionDetailFragment fragment = (SessionDetailFragment) detail.getCurrentFragment();
        SessionSummary planWorkout = new SessionSummary();
        planWorkout.setStartTime(System.currentTimeMillis() - 600000L);
        planWorkout.setWorkoutType(WorkoutType.Type.TrainingPlan.getCode());
        SessionDatabase db = SessionDatabase.getInstance(app);
        // The plan workout is inserted and read back, so the rule gets the summary as the database
        // stores it.
        assertTrue(new TrainingPlanCompletedRule(fragment, db.getSessionSummary(db.insertSession(planWorkout))).evaluateInternally(null));
        assertFalse(new TrainingPlanCompletedRule(fragment, db.getSessionSummary(sessionId)).evaluateInternally(null));
    }

    private LongSparseArray<BehaviourRecord> newSessions(long count) {
        // The record id depends on the app's major version shifted left by 16 bits. With major
        // version 2, for example, 2 << 16 = 131072 is added to 33554434, giving 33685506.
        long id = 33554434L + (((long) PackageUtil.getMajorVersion(app)) << 16);
        LongSparseArray<BehaviourRecord> records = new LongSparseArray<BehaviourRecord>();
        BehaviourRecord record = new BehaviourRecord(id);
        // A single record whose count is the number of new sessions the rule should see.
        record.setCount(count);
        records.put(id, record);
        return records;
    }
}
