/*
 * Loads the current user's avatar into an ImageView with Glide, cropped to a circle. A logged-in
 * user with a non-empty avatar URL gets that image, with a default drawable chosen by gender as
 * the placeholder. Otherwise the default drawable itself is loaded. A null target does nothing.
 */
package com.dradatro.android.common.ui.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.transform.CircleTransformation;

import java.util.Locale;

public final class AvatarImageLoader {
    public static void loadAvatar(Context context, ImageView target) {
        if (target != null) {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            String avatarUrl = user.avatarUrl.get();
            int defaultAvatarResId = AppResources.DrawableIds.avatarFemale;
            // "M".toLowerCase gives "m", so only a stored gender of exactly "m" selects the male
            // default; any other value keeps the female one.
            if (user.gender.get().equals("M".toLowerCase(Locale.US))) {
                defaultAvatarResId = AppResources.DrawableIds.avatarMale;
            }
            // Both conditions must hold; an avatar URL kept after logout is not shown.
            if (user.isUserLoggedIn() && !TextUtils.isEmpty(avatarUrl)) {
                Glide.with(context).load(avatarUrl).transform(new BitmapTransformation[]{new CircleTransformation(context)}).placeholder(defaultAvatarResId).into(target);
                return;
            }
            // The drawable goes through Glide as well, so the same circle crop applies.
            Glide.with(context).load(Integer.valueOf(defaultAvatarResId)).transform(new BitmapTransformation[]{new CircleTransformation(context)}).into(target);
        }
    }
}
