/*
 * Drives the friends screens under Robolectric against the SocialStub rule's server. Each test
 * seeds users and friendships through the stub, opens a screen, then polls with waitFor until the
 * list or the server state reaches the value it expects. The sync service is not run by itself:
 * after each step that should start SyncUserIntentService, the test calls runStartedService, so
 * the list is refreshed from the server before the next check. The search tests build
 * FindFriendsActivity either directly or from the intent the fragment's menu starts. They then
 * check the hint, the error text and the result rows it shows.
 */
package com.dradatro.android.social;

import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.waitFor;
import static com.dradatro.android.social.SocialStub.row;
import static com.dradatro.android.social.SocialStub.runStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.friends.model.service.SyncUserIntentService;
import com.dradatro.android.friends.view.FindFriendsActivity;
import com.dradatro.android.friends.view.FriendSuggestionsActivity;
import com.dradatro.android.friends.view.FriendsFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.FriendsIntentHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The friends screen as the drawer opens it, against the server replacement: the first server
 * sync, answering requests, and finding a user by name to send a request (and the search's rules).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    /**
     * JUnit creates a new instance of the class for every test method, so each test gets its own
     * SocialStub and starts from the data it seeds itself.
     */
    @Rule
    public final SocialStub stub = new SocialStub();

    /** The drawer's friends screen, after the server sync its first opening starts. */
    private RecyclerView openFriends() throws Exception {
        // The drawer switch to the friends fragment is polled for, with a bound of 100, rather
        // than assumed to be done when openDrawerItem returns.
        NavigatorActivity navigator = openDrawerItem(104);
        waitFor(() -> navigator.getCurrentFragment() instanceof FriendsFragment, 100L);
        // The first opening starts the sync service, but it is only run here. Without this call,
        // the list would not hold the server's rows when callers look them up.
        runStartedService(SyncUserIntentService.class);
        return (RecyclerView) navigator.findViewById(R.id.friends_list);
    }

    @Test
    public void theFriendsScreenSyncsAndAnAcceptedRequestMakesAFriend() throws Exception {
        // Mia gets two friendships with different statuses and orders of ids: Ben first with
        // status 4, and Mia first with Cara at status 2. Both rows must show after the first sync.
        long me = stub.logIn("Mia", "Maier");
        long ben = stub.user("Ben", "Berg");
        stub.server.putFriendship(ben, me, 4);
        stub.server.putFriendship(me, stub.user("Cara", "Colm"), 2);
        RecyclerView list = openFriends();
        // Rows are found by the text of their name view, and the lookup is polled because the rows
        // appear only after the sync's data reaches the list.
        waitFor(() -> row(list, R.id.friend_name, "Ben Berg") != null && row(list, R.id.friend_name, "Cara Colm") != null, 100L);

        // The wait that follows reads the server, not the list, so it passes as soon as the stub
        // records status 2 for the pair.
        row(list, R.id.friend_name, "Ben Berg").findViewById(R.id.friend_accept).performClick();
        waitFor(() -> stub.server.getFriendshipStatus(me, ben) == 2, 100L);
        // the accepted request starts a sync: Ben is now listed as a friend
        runStartedService(SyncUserIntentService.class);
        // The status text alone is not enough, since Cara's row can already show it, so Ben's row
        // is also checked for a missing accept button.
        waitFor(() -> row(list, R.id.friend_status, RuntimeEnvironment.getApplication().getString(R.string.friends_status_friends)) != null
                && row(list, R.id.friend_name, "Ben Berg").findViewById(R.id.friend_accept) == null, 100L);
    }

    @Test
    public void aDeclinedRequestIsDeclinedOnTheServerAndLeavesTheList() throws Exception {
        long me = stub.logIn("Mia", "Maier");
        long dan = stub.user("Dan", "Dorn");
        // Same shape as the accept test, but with the decline button, and the server value waited
        // for is 8.
        stub.server.putFriendship(dan, me, 4);
        RecyclerView list = openFriends();
        waitFor(() -> row(list, R.id.friend_name, "Dan Dorn") != null, 100L);

        row(list, R.id.friend_name, "Dan Dorn").findViewById(R.id.friend_decline).performClick();
        waitFor(() -> stub.server.getFriendshipStatus(me, dan) == 8, 100L);
        // The decline is checked on the server first, and the sync that follows is what the test
        // relies on to take Dan's row out of the list.
        runStartedService(SyncUserIntentService.class);
        waitFor(() -> row(list, R.id.friend_name, "Dan Dorn") == null, 100L);
    }

    /**
     * Returns the text of the message view, or an empty string when it is hidden, so a waitFor
     * comparing it with a string resource keeps polling while no message is shown.
     */
    private static String message(FindFriendsActivity find) {
        TextView message = (TextView) find.findViewById(R.id.friend_search_message);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    @Test
    public void aSearchNeedsThreeLettersAndAServerErrorIsShown() throws Exception {
        stub.logIn("Mia", "Maier");
        stub.user("Eva", "Egger");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindFriendsActivity.class)
                .putExtras(FriendsIntentHelper.getExtras(RuntimeEnvironment.getApplication()));
        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class, intent).setup().get();
        EditText query = (EditText) find.findViewById(R.id.friend_search_query);
        RecyclerView results = (RecyclerView) find.findViewById(R.id.friend_search_list);

        // shortened before the search starts: no search, a hint
        query.setText("egg");
        // "eg" is one letter short of the three the test name requires, so the too-short hint is
        // the message expected.
        query.setText("eg");
        waitFor(() -> message(find).equals(find.getString(R.string.friends_search_too_short)), 100L);
        // setOutage(500) puts the stub into the error state the test name refers to, and
        // setOutage(0), as used in the leaderboard test, clears it again.
        stub.server.setOutage(500);
        query.setText("egg");
        waitFor(() -> message(find).equals(find.getString(R.string.friends_snackbar_message)), 100L);
        // Eva Egger matches "egg", so the empty adapter shows that the error left no results
        // behind.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void aUserFoundByNameGetsAFriendRequest() throws Exception {
        long me = stub.logIn("Mia", "Maier");
        long eva = stub.user("Eva", "Egger");
        // Emil Ernst has no "egg" in his names, so the single result below shows the query filters
        // on it.
        stub.user("Emil", "Ernst");
        RecyclerView list = openFriends();
        // The list's context is the hosting NavigatorActivity, which is how the current fragment
        // is reached here.
        NavigatorActivity navigator = (NavigatorActivity) list.getContext();
        ((FriendsFragment) navigator.getCurrentFragment()).onMenuItemClick(new RoboMenuItem(R.id.friends_menu_search));
        // Robolectric only records started activities, so the intent is taken from the shadow and
        // built into a real FindFriendsActivity that carries the fragment's extras.
        Intent search = shadowOf(navigator).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), search.getComponent().getClassName());
        FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class, search).setup().get();

        ((EditText) find.findViewById(R.id.friend_search_query)).setText("egg");
        RecyclerView results = (RecyclerView) find.findViewById(R.id.friend_search_list);
        waitFor(() -> row(results, R.id.friend_name, "Eva Egger") != null, 100L);
        // Exactly one row: Eva matches, while Emil and Mia do not.
        assertEquals(1, results.getAdapter().getItemCount());

        row(results, R.id.friend_name, "Eva Egger").performClick();
        // Status 4 for Mia and Eva is the value the first test seeds for Ben's incoming request.
        waitFor(() -> stub.server.getFriendshipStatus(me, eva) == 4, 100L);
        // The requested status is expected on the same row with no sync run after the server
        // change.
        assertNotNull(row(results, R.id.friend_status, RuntimeEnvironment.getApplication().getString(R.string.friends_status_requested)));
    }

    @Test
    public void anInterruptedContactsRequestKeepsTheSuggestionsOpen() throws Exception {
        stub.logIn("Mia", "Maier");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendSuggestionsActivity.class)
                .putExtras(FriendsIntentHelper.getExtras(RuntimeEnvironment.getApplication()));
        FriendSuggestionsActivity suggestions = Robolectric.buildActivity(FriendSuggestionsActivity.class, intent).setup().get();
        // an interrupted permission request answers with no results
        suggestions.getSupportFragmentManager().findFragmentById(R.id.friend_suggestions_container)
                .onRequestPermissionsResult(0, new String[0], new int[0]);
        // The activity must stay open, not begin finishing, after the empty permission answer.
        assertFalse(suggestions.isFinishing());
    }
}
