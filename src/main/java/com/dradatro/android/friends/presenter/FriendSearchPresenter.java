package com.dradatro.android.friends.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.FindFriendsInteractor;
import com.dradatro.android.friends.model.FindFriendsInteractorImpl;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.presenter.items.FriendItem;
import com.dradatro.android.friends.presenter.items.ListItem;
import com.dradatro.android.friends.presenter.items.ProgressItem;
import com.dradatro.android.friends.view.FriendSearchFragment;
import com.dradatro.android.friends.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents name search results for the search screen. Searches are debounced while typing and
 * results are paged for infinite scrolling. It is also the callback target of the interactor it
 * creates.
 */
public final class FriendSearchPresenter implements FindFriendsInteractor.FindFriendsCallbacks {
    private final SearchView view;
    private final FindFriendsInteractor model;
    /**
     * The delay in between search requests fired by the
     * user entering various characters in the query input.
     */
    private static final int SEARCH_DELAY = 500;
    private final Handler handler;
    private FriendsConfiguration configuration;
    /**
     * The current query to search for.
     */
    private String query;
    /**
     * Indicates if the controller is loading new
     * friends. This is for implementing infinite
     * scrolling for results of friends searches.
     */
    private boolean loading;
    /**
     * The current page of friends search results.
     */
    private int page = 0;
    /**
     * Indicates whether more search results are
     * expected/available or not.
     */
    private boolean hasMore = true;
    /**
     * The list items currently shown as search results.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * The page size passed to the model for each name search.
     */
    private static final int QUERY_LIMIT = 100;
    /**
     * A callback for the handler.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The query is checked again when the delayed message fires, because it may have
            // changed since the message was queued.
            if (!isQueryValid()) {
                view.showQueryTooShort();
            } else {
                // reset the page counter and fire the search
                page = 1;
                model.searchUsersByName(query, page, QUERY_LIMIT);
            }

            // Returning true marks the message as handled.
            return true;
        }
    };

    public FriendSearchPresenter(FriendSearchFragment view, FriendsConfiguration configuration) {
        this.view = view;
        this.configuration = configuration;
        this.handler = new Handler(messageCallback);
        this.model = new FindFriendsInteractorImpl(view.getActivity(), configuration, this);
    }

    /**
     * Updates the query. This also triggers a search
     * with a given delay.
     *
     * @param newQuery The updated query.
     */
    public final void setQuery(String newQuery) {
        // Trimming makes whitespace-only input count as empty, and padding does not count toward
        // the three-character minimum.
        query = newQuery.trim();

        // clear all list items if the query is empty or
        // update the UI to await the user finishing his input
        if (query.isEmpty()) {
            view.setSearchActive(false);
        } else {
            view.setSearchActive(true);
            // A one- or two-character query triggers no search and no progress indicator.
            if (isQueryValid()) {
                view.showProgress();

                // reset the timer
                handler.removeCallbacksAndMessages(null);
                // Pending messages are removed first, so only the last change within SEARCH_DELAY
                // starts a search. Typing "abcd" quickly sends one search, 500 ms after "d".
                handler.sendEmptyMessageDelayed(0, SEARCH_DELAY);
            }
        }
    }

    public final void clearSearch() {
        view.setQueryText("");
    }

    @Override
    public final void onSearchFailed(final int code) {
        loading = false;

        if (code != 201) {
            view.showError();
        }
    }

    @Override
    public final void onNameSearchSucceeded(final String query, final List<Friend> result, final boolean hasMore, final int page) {
        // we do not add the user itself to the suggestions
        Friend selfFriend = null;

        // The signed-in user is matched by id, ignoring case. Only the first match is removed, and
        // the result list itself is modified.
        for (final Friend friend : result) {
            if (friend.user.getId().equalsIgnoreCase(configuration.userId)) {
                selfFriend = friend;
                break;
            }
        }

        if (null != selfFriend) {
            result.remove(selfFriend);
        }

        // A response for an older query is dropped. Clearing loading still lets loadMore fire
        // again.
        if (!query.equals(this.query)) {
            // received result is no longer relevant
            loading = false;
        } else {
            // discard results if none are expected/available!
            if (!result.isEmpty() || page != 1) {
                // An empty first page shows "no results" and sets hasMore to false, which stops
                // loadMore. An empty later page still updates hasMore and drops the footer.
                this.hasMore = hasMore;

                if (page == 1) {
                    // overwrite the internal reference for a new search
                    this.items.clear();

                    for (final Friend friend : result) {
                        this.items.add(new FriendItem(friend));
                    }
                } else {
                    // remove any progress item before merging lists
                    final int lastIndex = this.items.size() - 1;

                    // The trailing ProgressItem is the footer added below. Removing it before
                    // appending keeps the footer last.
                    if ((lastIndex >= 0) && (this.items.get(lastIndex) instanceof ProgressItem)) {
                        this.items.remove(lastIndex);
                    }

                    for (final Friend friend : result) {
                        this.items.add(new FriendItem(friend));
                    }

                    // page and loading change only for later pages. For page 1 the handler has
                    // already set page, and loading is only set by loadMore.
                    this.page = page;
                    this.loading = false;
                }

                // re-add a footer progress item if more results are available
                if (this.hasMore) {
                    this.items.add(new ProgressItem(0));
                }

                view.setItems(items);
            } else {
                view.showNoResults();
                this.hasMore = false;
            }
        }
    }

    @Override
    public void onSearchSucceeded(List<Friend> friends) {
        //this presenter only handles name searches
    }

    @Override
    public void onRequestSent(int code, Friend friend) {
        view.updateItem(new FriendItem(friend));

        if (code != 201) {
            view.showError();
        }
    }

    @Override
    public void onFriendshipAccepted(int code, Friend friend) {
        //ignore (we will only send friend requests)
    }

    @Override
    public void onFriendshipDenied(int code) {
        //ignore (we will only send friend requests)
    }


    /**
     * Sends a friend request to the given friend.
     *
     * @param friend The respective friend.
     */
    public final void sendFriendRequest(Friend friend) {
        // The friendship is marked with status 4 and as initiated by this user before the model
        // call, so the view shows it before the server answers. onRequestSent updates the item
        // again with the response.
        FriendItem item = new FriendItem(friend);
        friend.friendship.status = 4;
        friend.friendship.initiator = true;

        view.updateItem(item);
        model.requestFriendship(friend);
    }

    /**
     * Checks if the current query is valid to be sent.
     *
     * @return True if the query is valid, else false.
     */
    private boolean isQueryValid() {
        // At least three characters after trimming; " ab " becomes "ab" and is rejected.
        return !TextUtils.isEmpty(query) && (query.length() >= 3);
    }

    public final void loadMore() {
        // The loading flag stops repeated scroll events from requesting the same page twice. After
        // page 1 this asks for page 2 with 100 results per page.
        if (!loading && hasMore) {
            loading = true;
            model.searchUsersByName(query, page + 1, QUERY_LIMIT);
        }
    }

}
