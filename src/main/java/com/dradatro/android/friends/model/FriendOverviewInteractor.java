/*
 * Declares a friend overview with cached lists of friends and pending requests, checks for whether
 * each is empty, a reload, event unregistration, and a callback fired whenever the lists change.
 */
package com.dradatro.android.friends.model;

import com.dradatro.android.friends.model.data.Friend;

import java.util.List;

public interface FriendOverviewInteractor extends FriendshipActions {

    void unregisterEvents();

    void reload();

    boolean hasPendingRequests();

    List<Friend> getPendingRequests();

    boolean hasFriends();

    List<Friend> getFriends();

    public interface FriendOverviewCallbacks extends FriendshipActionCallbacks {

        void onFriendsChanged();
    }
}
