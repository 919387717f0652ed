/*
 * Runs one friendship sync per intent in the background. It reads a FriendsConfiguration extra,
 * requests the user's friendships from the server, saves each page into the local store and keeps
 * fetching pages while the server reports more data. Query parameters come from buildQueryParams,
 * which reads the syncFilter and page fields that onHandleIntent and saveFriends set between
 * requests. It also reads sync preferences that choose between an incremental and a full sync.
 * Each run ends by posting a sticky FriendsLoadedEvent with local friend counts and a status code.
 */
package com.dradatro.android.friends.model.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.FriendsContentManager;
import com.dradatro.android.friends.model.FriendsSyncPreferences;
import com.dradatro.android.friends.model.RequestHelper;
import com.dradatro.android.friends.model.communication.CommunicationInterface;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.communication.Page;
import com.dradatro.android.friends.model.data.sync.MultiUserResponse;
import com.dradatro.android.friends.model.data.sync.SyncFilter;
import com.dradatro.android.friends.model.events.FriendsLoadedEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Response;

public class SyncUserIntentService extends IntentService {

    /**
     * Maps snake_case JSON keys onto camelCase fields when responses are parsed.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private Page page;

    private SyncFilter syncFilter;

    public SyncUserIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Clearing the filter makes the first request take the preferences-based branch of
        // buildQueryParams; saveFriends sets the filter again for follow-up pages.
        this.syncFilter = null;
        friendsConfig = intent.getParcelableExtra("friendsConfig");
        if (friendsConfig == null) {
            Log.w("SyncUserIntentService", "Not configuration provided");
            return;
        } else if (friendsConfig.syncPageSize > 0) {
            Page page = new Page();
            page.setSize(friendsConfig.syncPageSize);
            this.page = page;
        }

        CommunicationInterface ci = RequestHelper.createCommunication(getApplicationContext(), friendsConfig);

        try {

            Response response = ci.getFriendships(friendsConfig.userId, buildQueryParams());
            MultiUserResponse friendsFromServer = gson.fromJson(new BufferedReader(new InputStreamReader(response.getBody().in())),
              MultiUserResponse.class);
            // Saving needs both a parsed body and a status below 300; otherwise the event is still
            // posted, carrying the server's status.
            if (friendsFromServer != null && response.getStatus() < 300) {

                saveFriends(friendsFromServer);
                EventBus.getDefault().postSticky(createLoadedEvent(response.getStatus()));
            } else {
                Log.d("SyncUserIntentService", "ERROR receiving data");
                EventBus.getDefault().postSticky(createLoadedEvent(response.getStatus()));
            }
        } catch (Exception e) {
            // Any exception, including one raised while saveFriends fetches later pages, is
            // reported as status 500.
            Log.e("SyncUserIntentService", "ERROR receiving data: " + e.getMessage());
            EventBus.getDefault().postSticky(createLoadedEvent(500));
        }
    }

    /**
     * Counts come from the local store, so after an error they describe what earlier syncs saved.
     */
    private FriendsLoadedEvent createLoadedEvent(int status) {
        FriendsLoadedEvent result = new FriendsLoadedEvent();
        result.friendsCount = FriendsContentManager.getInstance(getApplicationContext())
          .countFriends(friendsConfig.userId);
        result.openRequestsCount = FriendsContentManager.getInstance(getApplicationContext())
          .countPendingRequests(friendsConfig.userId);
        result.status = status;
        return result;
    }

    /**
     * Set at the start of each intent and read by the helper methods.
     */
    private FriendsConfiguration friendsConfig;

    /**
     * Works page by page. Each response is split into friendships to keep and friendships to
     * remove, both lists are saved in one call, and lastUpdatedAt is stored. While
     * moreDataAvailable is true, the next request filters on that timestamp and keeps the page
     * size.
     */
    private void saveFriends(MultiUserResponse friendsFromServer) throws URISyntaxException, IOException {

        boolean nextCall =  true;
        while (nextCall && friendsFromServer != null) {

            Log.d("SyncUserIntentService", "Received data");
            List<Friend> friends = new ArrayList<>();
            List<Friend> removeFriends = new ArrayList<>();
            for (Friend friend : friendsFromServer.getFriends(friendsConfig.userId)) {
                // friendships with status 16 or 8 are removed locally
                if (friend.friendship.status == 16 || friend.friendship.status == 8) {
                    removeFriends.add(friend);
                } else {
                    friends.add(friend);
                }
            }

            FriendsContentManager.getInstance(this).saveFriends(friends, removeFriends);

            // Stored after every page, so a later incremental run starts from the newest page
            // saved.
            if (friendsFromServer.getMeta().lastUpdatedAt != null) {
                FriendsSyncPreferences.getInstance(getApplicationContext()).setUpdatedAt(friendsFromServer.getMeta().lastUpdatedAt);
            }

            nextCall = friendsFromServer.getMeta().moreDataAvailable;
            if (nextCall) {

                // From here on buildQueryParams uses this filter instead of the preferences.
                SyncFilter syncFilter = new SyncFilter();
                syncFilter.setUpdatedSince(friendsFromServer.getMeta().lastUpdatedAt);
                this.syncFilter = syncFilter;

                Page page = new Page();
                // The new Page copies the size from the previous one when there is one.
                if (this.page != null) {
                    page.setSize(this.page.size);
                }
                this.page = page;

                CommunicationInterface ci =  RequestHelper.createCommunication(getApplicationContext(), friendsConfig);
                Response response = ci.getFriendships(friendsConfig.userId, buildQueryParams());

                friendsFromServer = gson.fromJson(new BufferedReader(new InputStreamReader(response.getBody().in())),
                  MultiUserResponse.class);
            }
        }
    }

    private HashMap<String,String> buildQueryParams() {

        HashMap<String,String> queryParams = new HashMap<>();

        if (syncFilter != null) {
            if (syncFilter.getStatus() != null) {
                queryParams.put("filter[status]", syncFilter.getStatus());
            }
            if (syncFilter.getInitiator() != null) {
                queryParams.put("filter[initiator]", syncFilter.getInitiator());
            }
            if (syncFilter.updatedSince != null) {
                queryParams.put("filter[updated_since]", String.valueOf(syncFilter.getUpdatedSince()));
            }
        } else {
            // Without a filter, the outcome depends on the next full sync time. If it lies in the
            // future, the request asks for changes since the stored updatedAt. Otherwise the local
            // cache is cleared, the next full sync is scheduled one week ahead (7*24*60*60*1000 =
            // 604,800,000 ms), and everything is requested with updated_since=0.
            long updatedSince = 0;

            if (FriendsSyncPreferences.getInstance(getApplicationContext()).getNextFullSync() > System.currentTimeMillis()) {
                updatedSince = FriendsSyncPreferences.getInstance(getApplicationContext()).getUpdatedAt();
            } else {
                FriendsSyncPreferences.getInstance(getApplicationContext()).setNextFullSync(System.currentTimeMillis() + 7*24*60*60*1000);
                FriendsContentManager.getInstance(getApplicationContext()).clearCache();
            }

            queryParams.put("filter[updated_since]", String.valueOf(updatedSince));
        }

        // page[size] is added in both branches whenever a size is set.
        if (page != null && page.size != null) {
            queryParams.put("page[size]", String.valueOf(page.size));
        }

        return queryParams;
    }
}
