package com.dradatro.android.friends.presenter.items;

/**
 * A loading row; the id tells which part of the list is loading.
 */
public class ProgressItem extends ListItem {

    public final int id;

    public ProgressItem(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProgressItem && id == ((ProgressItem) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
