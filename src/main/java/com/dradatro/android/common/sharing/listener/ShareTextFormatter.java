/*
 * Builds the title text for a share. When a first-person title is asked for, it prefixes the
 * logged-in user's first name, or it capitalizes the first letter if no user is logged in. Other
 * titles are returned unchanged.
 */
package com.dradatro.android.common.sharing.listener;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.Locale;

public final class ShareTextFormatter
{
    public static String formatTitle(String title, boolean isFirstPerson)
    {
        if (isFirstPerson)
        {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            if (user.isUserLoggedIn())
            {
                title = user.firstName.get() + " " + title;
            }
            else
            {
                // Locale.US keeps the uppercasing independent of the device language, so "went
                // running" becomes "Went running". An empty title throws here, because charAt(0)
                // has no character to read.
                title = (String.valueOf(title.charAt(0))).toUpperCase(Locale.US) + title.substring(1);
            }
        }
        return title;
    }
}
