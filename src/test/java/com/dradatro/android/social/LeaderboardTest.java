/*
 * Opens drawer item 108 after the stub has been seeded with users, friendships and ride sessions,
 * then reads the leaderboard's header, its list and its action button. Because the text helper
 * returns an empty string for a missing or hidden view, each waitFor on a title or a name simply
 * keeps polling until the page reaches that state. Sessions dated with thisMonth fall inside the
 * current month, while one dated forty days earlier checks that older rides are left out of the
 * score.
 */
package com.dradatro.android.social;

import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.leaderboard.data.RankStorage;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The drawer's leaderboard: the user and their friends ranked by this month's distance, and the
 * states the page shows without a login, on a server error and without rides.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    @Rule
    public final SocialStub stub = new SocialStub();

    /**
     * An empty string covers both a view absent from the current layout and one that is not
     * VISIBLE. Any view that is found is cast to TextView.
     */
    private static String text(NavigatorActivity activity, int id) {
        View view = activity.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Gives the first day of the current month, between 01:00 and 01:59 local time. Minutes,
     * seconds and milliseconds keep the current time's values, so sessions stamped with it still
     * fall in this month.
     */
    private static long thisMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }

    @Test
    public void friendsAreRankedByThisMonthsDistance() throws Exception {
        long me = stub.logIn("Mia", "Maier");
        long cara = stub.user("Cara", "Colm");
        stub.server.putFriendship(me, cara, 2);
        stub.server.putSession(me, thisMonth(), 12000);
        stub.server.putSession(cara, thisMonth(), 30000);
        // 40 days before the first of the month is always in an earlier month, so this 90000 must
        // not count for Cara.
        stub.server.putSession(cara, thisMonth() - 40L * 86400000L, 90000);
        // Ben rides the most, at 50000, but has no friendship with Mia, so he must not be ranked.
        stub.server.putSession(stub.user("Ben", "Berg"), thisMonth(), 50000);
        NavigatorActivity leaderboard = openDrawerItem(108);

        // entry 1 on top, the others in the list
        waitFor(() -> text(leaderboard, R.id.leaderboard_user_name).equals("Cara\nColm"), 100L);
        // Cara's 30000 is shown as "30.00" before the unit, which is the value divided by 1000
        // with two decimals; counting the older ride would have given "120.00".
        assertEquals("30.00", text(leaderboard, R.id.leaderboard_user_score).split(" ")[0]);
        RecyclerView list = (RecyclerView) leaderboard.findViewById(R.id.leaderboard_list);
        // One list row: Mia with 12000, in second place behind Cara.
        assertEquals(1, list.getAdapter().getItemCount());
        // The adapter count is set before the RecyclerView lays out its child, so the child view
        // is polled for separately.
        waitFor(() -> list.getChildCount() == 1, 100L);
        assertEquals("Mia Maier", ((TextView) list.getChildAt(0).findViewById(R.id.leaderboard_row_name)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.leaderboard_row_rank)).getText().toString());
        // RankStorage must keep Mia's rank 2 under her id and the "this_month" key, as the pair's
        // second value.
        assertEquals(Integer.valueOf(2), new RankStorage(leaderboard).loadRank(String.valueOf(me), "this_month").second);
    }

    @Test
    public void withoutLoginTheLeaderboardOffersTheLogin() throws Exception {
        // No logIn call is made, so the page must show the login state, and its button must start
        // DradatroLoginActivity.
        NavigatorActivity leaderboard = openDrawerItem(108);
        waitFor(() -> text(leaderboard, R.id.leaderboard_title).equals(leaderboard.getString(R.string.leaderboard_login_title)), 100L);
        Button action = (Button) leaderboard.findViewById(R.id.leaderboard_action_button);
        assertEquals(leaderboard.getString(R.string.leaderboard_login), action.getText().toString());
        action.performClick();
        assertEquals(DradatroLoginActivity.class.getName(), shadowOf(leaderboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorOffersARetryAndAMonthWithoutRidesOffersARide() throws Exception {
        stub.logIn("Mia", "Maier");
        // The outage is set before the page opens, so the first load already ends in the error
        // title and the retry button.
        stub.server.setOutage(500);
        NavigatorActivity leaderboard = openDrawerItem(108);
        waitFor(() -> text(leaderboard, R.id.leaderboard_title).equals(leaderboard.getString(R.string.leaderboard_error_title)), 100L);
        Button action = (Button) leaderboard.findViewById(R.id.leaderboard_action_button);
        assertEquals(leaderboard.getString(R.string.leaderboard_retry), action.getText().toString());

        // With the outage cleared and no sessions seeded, the same button reloads the page into
        // the no-data state, and the button's text and action change with it.
        stub.server.setOutage(0);
        action.performClick();
        waitFor(() -> text(leaderboard, R.id.leaderboard_title).equals(leaderboard.getString(R.string.leaderboard_no_data)), 100L);
        assertEquals(leaderboard.getString(R.string.leaderboard_track_a_run), action.getText().toString());
        // Retry starts no activity, so the queue of started activities is still empty before the
        // second click.
        assertNull(shadowOf(leaderboard).getNextStartedActivity());
        action.performClick();
        Intent ride = shadowOf(leaderboard).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), ride.getComponent().getClassName());
        // The default of 0 would mean the extra is missing; the ride action must ask for drawer
        // item 101.
        assertEquals(101, ride.getIntExtra("current_item", 0));
    }
}
