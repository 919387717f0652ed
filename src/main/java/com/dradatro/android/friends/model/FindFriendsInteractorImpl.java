/*
 * Runs user searches on the server through the communication object inherited from
 * BaseFriendsInteractor. Each successful response becomes a list of Friend objects for the current
 * user. That list is merged with the locally stored friendship rows through
 * FriendsContentManager.updateFriendshipStatus, which can change statuses and remove entries, and
 * is then handed to the search callbacks. Failures report the HTTP status, or -500 when no
 * response arrived.
 */
package com.dradatro.android.friends.model;

import android.content.Context;
import android.util.Log;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.communication.RequestBuilder;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.search.SearchUserResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FindFriendsInteractorImpl extends BaseFriendsInteractor implements FindFriendsInteractor {

    /**
     * The base class stores its callbacks privately as FriendshipActionCallbacks, which lack the
     * search methods, so this typed reference is kept as well.
     */
    private final FindFriendsInteractor.FindFriendsCallbacks searchCallbacks;

    public FindFriendsInteractorImpl(Context context, FriendsConfiguration configuration, FindFriendsCallbacks callbacks) {
        super(context, callbacks, configuration);
        this.searchCallbacks = callbacks;
    }

    @Override
    public final void searchUsersByName(final String pattern, final int page, final int limit) {
        // the name search always requests 100 results per page
        getCommunication().searchUser(RequestBuilder.userSearchRequest(pattern, "name", page, 100), new Callback<SearchUserResponse>() {

            @Override
            public final void success(final SearchUserResponse searchResponse, final Response response) {
                Log.d("FindFriendsInteractorImpl", "success " + response.getReason());
                // updateFriendshipStatus only adjusts entries whose friendship userId equals
                // getUserId(). It may remove entries from this same list before the callback sees
                // it.
                List<Friend> result = searchResponse.getFriends(getUserId());
                FriendsContentManager.getInstance(getContext()).updateFriendshipStatus(result, getUserId());
                // The page argument is passed back unchanged, together with the more-data flag
                // from the response metadata.
                searchCallbacks.onNameSearchSucceeded(pattern, result, searchResponse.getMetaData().isMoreDataAvailable(), page);
            }

            @Override
            public final void failure(final RetrofitError error) {
                Log.d("FindFriendsInteractorImpl", "failure " + error.getMessage());

                searchCallbacks.onSearchFailed(getErrorStatus(error));
            }
        });
    }

    @Override
    public final void searchUsersByEmail(final List<String> emails, int page, int limit) {
        // The email search always asks for page 1, whatever page is passed; limit is used as
        // given.
        getCommunication().searchUser(RequestBuilder.emailUserSearchRequest(emails, "any_email", 1, limit), new Callback<SearchUserResponse>() {

            @Override
            public final void success(final SearchUserResponse searchResponse, final Response response) {
                Log.d("FindFriendsInteractorImpl", "success " + response.getReason());
                List<Friend> result = searchResponse.getFriends(getUserId());
                // Statuses are merged before the callback. Entries whose stored row has status 4
                // and initiator 0 are dropped from the list, and entries with a stored status 8
                // come back with status 0.
                FriendsContentManager.getInstance(getContext()).updateFriendshipStatus(result, getUserId());
                searchResponse.getMetaData().isMoreDataAvailable();
                searchCallbacks.onSearchSucceeded(result);
            }

            @Override
            public final void failure(final RetrofitError error) {
                Log.d("FindFriendsInteractorImpl", "failure " + error.getMessage());

                searchCallbacks.onSearchFailed(getErrorStatus(error));
            }
        });
    }

    @Override
    public final void searchUsersByFacebookId(final List<String> facebookIds, int page, int limit) {
        // Same flow as the email search, with the facebook_id field and the id list.
        getCommunication().searchUser(RequestBuilder.facebookUserSearchRequest(facebookIds, "facebook_id", 1, limit), new Callback<SearchUserResponse>() {

            @Override
            public final void success(final SearchUserResponse searchResponse, final Response response) {
                Log.d("FindFriendsInteractorImpl", "success " + response.getReason());
                List<Friend> result = searchResponse.getFriends(getUserId());
                FriendsContentManager.getInstance(getContext()).updateFriendshipStatus(result, getUserId());
                searchResponse.getMetaData().isMoreDataAvailable();
                searchCallbacks.onSearchSucceeded(result);
            }

            @Override
            public final void failure(final RetrofitError error) {
                Log.d("FindFriendsInteractorImpl", "failure " + error.getMessage());

                searchCallbacks.onSearchFailed(getErrorStatus(error));
            }
        });
    }
}
