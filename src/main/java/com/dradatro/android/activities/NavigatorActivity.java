package com.dradatro.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.viewmodel.DradatroViewModel;

/**
 * The home screen: the navigation drawer with the app's sections. The "current_item" extra picks
 * the section to open; without it the default section, the session screen, is shown.
 */
public class NavigatorActivity extends DrawerActivity {

    /**
     * Drawer id of the session screen, the section a start without "current_item" opens.
     */
    private static final int DEFAULT_ITEM_ID = 101;

    public static Intent createIntent(Context context, int itemId) {
        Intent intent = new Intent(context, NavigatorActivity.class);
        intent.putExtra("current_item", itemId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().setActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        DradatroViewModel.getInstance().getCurrentSessionViewModel().updateActivity(this);
    }

    @Override
    public int getDefaultItemId() {
        return DEFAULT_ITEM_ID;
    }

    public void navigateTo(int itemId) {
        openDrawerItem(itemId);
    }
}
