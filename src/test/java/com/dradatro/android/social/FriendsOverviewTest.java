/*
 * Checks the friends model and list pieces without seeding the stub server. FriendOverviewActivity
 * must open with its list view, FriendsContentManager must save, count, load and delete
 * friendships by status, and FriendsAdapter.replaceItem must swap one row for several. The friend
 * helper gives every Friendship the userId "1", so all stored data belongs to that id and the
 * counts are asked for it.
 */
package com.dradatro.android.social;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dradatro.android.friends.model.FriendsContentManager;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.Friendship;
import com.dradatro.android.friends.presenter.items.FriendItem;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.presenter.items.ProgressItem;
import com.dradatro.android.friends.view.adapter.FriendsAdapter;
import com.dradatro.android.friends.view.FriendOverviewActivity;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.FriendsIntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dradatro.android.AppTestHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FriendsOverviewTest {

    /**
     * Fills only the fields these tests read; all other User and Friendship fields keep their
     * defaults.
     */
    private static Friend friend(String id, String friendshipId, int status, boolean initiator) {
        com.dradatro.android.friends.model.data.User user = new com.dradatro.android.friends.model.data.User();
        user.id = id;
        user.firstName = "Rider " + id;
        Friendship friendship = new Friendship();
        friendship.id = friendshipId;
        friendship.userId = "1";
        friendship.friendId = id;
        friendship.status = status;
        friendship.initiator = initiator;
        return new Friend(user, friendship);
    }

    @Test
    public void friendsOverviewOpensWithTheFriendsList() {
        // The app host's user id is set to 1 before the screen is built, and the test only checks
        // that the friends list view is inflated.
        user().id.set(1L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendOverviewActivity.class);
        intent.putExtras(FriendsIntentHelper.getExtras(RuntimeEnvironment.getApplication()));
        ActivityController<FriendOverviewActivity> controller = Robolectric.buildActivity(FriendOverviewActivity.class, intent).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.friends_list);
        assertNotNull(list);
    }

    @Test
    public void storedFriendshipsAreCountedAndLoadedByStatus() {
        FriendsContentManager manager = FriendsContentManager.getInstance(RuntimeEnvironment.getApplication());
        // Three friendships of user "1": friend 2 at status 2 with initiator true, friend 3 at
        // status 4 with false, and friend 4 at status 4 with true.
        List<Friend> save = Arrays.asList(friend("2", "f2", 2, true), friend("3", "f3", 4, false), friend("4", "f4", 4, true));
        manager.saveFriends(save, new ArrayList<Friend>());
        // A count of 1 shows that countFriends counts the status-2 entry and neither of the two
        // status-4 ones.
        assertEquals(1, manager.countFriends("1"));
        // Only one of the two status-4 rows comes back with true as the third argument, and of
        // those two only friend 4 has initiator true.
        assertEquals(1, manager.loadFriends("1", 4, true).size());
        assertEquals(1, manager.loadFriends("1", 2, true).size());

        // a removed friendship goes with its user
        manager.saveFriends(new ArrayList<Friend>(), Arrays.asList(friend("2", "f2", 16, true)));
        // Friend 2 is passed in saveFriends' second list, this time with status 16, which takes
        // the count from 1 to 0.
        assertEquals(0, manager.countFriends("1"));
    }

    @Test
    public void theOnlyRowOfTheListIsReplacedByTheSuggestions() {
        // The progress item is the only row, and the adapter is given this same rows list.
        ProgressItem progress = new ProgressItem(2);
        List<FriendItem2> rows = new ArrayList<FriendItem2>(Arrays.asList(progress));
        FriendsAdapter adapter = new FriendsAdapter(RuntimeEnvironment.getApplication(), rows, new FriendsAdapter.SimpleListener());
        FriendItem first = new FriendItem(friend("5", "f5", 1, false));
        FriendItem second = new FriendItem(friend("6", "f6", 1, false));
        adapter.replaceItem(progress, Arrays.<FriendItem2>asList(first, second));
        assertEquals(2, adapter.getItemCount());
        // The caller's own list now holds the two friend items, showing that replaceItem changed
        // the list the adapter was given, in place of the progress item.
        assertEquals(Arrays.<FriendItem2>asList(first, second), rows);
    }
}
