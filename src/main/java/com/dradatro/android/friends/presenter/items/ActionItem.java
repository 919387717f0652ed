package com.dradatro.android.friends.presenter.items;

/**
 * A row that starts an action of the given type; rows of the same type and title are equal.
 */
public class ActionItem extends ListItem {

    public final int title;
    public final int subtitle;
    public final int icon;
    public final int type;

    public ActionItem(int title, int subtitle, int icon, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.type = type;
    }

    public ActionItem(int title, int icon, int type) {
        this(title, 0, icon, type);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActionItem)) {
            return false;
        }
        ActionItem other = (ActionItem) o;
        return type == other.type && title == other.title;
    }

    @Override
    public int hashCode() {
        return 31 * type + title;
    }
}
