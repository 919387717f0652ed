package com.dradatro.android.common.ui.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * The drawer's list: each item draws its own row; the selected position is marked.
 */
public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {

    private final Context context;
    private int selectedIndex = -1;

    public DrawerItemAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Position of the selected item, -1 before any selection.
     */
    public int getSelectedItemId() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(context, position, convertView, parent, this);
    }
}
