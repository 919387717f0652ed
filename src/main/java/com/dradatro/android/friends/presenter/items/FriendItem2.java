package com.dradatro.android.friends.presenter.items;

/**
 * A row of the friends lists.
 */
public abstract class FriendItem2 {
}
