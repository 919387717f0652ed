/*
 * Declares paged user search by name, by email list and by Facebook id list, and the callbacks
 * that receive the results. It also inherits the request, accept and deny actions.
 */
package com.dradatro.android.friends.model;

import com.dradatro.android.friends.model.data.Friend;

import java.util.List;

public interface FindFriendsInteractor extends FriendshipActions {

    void searchUsersByName(final String pattern, final int page, final int limit);

    void searchUsersByEmail(final List<String> emails, final int page, final int limit);

    void searchUsersByFacebookId(final List<String> facebookIds, final int page, final int limit);

    public interface FindFriendsCallbacks extends FriendshipActionCallbacks {

        /**
         * Name results also carry the searched pattern, whether more pages exist and the page
         * number, which onSearchSucceeded does not.
         */
        void onNameSearchSucceeded(final String name, final List<Friend> users, boolean hasMore, int currentPage);

        void onSearchFailed(int status);

        void onSearchSucceeded(final List<Friend> users);
    }
}
