/*
 * Sends the configured user's friendship request, accept and deny calls through a communication
 * object that is built once in the constructor, and reports each outcome to the supplied
 * callbacks. Each action passes a Retrofit callback. On success it writes a new status onto the
 * given Friend's friendship, notifies the callbacks with the HTTP status, then starts the sync
 * service. On failure it writes a fallback status and reports the value from getErrorStatus
 * instead. Subclasses reach the user id, context and communication object through the final
 * getters.
 */
package com.dradatro.android.friends.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.communication.CommunicationInterface;
import com.dradatro.android.friends.model.communication.RequestBuilder;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.sync.UserRequest;
import com.dradatro.android.friends.model.service.SyncUserIntentService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseFriendsInteractor implements FriendshipActions {

    private final String userId;

    private final Context context;

    private final CommunicationInterface communication;

    private final FriendshipActionCallbacks callbacks;

    private final FriendsConfiguration configuration;

    public BaseFriendsInteractor(Context context, FriendshipActionCallbacks callbacks, FriendsConfiguration configuration) {
        this.context = context;
        this.callbacks = callbacks;
        this.configuration = configuration;
        this.userId = configuration.userId;
        // The communication object is given the application context, not the passed one; the
        // passed context is kept for starting the sync service.
        this.communication = RequestHelper.createCommunication(context.getApplicationContext(), configuration);
    }

    public final String getUserId() {
        return userId;
    }

    public final Context getContext() {
        return context;
    }

    public final CommunicationInterface getCommunication() {
        return communication;
    }

    @Override
    public final void requestFriendship(final Friend friend) {
        // Both callbacks change the Friend in place, so a caller holding that object sees its
        // status change when the call completes.
        communication.requestFriendship(userId, RequestBuilder.getRequestFriendshipRequest(friend), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                Log.d("BaseFriendsInteractorImpl", "Request: " + response.getStatus());
                // Status 4 with initiator true is excluded by CountPendingRequestsOperation, which
                // counts only status 4 rows with initiator 0.
                friend.friendship.status = 4;
                friend.friendship.initiator = true;
                callbacks.onRequestSent(response.getStatus(), friend);
                // The sync service starts after the callbacks are notified and only on success;
                // the failure branches do not start it.
                startSyncService();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("BaseFriendsInteractorImpl", "Request failed", retrofitError.getCause());
                friend.friendship.status = 0;
                callbacks.onRequestSent(getErrorStatus(retrofitError), friend);
            }
        });
    }

    @Override
    public final void acceptFriendship(final Friend friend) {
        final long startTime = System.currentTimeMillis();
        UserRequest request = RequestBuilder.getAcceptFriendshipRequest(friend);
        // The friendship id is taken from the built request's data, and the user id from the
        // configuration, which holds the same value as the userId field.
        communication.acceptFriendship(configuration.userId, request.data.id, request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                final long endTime = System.currentTimeMillis();
                Log.d("BaseFriendsInteractorImpl", "Accept: " + response.getStatus() + ", duration: " + (endTime - startTime));
                // Status 2 is the value CountFriendsOperation counts and the value
                // FriendOverviewInteractorImpl loads into its friends list.
                friend.friendship.status = 2;
                callbacks.onFriendshipAccepted(response.getStatus(), friend);
                startSyncService();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("BaseFriendsInteractorImpl", "Accept failed", retrofitError.getCause());
                // On failure the status is set back to 4, so the row still counts as pending if
                // initiator is false.
                friend.friendship.status = 4;
                callbacks.onFriendshipAccepted(getErrorStatus(retrofitError), friend);
            }
        });
    }

    @Override
    public final void denyFriendship(final Friend friend) {
        // Deny deletes the friendship by its id; the callbacks get only the status, not the
        // Friend.
        communication.deleteFriendship(configuration.userId, friend.friendship.getId(), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                Log.d("BaseFriendsInteractorImpl", "Deny: " + response.getStatus());
                // A stored status 8 is turned into 0 by
                // FriendsContentManager.updateFriendshipStatus when later search results are
                // merged with stored rows.
                friend.friendship.status = 8;
                callbacks.onFriendshipDenied(response.getStatus());
                startSyncService();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("BaseFriendsInteractorImpl", "Deny failed", retrofitError.getCause());
                friend.friendship.status = 4;
                callbacks.onFriendshipDenied(getErrorStatus(retrofitError));
            }
        });
    }

    // -500 stands for "no HTTP response received"
    protected static int getErrorStatus(RetrofitError error) {
        // For example, a network error with no response gives -500, while a 404 reply gives 404.
        return error.getResponse() == null ? -500 : error.getResponse().getStatus();
    }

    public final void startSyncService() {
        // The whole configuration goes in as an extra, so FriendsConfiguration must be
        // Serializable or Parcelable for putExtra to accept it.
        Intent service = new Intent(context, SyncUserIntentService.class);
        service.putExtra("friendsConfig", configuration);
        context.startService(service);
    }
}
