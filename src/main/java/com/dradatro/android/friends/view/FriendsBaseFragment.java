package com.dradatro.android.friends.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.R;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.presenter.items.ListItem;
import com.dradatro.android.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the friends screens: builds the friends configuration from the screen's arguments
 * (the user id, as FriendsIntentHelper puts it) and the app's server settings. The presenters'
 * view calls (showProgress, setItems, showError, ...) lead to the screens' own methods.
 */
public abstract class FriendsBaseFragment extends Fragment {

    protected FriendsConfiguration buildFriendsSource() {
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        FriendsConfiguration configuration = new FriendsConfiguration();
        Object userId = arguments.get("userId");
        configuration.userId = userId == null ? null : String.valueOf(userId);
        String token = Webservice.getAccessToken();
        configuration.accessToken = token == null ? "" : token;
        configuration.endPoint = Webservice.getBaseUrl();
        configuration.appKey = getActivity().getPackageName();
        configuration.appSecret = "";
        configuration.appVersion = appVersion();
        configuration.syncPageSize = arguments.getInt("syncPageSize", 100);
        return configuration;
    }

    private String appVersion() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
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
