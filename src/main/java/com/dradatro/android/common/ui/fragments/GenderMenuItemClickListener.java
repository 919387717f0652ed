/*
 * Handles a choice from the gender popup by writing the gender code into the registration fragment
 * and copying the item's title into its gender field; GenderValidator later reads that code.
 */
package com.dradatro.android.common.ui.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.dradatro.android.common.AppResources;

/**
 * A {@link android.support.v7.widget.PopupMenu.OnMenuItemClickListener} implementation which handles menu item clicks
 * for the gender popup menu.
 */
final class GenderMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final RegistrationFormFragment registrationFragment;

    GenderMenuItemClickListener(RegistrationFormFragment registrationFragment) {
        this.registrationFragment = registrationFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == AppResources.Id.menu_gender_male) {
            this.registrationFragment.gender = 1;
        } else {
            this.registrationFragment.gender = 2;
        }
        this.registrationFragment.genderField.setText(menuItem.getTitle());
        return true;
    }
}
