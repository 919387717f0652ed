/*
 * Builds the friends overview list: pending requests, a find-friends section, up to two
 * suggestions and the full friends list, all flattened into one list of items. rebuildItems
 * creates the whole list from the friends source, the contacts sync state and the suggestions
 * field. When the suggestions arrive later, their progress placeholder is swapped out in place.
 * Accept, decline and invite update the row first and then call the source; on a failed response
 * the list is rebuilt from the source and an error is shown. detach clears view, and every
 * callback checks for that before touching the UI.
 */
package com.dradatro.android.friends.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.R;
import com.dradatro.android.friends.model.FriendOverviewInteractor;
import com.dradatro.android.friends.model.FriendOverviewInteractorImpl;
import com.dradatro.android.friends.model.FriendsModel;
import com.dradatro.android.friends.model.FriendsSyncController;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.presenter.items.ActionItem;
import com.dradatro.android.friends.presenter.items.DividerItem;
import com.dradatro.android.friends.presenter.items.FriendItem;
import com.dradatro.android.friends.presenter.items.HeaderItem;
import com.dradatro.android.friends.presenter.items.ListItem;
import com.dradatro.android.friends.presenter.items.ProgressItem;
import com.dradatro.android.friends.view.FriendsItemsView;

import java.util.ArrayList;
import java.util.List;

public final class FriendsListPresenter implements FriendOverviewInteractor.FriendOverviewCallbacks, FriendsModel.FriendsModelListener {
    private final Context context;
    private FriendsItemsView view;
    private final FriendOverviewInteractor friendsSource;
    private final FriendsModel contactsSource;
    /**
     * Holds the last list passed to view.setItems, so placeholder items can be found by indexOf
     * and replaced; it stays null until the first rebuild.
     */
    private List<ListItem> items;
    /**
     * Null means the suggestions are still loading; an empty list means they loaded with no
     * results.
     */
    private List<Friend> suggestions;
    /**
     * While false, addPendingRequests shows at most two requests plus a show-more action; action
     * type 0 sets it to true, and nothing here sets it back.
     */
    private boolean collapsed = false;

    public FriendsListPresenter(Activity activity, FriendsItemsView view, FriendsConfiguration friendsConfiguration) {
        this.context = activity;
        this.view = view;
        friendsSource = new FriendOverviewInteractorImpl(activity, this, friendsConfiguration);
        contactsSource = new FriendsSyncController(activity, friendsConfiguration, this);
    }

    /**
     * Unregisters from the source before clearing view; callbacks that arrive later find view null
     * and do nothing.
     */
    public final void detach() {
        friendsSource.unregisterEvents();
        view = null;
    }

    public final void resume() {
        // The reloaded data comes back through onFriendsChanged, which redraws the list.
        friendsSource.reload();
    }

    @Override
    public final void onFriendsChanged() {
        if (view != null) {
            // Starts a contacts sync and then rebuilds the list at once; the find-friends section
            // depends on whether that sync is pending.
            contactsSource.sync(4);
            rebuildItems();
        }
    }

    public final void inviteFriend(Friend friend) {
        // Only changes the status and the row on screen; no request is sent, and view is not
        // checked for null.
        friend.friendship.status = 2;
        FriendItem item = new FriendItem(friend);
        view.updateItem(item);
    }

    @Override
    public void onRequestSent(int code, Friend friend) {
        // Only a code other than 201 does anything: the list is rebuilt from the source's current
        // data and an error is shown.
        if (view != null && code != 201) {
            rebuildItems();
            view.showError();
        }
    }

    @Override
    public void onFriendshipAccepted(int code, Friend friend) {
        if (view != null) {
            // Code 200 shows the accepted friend; any other code rebuilds the list and shows an
            // error.
            if (code != 200) {
                rebuildItems();
                view.showError();
            } else {
                FriendItem item = new FriendItem(friend);
                view.showAcceptedFriend(item);
            }
        }
    }

    @Override
    public void onFriendshipDenied(int code) {
        // Code 204 counts as success and is left alone.
        if (view != null && code != 204) {
            rebuildItems();
            view.showError();
        }
    }

    public final void removeFriend(final Friend friend) {
        if (view != null) {
            friendsSource.acceptFriendship(friend);
        }
    }

    public final void acceptFriendRequest(Friend friend) {
        if (view != null) {
            FriendItem item = new FriendItem(friend);
            friend.friendship.status = 4;
            view.updateItem(item);
            friendsSource.requestFriendship(friend);
        }
    }

    public final void declineFriendRequest(Friend friend) {
        if (view != null) {
            FriendItem item = new FriendItem(friend);
            // Sets status 8 before building the view update, so the row changes before the server
            // answers in onFriendshipDenied.
            friend.friendship.status = 8;
            view.updateItem(item);
            friendsSource.denyFriendship(friend);
        }
    }

    public final void onListEvent(ActionItem actionItem) {
        if (view != null) {
            int type = actionItem.type;
            // Type 0 expands the requests, 1 and 2 open the suggestions with false and true, 4
            // asks for the contacts permission, and 3 opens find-friends; any other type is
            // ignored.
            if (type == 0) {
                // show all pending requests
                collapsed = true;

                if (view != null) {
                    // Built with the same arguments as the show-more action from
                    // addPendingRequests, so indexOf can find the one on screen; if it is not
                    // there, the whole list is rebuilt.
                    ActionItem loadMore = new ActionItem(R.string.friends_show_more, R.drawable.ic_show_more, 0);
                    int position = items.indexOf(loadMore);
                    if (position != -1) {
                        List<ListItem> requestItems = new ArrayList<>();
                        addPendingRequests(requestItems);
                        view.replaceItem(loadMore, requestItems.subList(position - 1, requestItems.size()));
                    } else {
                        rebuildItems();
                    }
                }
            } else if (1 == type) {
                view.openSuggestions(false);
            } else if (2 == type) {
                view.openSuggestions(true);
            } else if (4 == type) {
                view.requestContactsPermission();
            } else if (3 == type) {
                view.openFindFriends();
            }
        }
    }

