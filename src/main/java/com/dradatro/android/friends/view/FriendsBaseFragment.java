package com.dradatro.android.friends.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.R;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.presenter.items.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the friends screens: builds the friends configuration from the screen's arguments
 * (the user id, as FriendsIntentHelper puts it) and the app's server settings. The presenters'
 * view calls (showProgress, setItems, showError, ...) lead to the screens' own methods.
 */
public abstract class FriendsBaseFragment extends Fragment {

    protected FriendsConfiguration buildConfiguration() {
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        return FriendsConfiguration.create(getActivity(), arguments.get("userId"), arguments.getInt("syncPageSize", 100));
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void showFriends(List<FriendItem2> items) {
    }

    public void showSnackbar() {
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void setItems(List<ListItem> items) {
        showFriends(new ArrayList<FriendItem2>(items));
    }

    public void showError() {
        showSnackbar();
    }

    public void showNoContacts() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.friends_no_contacts, Toast.LENGTH_LONG).show();
        }
    }
}
