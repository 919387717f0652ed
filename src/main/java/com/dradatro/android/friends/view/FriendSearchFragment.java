/*
 * Implements SearchView for FriendSearchPresenter: typed text goes to setQuery, scrolling to the
 * last row calls loadMore, and a tap on a row may call sendFriendRequest. The presenter answers
 * through the SearchView methods, which swap the adapter's rows and toggle the loading and message
 * views. Views are found in onCreateView, while the adapter and presenter are made in
 * onViewCreated, so no presenter callback may arrive before that.
 */
package com.dradatro.android.friends.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.presenter.FriendSearchPresenter;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.presenter.items.ListItem;
import com.dradatro.android.friends.view.adapter.FriendsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches users by name; a tap on a found user sends a friend request.
 */
public final class FriendSearchFragment extends FriendsBaseFragment implements SearchView {

    private EditText queryView;
    private TextView messageView;
    private View loadingView;
    private RecyclerView recyclerView;
    private FriendsAdapter adapter;
    private FriendSearchPresenter presenter;

    /**
     * Only statuses other than 2 and 4 send a request; those two are the ones FriendItemViewHolder
     * labels friends_status_friends and friends_status_requested, so a tap on such a row does
     * nothing.
     */
    private final FriendsAdapter.Listener adapterListener = new FriendsAdapter.SimpleListener() {
        @Override
        public void onFriendClicked(Friend friend) {
            if (friend.friendship.status != 2 && friend.friendship.status != 4) {
                presenter.sendFriendRequest(friend);
            }
        }
    };

    public static FriendSearchFragment newInstance(Bundle arguments) {
        FriendSearchFragment f = new FriendSearchFragment();
        // A null Bundle becomes an empty one, so getArguments never returns null for this
        // fragment.
        f.setArguments(arguments == null ? new Bundle() : arguments);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_friend_search, container, false);
        queryView = (EditText) rootView.findViewById(R.id.friend_search_query);
        messageView = (TextView) rootView.findViewById(R.id.friend_search_message);
        loadingView = rootView.findViewById(R.id.friend_search_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.friend_search_list);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        // Starts with no rows; setItems and showNoResults later replace them.
        adapter = new FriendsAdapter(getActivity(), new ArrayList<FriendItem2>(), adapterListener);
        recyclerView.setAdapter(adapter);
        presenter = new FriendSearchPresenter(this, buildConfiguration());
        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for text set by setQueryText, so a query the presenter writes into the
                // field is passed back to setQuery.
                presenter.setQuery(s.toString());
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // True on every onScrolled call while the last row is in view, so loadMore can be
                // asked repeatedly for the same end; with 20 rows, position 19 being visible is
                // enough. With no rows both sides are -1, which also passes.
                if (lm.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    presenter.loadMore();
                }
            }
        });
    }

    @Override
    public void showQueryTooShort() {
        // Rows from an earlier search stay in the list while the message is shown.
        hideProgress();
        showMessage(R.string.friends_search_too_short);
    }

    @Override
    public void setSearchActive(boolean active) {
        // Only false has an effect: rows cleared, loading view and message hidden; true changes
        // nothing.
        if (!active) {
            adapter.replaceItems(new ArrayList<FriendItem2>());
            hideProgress();
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        // Hides the message so the loading view and an earlier message never show together.
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setQueryText(String text) {
        queryView.setText(text);
    }

    @Override
    public void showError() {
        hideProgress();
        showMessage(R.string.friends_snackbar_message);
    }

    @Override
    public void setItems(List<ListItem> items) {
        hideProgress();
        messageView.setVisibility(View.GONE);
        // Copied into a List<FriendItem2>, which the adapter takes and a List<ListItem> is not.
        adapter.replaceItems(new ArrayList<FriendItem2>(items));
    }

    @Override
    public void showNoResults() {
        hideProgress();
        // Clears old results so they are not left in the list with the no-results message.
        adapter.replaceItems(new ArrayList<FriendItem2>());
        showMessage(R.string.friends_search_no_results);
    }

    @Override
    public void updateItem(ListItem item) {
        adapter.updateItem(item);
    }

    private void showMessage(int text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }
}
