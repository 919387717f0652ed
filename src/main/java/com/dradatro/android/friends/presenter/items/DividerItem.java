/*
 * A data-less row; two dividers are equal only when identical.
 */
package com.dradatro.android.friends.presenter.items;

public class DividerItem extends ListItem {
}
