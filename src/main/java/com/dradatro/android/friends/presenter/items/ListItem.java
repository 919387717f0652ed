package com.dradatro.android.friends.presenter.items;

/**
 * A row the presenters build; each kind of row is its own subclass.
 */
public abstract class ListItem extends FriendItem2 {
}
