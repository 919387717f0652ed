/*
 * Contract for a friends source: callers ask whether a full sync or an update is pending, call
 * sync, and receive results or failure through the listener.
 */
package com.dradatro.android.friends.model;

import com.dradatro.android.friends.model.data.Friend;

import java.util.List;

public interface FriendsModel {
	
	
	public interface FriendsModelListener {
		public void onFriendsLoaded(List<Friend> friends);
		public void onLoadFailed();
	}
	
	public boolean isFullSyncPending();
	public boolean isUpdatePending();
	
	public void sync(int limit);
}
