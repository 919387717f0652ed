package com.dradatro.android.friends.model;

import android.app.Activity;

import com.dradatro.android.friends.FriendsConfiguration;
import com.dradatro.android.friends.model.ContactsPermissionChecker.ContactsPermissionListener;
import com.dradatro.android.friends.model.ContactsSync.ContactsSyncListener;
import com.dradatro.android.friends.model.FindFriendsInteractor.FindFriendsCallbacks;
import com.dradatro.android.friends.model.FriendsModel.FriendsModelListener;
import com.dradatro.android.friends.model.data.Friend;

import java.util.ArrayList;
import java.util.List;

public final class FriendsSyncController implements ContactsSyncListener, ContactsPermissionListener,
													FindFriendsCallbacks, FriendsModel {

	//members
	private Activity activity;
	private FriendsModelListener listener;
	
	// subsyncs
	private ContactsPermissionChecker serverSync;
	private ContactsSync contactsSync;
	private FindFriendsInteractor friendFinder;
	
	/**
	 * Passed unchanged to every find call; sync() sets it to 4 before any sub-sync starts.
	 */
	private int syncMode;
	
	public FriendsSyncController(Activity activity, FriendsConfiguration configuration, FriendsModelListener listener) {
		this.listener = listener;
		this.activity = activity;
		
		this.contactsSync	= new ContactsSync(activity, this);
		this.serverSync 	= new ContactsPermissionChecker(activity, this);
		this.friendFinder	= new FindFriendsInteractorImpl(activity, configuration, this);
	}
	
	/* * *
	 * INHERITED FROM {@link FriendsModel}
	 */
	
	/**
	 * Determines if a full sync is pending
	 * @return true -> full sync necessary
	 */
	@Override
	public final boolean isFullSyncPending() {
		return serverSync.isFullSyncPending();
	}
	
	/**
	 * Determines if a regular Friends update is pending
	 * @return true -> partial sync necessary
	 */
	@Override
	public final boolean isUpdatePending() {
		return serverSync.isUpdatePending();
	}
	
	/**
	 * Starts the sync process. The limit is not used.
	 * @param limit
	 */
	@Override
	public final void sync(int limit) {
		// The permission-checker path runs only when both a full sync and an update are pending;
		// otherwise the contacts sync starts directly.
		syncMode = 4;
		if(serverSync.isFullSyncPending() && serverSync.isUpdatePending()) {
			serverSync.startSync();
		} else {
			contactsSync.startSync();
		}
	}

	/**
	 * Lifecycle callbacks need no handling here, since results arrive through the contacts and
	 * search callbacks.
	 */
	@Override
	public final void onSyncStarted() {
	}

	@Override
	public final void onSyncFinished() {
	}

	@Override
	public final void onSyncCancelled() {
	}

	/**
	 * Contact sync finished. On success search friends among the contacts, otherwise report failure.
	 */
	@Override
	public final void onContactsSynced(int numberOfContacts, List<String> friendsList) {
		// A non-negative count leads on to the friend search, starting at page 1. Any other count
		// is reported to the listener as a failed load.
		if(numberOfContacts >= 0) {
			friendFinder.searchUsersByEmail(friendsList, 1, syncMode);
		} else {
			listener.onLoadFailed();
		}
	}

	/**
	 * A server sync failed.
	 */
	@Override
	public final void onServerFailure() {
		listener.onLoadFailed();
	}

	@Override
	public final void onConnectivityChanged(boolean isConnected) {
	}

	/**
	 * Search succeeded, forward the returned friends to the listener.
	 */
	@Override
	public final void onNameSearchSucceeded(String searchString, List<Friend> friendList, boolean hasNextPage, int currentPage) {
		listener.onFriendsLoaded(friendList);
	}

	/**
	 * Search succeeded, forward the returned friends except those with friendship status 2.
	 */
	@Override
	public final void onSearchSucceeded(List<Friend> friendList) {
		// Builds a new list, so the passed list is left as is. An empty input still yields a
		// delivered empty list.
		ArrayList<Friend> friends = new ArrayList<Friend>();
		for (Friend friend : friendList) {
			if (friend.friendship.status != 2) {
				friends.add(friend);
			}
		}
		
		listener.onFriendsLoaded(friends);
	}

	@Override
	public final void onRequestSent(int status, Friend friend) {
	}

	@Override
	public final void onFriendshipAccepted(int status, Friend friend) {
	}

	@Override
	public final void onFriendshipDenied(int status) {
	}

	@Override
	public final void onSearchFailed(int statusCode) {
		listener.onLoadFailed();
	}

	@Override
	public final void onContactsLoaded(List<String> contactList) {
		// Loaded contacts are searched by e-mail like synced ones, from page 1 with the current
		// sync mode.
		friendFinder.searchUsersByEmail(contactList, 1, syncMode);
	}
}
