/*
 * Click handler for the male gender option: it sets the fragment's isMale to true, recolors both
 * gender options and reloads the male placeholder avatar when no stored avatar URL and no local
 * photo exist.
 */
package com.dradatro.android.common.ui.fragments;

import android.text.TextUtils;
import android.view.View;

final class MaleClickListener
        implements android.view.View.OnClickListener
{
    final RegistrationFragment fragment;

    @Override
    public final void onClick(View v)
    {
        fragment.isMale = Boolean.valueOf(true);
        fragment.updateGenderColors();
        // applyAvatarUrl(null) shows the placeholder only while hasLocalAvatar is false; the next
        // check also covers forms without a registerRequest.
        if (TextUtils.isEmpty(fragment.userSettings.avatarUrl.get()) && fragment.registerRequest != null)
        {
            fragment.applyAvatarUrl(null);
        }
        if (!fragment.hasLocalAvatar && TextUtils.isEmpty(fragment.userSettings.avatarUrl.get()))
        {
            fragment.loadDefaultAvatar();
        }
    }

    MaleClickListener(RegistrationFragment registrationFragment)
    {
        fragment = registrationFragment;
    }
}
