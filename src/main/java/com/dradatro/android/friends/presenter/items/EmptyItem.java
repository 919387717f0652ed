package com.dradatro.android.friends.presenter.items;

/**
 * Shown when there are no suggestions to list.
 */
public class EmptyItem extends ListItem {
}
