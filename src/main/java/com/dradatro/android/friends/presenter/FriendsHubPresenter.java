/*
 * Builds the friend-suggestion list from two lookups: friend ids loaded through the permission
 * checker, which are searched with searchUsersByFacebookId, and device contacts, which are
 * searched by email. Each search result is merged into the shared friends list and refreshList is
 * run again to redraw it. The flags contactsRequested, permissionGranted and friendsFetched record
 * which steps have run, so refreshList does not start a load that is already done. Every callback
 * first checks view, so results that arrive after detachView are dropped.
 */
package com.dradatro.android.friends.presenter;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.ContactsPermissionChecker;
import com.dradatro.android.friends.model.ContactsSync;
import com.dradatro.android.friends.model.FindFriendsInteractor;
import com.dradatro.android.friends.model.FindFriendsInteractorImpl;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.presenter.items.EmptyItem;
import com.dradatro.android.friends.presenter.items.FriendItem;
import com.dradatro.android.friends.presenter.items.ListItem;
import com.dradatro.android.friends.view.FriendSuggestionsFragment;

import java.util.ArrayList;
import java.util.List;

public final class FriendsHubPresenter implements ContactsSync.ContactsSyncListener, ContactsPermissionChecker.ContactsPermissionListener, FindFriendsInteractor.FindFriendsCallbacks {
    private final ContactsSync contactsSync;
    private final ContactsPermissionChecker permissionChecker;
    private final FindFriendsInteractorImpl friendsLoader;
    private FriendSuggestionsFragment view;
    /**
     * Set to true when checkContactsPermission starts a permission request or a login, and cleared
     * when ids or contacts come back; the retry and denied callbacks act only while it is true.
     */
    private boolean contactsRequested = false;
    /**
     * Set to true once the ids have been passed to the id search; while it is true, refreshList
     * does not load the ids again.
     */
    private boolean permissionGranted = false;
    /**
     * Set to true only after a non-empty contact list has been sent to the email search; while it
     * is false, every refreshList reloads the contacts.
     */
    private boolean friendsFetched = false;
    /**
     * Both searches request only page 1 with this size; no later pages are asked for.
     */
    private int pageSize = 100;
    /**
     * Null until the first search result arrives; refreshList only draws friend rows once it is
     * set.
     */
    private List<Friend> friends;

    public FriendsHubPresenter(final FriendSuggestionsFragment view, final FriendsConfiguration configuration, boolean validatePermissions) {
        this.view = view;
        permissionChecker = new ContactsPermissionChecker(view.getActivity(), this);
        contactsSync = new ContactsSync(view.getActivity(), this);
        friendsLoader = new FindFriendsInteractorImpl(view.getActivity(), configuration, this);

        // Runs before any result exists, so friends is still null: it starts the loads and shows
        // either progress or only the empty item.
        refreshList();

        if (validatePermissions) {
            checkContactsPermission();
        }
    }

    /**
     * Starts any lookup that has not run yet, then draws the list. The EmptyItem is added to the
     * same suggestions list, so once friends is set the view gets the EmptyItem followed by the
     * friend rows; for example, when not logged in and with 3 eligible friends, it gets 4 items.
     */
    private void refreshList() {
        final List<ListItem> suggestions = new ArrayList<>();

        if (permissionChecker.isLoggedIn() && permissionChecker.hasPermission()) {
            if (!permissionGranted) {
                view.showProgress();
                permissionChecker.loadFriendIds();
            }
        } else {
            suggestions.add(new EmptyItem());
            view.setItems(suggestions);
            view.hideProgress();
        }

        if (!friendsFetched) {
            view.showProgress();
            contactsSync.loadContacts();
        }

        if (friends != null) {
            for (Friend friend : friends) {
                // Friends with status 4 or 2 are left out, so a friend that addFriend has set to 4
                // drops off the list at the next refresh.
                if (!(friend.friendship.status == 4) && !(friend.friendship.status == 2)) {
                    suggestions.add(new FriendItem(friend));
                }
            }
            view.setItems(suggestions);
            view.hideProgress();
        }
    }

    /**
     * Sets status and initiator before building the view update, so the row shows the request at
     * once; the server response comes back in onRequestSent.
     */
    public final void addFriend(final Friend friend) {
        if (view != null) {
            final FriendItem item = new FriendItem(friend);
            friend.friendship.status = 4;
            friend.friendship.initiator = true;
            view.addFriend(item);
            friendsLoader.requestFriendship(friend);
        }
    }

