/*
 * Click listener for the drawer's settings row; it starts the given activity class from the drawer
 * activity it was created with.
 */
package com.dradatro.android.common.ui.drawer;

import android.content.Intent;
import android.view.View;

final class DrawerSettingsClickListener implements View.OnClickListener {
    final Class activityClass;
    final DrawerActivity drawerActivity;

    DrawerSettingsClickListener(DrawerActivity drawerActivity, Class cls) {
        this.drawerActivity = drawerActivity;
        this.activityClass = cls;
    }

    @Override
    public final void onClick(View view) {
        this.drawerActivity.startActivity(new Intent(this.drawerActivity, this.activityClass));
    }
}
