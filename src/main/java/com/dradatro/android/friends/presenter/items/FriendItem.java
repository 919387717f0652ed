/*
 * Wraps one Friend as a list row whose identity is its user's id, not the Friend object.
 */
package com.dradatro.android.friends.presenter.items;

import com.dradatro.android.friends.model.data.Friend;

/**
 * A friend row; rows of the same user are equal, so a changed friend replaces its row.
 */
public class FriendItem extends ListItem {

    public final Friend friend;

    public FriendItem(Friend friend) {
        this.friend = friend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FriendItem)) {
            return false;
        }
        // A missing user or id counts as a null id, so two rows without an id are equal.
        String id = friend.user == null ? null : friend.user.id;
        Friend other = ((FriendItem) o).friend;
        String otherId = other.user == null ? null : other.user.id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Maps the same null cases to 0, matching equals.
        return friend.user == null || friend.user.id == null ? 0 : friend.user.id.hashCode();
    }
}
