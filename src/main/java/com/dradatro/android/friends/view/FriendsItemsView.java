/*
 * Declares the list screen's own calls and maps the presenter-facing ListItem calls onto them
 * through default methods. A single ListItem passes straight through because ListItem extends
 * FriendItem2, while lists are copied into new ArrayLists since a List<ListItem> is not a
 * List<FriendItem2>.
 */
package com.dradatro.android.friends.view;

import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.presenter.items.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends list as FriendsListPresenter drives it. The default methods carry the presenter's
 * calls over to the screen's own methods.
 */
public interface FriendsItemsView {

    void showFriends(List<FriendItem2> items);

    void openFriendSuggestions(boolean autoConnectFacebook);

    void requestContactsPermission();

    void openFindFriends();

    void updateFriend(FriendItem2 removedFriend, List<FriendItem2> insertedFriends);

    void removeFriend(FriendItem2 friend);

    void showFriendAdded(FriendItem2 friend);

    void showSnackbar();

    default void setItems(List<ListItem> items) {
        showFriends(new ArrayList<FriendItem2>(items));
    }

    default void updateItem(ListItem item) {
        removeFriend(item);
    }

    /**
     * The replaced item goes in as removedFriend and the copied list as insertedFriends.
     */
    default void replaceItem(ListItem item, List<ListItem> items) {
        updateFriend(item, new ArrayList<FriendItem2>(items));
    }

    default void showAcceptedFriend(ListItem item) {
        showFriendAdded(item);
    }

    default void openSuggestions(boolean autoConnectFacebook) {
        openFriendSuggestions(autoConnectFacebook);
    }

    default void showError() {
        showSnackbar();
    }
}