    /**
     * If permission is held, the ids are loaded directly. Otherwise the code asks for permission
     * when logged in, or logs in when not. In both of those cases contactsRequested is set, so the
     * retry, denied and cancel callbacks can continue the flow.
     */
    public final void checkContactsPermission() {
        if (view != null) {
            view.showProgress();
            if (permissionChecker.hasPermission()) {
                permissionChecker.loadFriendIds();
            } else if (permissionChecker.isLoggedIn()) {
                contactsRequested = true;
                permissionChecker.requestPermission(view.getActivity());
            } else {
                contactsRequested = true;
                permissionChecker.login(view.getActivity());
            }
        }
    }

    public final void onPermissionResult(int requestCode) {
        // Only request code 0 triggers a refresh; any other code is ignored.
        if (requestCode == 0) {
            refreshList();
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> permissions) {
        if (view != null) {
            contactsRequested = false;
            if (requestCode == 1) {
                view.getActivity().finish();
            }
            // If the contact search has not run and no ids came back, the screen closes. Otherwise
            // the ids are searched, and permissionGranted stops refreshList from loading them
            // again.
            if (!friendsFetched && (permissions == null || permissions.isEmpty())) {
                view.getActivity().finish();
                view.showNoContacts();
            } else {
                friendsLoader.searchUsersByFacebookId(permissions, 1, pageSize);
                permissionGranted = true;
            }
        }
    }

    @Override
    public void onPermissionRetry() {
        // Acts only when this presenter started the request, so callbacks it did not ask for are
        // ignored.
        if (view != null && contactsRequested) {
            permissionChecker.requestPermission(view.getActivity());
        }
    }

    @Override
    public void onPermissionDenied() {
        if (view != null && contactsRequested) {
            if (permissionChecker.hasPermission()) {
                permissionChecker.loadFriendIds();
            } else {
                permissionChecker.requestPermission(view.getActivity());
            }
        }
    }

    @Override
    public void onCancel() {
        if (view != null) {
            // After a cancel, the ids are still loaded if permission is now held and a request was
            // pending; otherwise only the progress is hidden.
            if (contactsRequested && permissionChecker.hasPermission()) {
                permissionChecker.loadFriendIds();
            } else {
                view.hideProgress();
            }
        }
    }

    @Override
    public void onNoInternet() {
        if (view != null) {
            view.hideProgress();
            view.showError();
        }
    }

    @Override
    public void onDismiss(boolean showError) {
        if (view != null) {
            view.hideProgress();
            view.getActivity().finish();
            if (showError) {
                view.showError();
            }
        }
    }

    @Override
    public void onNameSearchSucceeded(final String query, final List<Friend> result, final boolean hasMore, final int page) {
        if (view != null) {
            this.friends = result;
            refreshList();
        }
    }

    @Override
    public void onSearchSucceeded(final List<Friend> friends) {
        if (view != null) {
            // Keeps the friends already held and appends the new ones that do not have status 2;
            // duplicates are not removed. For example, 3 held plus 4 new, one of which has status
            // 2, gives 6.
            ArrayList<Friend> suggestions = this.friends != null ? new ArrayList<Friend>(this.friends) : new ArrayList<Friend>();
            for (final Friend friend : friends) {
                if (!(friend.friendship.status == 2)) {
                    suggestions.add(friend);
                }
            }
            this.friends = suggestions;
            refreshList();
        }
    }

    @Override
    public final void onRequestSent(int code, Friend friend) {
        if (view != null) {
            if (code != 201) {
                view.showError();
            }
            view.addFriend(new FriendItem(friend));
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

    @Override
    public void onSearchFailed(int code) {
        // Code 201 does not count as a failure here, so nothing is shown for it.
        if (view != null && code != 201) {
            view.hideProgress();
            view.showError();
        }
    }

    @Override
    public void onContactsPermissionGranted(List<String> contactList) {
        if (view != null) {
            contactsRequested = false;
            // If the contact list is empty, the permission is held and no id search has run, the
            // screen closes. Otherwise a non-empty contact list is searched by email.
            if (contactList.isEmpty() && !permissionGranted && permissionChecker.hasPermission()) {
                view.getActivity().finish();
                view.showNoContacts();
            } else if (!contactList.isEmpty()) {
                friendsLoader.searchUsersByEmail(contactList, 1, pageSize);
                friendsFetched = true;
            }
        }
    }

    /**
     * After this call every callback and public action does nothing, because each one checks view.
     */
    public final void detachView() {
        view = null;
    }
}
