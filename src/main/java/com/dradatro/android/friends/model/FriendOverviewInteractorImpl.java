/*
 * Keeps two in-memory lists for the configured user, both filled from the local database: friends
 * with status 2 sorted by name, and requests with status 4 and initiator 0. The constructor
 * registers the object on the default EventBus, so unregisterEvents must be called when its owner
 * is done with it. Each FriendsLoadedEvent either reloads both lists or only notifies the
 * callbacks.
 */
package com.dradatro.android.friends.model;

import android.content.Context;
import android.util.Log;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.events.FriendsLoadedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class FriendOverviewInteractorImpl extends BaseFriendsInteractor implements FriendOverviewInteractor {

    private final FriendsConfiguration configuration;

    private ArrayList<Friend> friends;

    private ArrayList<Friend> pendingRequests;

    private Context context;

    private FriendOverviewInteractor.FriendOverviewCallbacks callbacks;

    public FriendOverviewInteractorImpl(final Context context, final FriendOverviewInteractor.FriendOverviewCallbacks callbacks, FriendsConfiguration configuration) {
        super(context, callbacks, configuration);
        this.context = context;
        this.callbacks = callbacks;
        this.configuration = configuration;

        this.friends = new ArrayList<>();
        this.pendingRequests = new ArrayList<>();

        EventBus.getDefault().register(this);
    }

    @Override
    public final void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. Only status 200 triggers a database reload; any
     * other status notifies the callbacks without touching the lists.
     */
    public final void onEventMainThread(FriendsLoadedEvent friendsLoadedEvent) {
        if (friendsLoadedEvent.status != 200) {
            callbacks.onFriendsChanged();
        } else {
            Log.d("FriendOverview", "Loading from DB ...");
            reloadFromDatabase();
        }
    }

    @Override
    public final void reload() {
        reloadFromDatabase();
    }

    private void reloadFromDatabase() {
        // The lists are cleared and refilled in place rather than replaced, so references already
        // returned by getFriends and getPendingRequests see the new contents.
        pendingRequests.clear();
        friends.clear();
        friends.addAll(FriendsContentManager.getInstance(context).loadFriends(configuration.userId, 2, true));
        // LoadFriendsOperation narrows status 4 to initiator 0 rows. Pending requests are ordered
        // by rowid DESC rather than by name.
        pendingRequests.addAll(FriendsContentManager.getInstance(context).loadFriends(configuration.userId, 4, false));
        callbacks.onFriendsChanged();
    }

    @Override
    public final boolean hasPendingRequests() {
        return pendingRequests.size() > 0;
    }

    @Override
    public final List<Friend> getPendingRequests() {
        // Returns the live list, not a copy; its contents change on every reload.
        return pendingRequests;
    }

    @Override
    public final boolean hasFriends() {
        return friends.size() > 0;
    }

    @Override
    public final List<Friend> getFriends() {
        return friends;
    }
}
