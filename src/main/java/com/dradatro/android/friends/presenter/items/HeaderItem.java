/*
 * A section title row, equal to every header whose title text is equal.
 */
package com.dradatro.android.friends.presenter.items;

public class HeaderItem extends ListItem {

    public final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        // title must not be null; equals and hashCode both dereference it.
        return o instanceof HeaderItem && title.equals(((HeaderItem) o).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
