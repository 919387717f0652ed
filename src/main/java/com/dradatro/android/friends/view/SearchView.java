/*
 * FriendSearchFragment implements these; Fragment's own getActivity, which returns a
 * FragmentActivity, meets the first method, so only the rest need writing.
 */
package com.dradatro.android.friends.view;

import android.support.v4.app.FragmentActivity;

import com.dradatro.android.friends.presenter.items.ListItem;

import java.util.List;

/**
 * The user search screen as FriendSearchPresenter drives it.
 */
public interface SearchView {

    FragmentActivity getActivity();

    void showQueryTooShort();

    /**
     * In FriendSearchFragment, false clears rows and hides both status views.
     */
    void setSearchActive(boolean active);

    void showProgress();

    void hideProgress();

    void setQueryText(String text);

    void showError();

    void setItems(List<ListItem> items);

    void showNoResults();

    void updateItem(ListItem item);
}
