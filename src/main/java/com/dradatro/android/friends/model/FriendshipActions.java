/*
 * Declares the three friendship actions on a Friend and the callbacks that report their HTTP
 * status. Deny reports only the status, while request and accept also pass back the Friend.
 */
package com.dradatro.android.friends.model;

import com.dradatro.android.friends.model.data.Friend;

public interface FriendshipActions {

    void requestFriendship(final Friend friend);

    void acceptFriendship(final Friend friend);

    void denyFriendship(final Friend friend);

    public interface FriendshipActionCallbacks {

        void onFriendshipDenied(int status);

        void onRequestSent(final int status, Friend friend);

        void onFriendshipAccepted(int status, Friend friend);
    }
}
