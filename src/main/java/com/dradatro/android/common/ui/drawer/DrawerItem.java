package com.dradatro.android.common.ui.drawer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.common.ui.activities.base.BaseActivity;

/**
 * One entry of the navigation drawer: it either shows a fragment (identified by its id) or
 * launches something else.
 */
public interface DrawerItem {

    View getView(Context context, int position, View convertView, ViewGroup parent, DrawerItemAdapter adapter);

    String getFragmentClassName();

    int getId();

    int getActionBarTitleRes();

    Fragment createFragment(Context context);

    /**
     * Starts what the item stands for; false when the item is a fragment to be shown instead.
     */
    boolean launch(BaseActivity baseActivity);

    boolean isSeparatorAbove();

    boolean isSeparatorBelow();
}
