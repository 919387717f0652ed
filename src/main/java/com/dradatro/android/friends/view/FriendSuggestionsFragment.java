/*
 * Shows the friend-suggestion list with a back button, a search button that opens
 * FindFriendsActivity, and a fading loading view. A FriendsHubPresenter created in onViewCreated
 * receives this fragment. Adapter events, permission results and view teardown are routed to the
 * presenter. The public methods here let it show loading, replace the list, update single items
 * and show a snackbar.
 */
package com.dradatro.android.friends.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.presenter.FriendsHubPresenter;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.view.adapter.FriendsAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FriendSuggestionsFragment extends FriendsBaseFragment implements View.OnClickListener {
    private View           loadingView;
    private RecyclerView   recyclerView;
    private FriendsAdapter adapter;
    private View rootView;
    /**
     * Clicking an item asks the presenter to add that friend, and a start request makes it check
     * the contacts permission; stop requests are ignored.
     */
    private FriendsAdapter.Listener adapterListener = new FriendsAdapter.SimpleListener() {
        @Override public void onFriendClicked(Friend item) {
            presenter.addFriend(item);
        }

        @Override public void onStartRequested() {
            presenter.checkContactsPermission();
        }

        @Override public void onStopRequested() {
        }
    };
    private FriendsHubPresenter presenter;

    public static FriendSuggestionsFragment newInstance(Bundle arguments) {
        // A null argument becomes an empty Bundle, because onViewCreated and openFindFriends call
        // getArguments() without a null check.
        if (arguments == null) {
            arguments = new Bundle();
        }


        FriendSuggestionsFragment f = new FriendSuggestionsFragment();
        f.setArguments(arguments);
        return f;
    }

    @Nullable @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friend_suggestions, container, false);
        rootView.findViewById(R.id.friend_suggestions_back).setOnClickListener(this);
        rootView.findViewById(R.id.friend_suggestions_search).setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.friend_suggestions_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.friend_suggestions_list);

        return rootView;
    }

    @Override public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        // The adapter starts empty; showFriends fills it later.
        adapter = new FriendsAdapter(getActivity(), new ArrayList<FriendItem2>(), adapterListener);
        recyclerView.setAdapter(adapter);

        // Defaults to false when the argument is absent.
        boolean autoConnectFacebook = getArguments().getBoolean("autoConnectFacebook", false);
        // A new presenter is built every time the view is created, and onDestroyView detaches it.
        presenter = new FriendsHubPresenter(this, buildConfiguration(), autoConnectFacebook);
    }

    @Override public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.friend_suggestions_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.friend_suggestions_search) {
            openFindFriends();
        }
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // Starting from alpha 0 gives a full fade-in even if the view was left partly visible; no
        // end action is set, unlike in hideLoading.
        loadingView.setAlpha(0);
        loadingView.animate().alpha(1).withEndAction(null);
    }

    public final void hideLoading() {
        // After the fade-out the view becomes GONE, so it no longer takes space in the layout.
        loadingView.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public final void showFriends(List<FriendItem2> suggestions) {
        // replaceItems swaps the whole list, while addFriend below passes a single item to
        // updateItem.
        adapter.replaceItems(suggestions);
    }

    public final void addFriend(FriendItem2 suggestion) {
        adapter.updateItem(suggestion);
    }

    public final void openFindFriends() {
        Intent i = new Intent(getActivity(), FindFriendsActivity.class);
        // Copies the arguments, so adding animateSearch leaves this fragment's own arguments
        // unchanged.
        Bundle b = new Bundle(getArguments());
        b.putBoolean("animateSearch", true);
        i.putExtras(b);
        getActivity().startActivity(i);
    }

    public final void showSnackbar() {
        String message = getString(R.string.friends_snackbar_message);

        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override public final void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as from a cancelled request, is ignored; otherwise only the first
        // permission's result is passed on.
        if (grantResults.length > 0) {
            presenter.onPermissionResult(grantResults[0]);
        }
    }
}