    @Override
    public void onFriendsLoaded(List<Friend> result) {
        if (view != null) {
            // Until they arrive, suggestions stays null, which rebuildItems shows as
            // ProgressItem(2).
            suggestions = result;
            // While items is null no list has been built yet, so the suggestions are only stored
            // and the first rebuild uses them.
            if (null != items) {
                ProgressItem progress = new ProgressItem(2);
                int index = items.indexOf(progress);
                // If the progress placeholder is on screen, only it is replaced by the suggestion
                // items. If it is not, because that section was skipped, the whole list is
                // rebuilt.
                if (index != -1) {
                    List<ListItem> suggestionItems = new ArrayList<>();
                    addFriendSuggestions(suggestionItems);
                    view.replaceItem(progress, suggestionItems);
                } else {
                    rebuildItems();
                }
            }
        }
    }

    @Override
    public void onLoadFailed() {
        if (view != null) {
            // A failed load is handled as an empty result, so the find-friends action (type 3)
            // replaces the progress.
            onFriendsLoaded(new ArrayList<Friend>());
        }
    }

    /**
     * With 5 requests and collapsed false, this adds the first 2 plus a show-more action of type
     * 0. With collapsed true, or with 2 or fewer requests, every request is added and no action.
     */
    private void addPendingRequests(List<ListItem> intoList) {
        boolean moreRequests = false;
        List<Friend> requests = friendsSource.getPendingRequests();

        if (!collapsed && requests.size() > 2) {
            requests = requests.subList(0, 2);
            moreRequests = true;
        }
        for (Friend friend : requests) {
            intoList.add(new FriendItem(friend));
        }
        if (moreRequests) {
            intoList.add(new ActionItem(R.string.friends_show_more, R.drawable.ic_show_more, 0));
        }
    }

    /**
     * Adds a header with the friend count and then one row per friend; if there are no friends it
     * adds nothing and returns false.
     */
    private boolean addFriends(List<ListItem> intoList) {
        boolean hasFriends = friendsSource.hasFriends();
        if (hasFriends) {
            List<Friend> friends = friendsSource.getFriends();
            int count = friends.size();
            intoList.add(new HeaderItem(context.getString(R.string.friends_count_header, count)));
            for (Friend friend : friends) {
                intoList.add(new FriendItem(friend));
            }
        }
        return hasFriends;
    }

    private boolean addFriendSuggestions(List<ListItem> intoList) {
        // Requires suggestions to be non-null. With 5 suggestions this adds 2 rows and a show-more
        // action of type 1; with exactly 2 it adds only the 2 rows.
        if (suggestions.isEmpty()) {
            intoList.add(new ActionItem(R.string.friends_find_friends, R.string.friends_no_suggestions, R.drawable.ic_no_suggestions, 3));
        } else {
            for (int i = 0; i < 2 && i < suggestions.size(); i++) {
                intoList.add(new FriendItem(suggestions.get(i)));
            }
            if (suggestions.size() > 2) {
                intoList.add(new ActionItem(R.string.friends_show_more, R.drawable.ic_show_more, 1));
            }
        }
        return false;
    }

    /**
     * Order of the list: requests header, requests and divider (only if there are requests), the
     * find-friends section, suggestions, a divider, then the friends.
     */
    private void rebuildItems() {
        boolean skipSuggestions = false;
        List<ListItem> items = new ArrayList<>();
        boolean hasRequests = friendsSource.hasPendingRequests();
        if (hasRequests) {
            items.add(new HeaderItem(context.getString(R.string.friends_requests_header)));
            addPendingRequests(items);
        }
        if (hasRequests) {
            items.add(new DividerItem());
        }
        // This section is added unless both a full sync and an update are pending.
        if (!contactsSource.isFullSyncPending() || !contactsSource.isUpdatePending()) {
            items.add(new HeaderItem(context.getString(R.string.friends_find_friends)));

            items.add(new ActionItem(R.string.friends_suggestions_action_title, R.string.friends_suggestions_action_subtitle, R.drawable.ic_suggestions, 2));
            boolean hasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

            // The permission action is offered only on API 23 or later, where READ_CONTACTS is
            // granted at runtime, and only while it is not granted.
            boolean contactsAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (!hasPermission && contactsAvailable) {
                items.add(new ActionItem(R.string.friends_contacts_permission_title, R.string.friends_contacts_permission_subtitle, R.drawable.ic_contacts, 4));
            }
            // skipSuggestions can only be set inside this section. If the section is left out, the
            // suggestions block is always shown, with a progress item when suggestions is still
            // null.
            if (suggestions == null || suggestions.isEmpty()) {
                skipSuggestions = true;
            }
        }
        if (!skipSuggestions) {
            if (suggestions == null) {
                items.add(new HeaderItem(context.getString(R.string.friends_suggestions_header)));
                // Placeholder that onFriendsLoaded finds with indexOf and replaces once the
                // suggestions arrive.
                items.add(new ProgressItem(2));
            } else {
                addFriendSuggestions(items);
            }
        }
        items.add(new DividerItem());
        addFriends(items);
        // Kept so that later indexOf lookups work against what the view is showing.
        this.items = items;
        view.setItems(items);
    }
}
