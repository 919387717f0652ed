package com.dradatro.android.leaderboard.view.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dradatro.android.leaderboard.LeaderboardResources;
import com.dradatro.android.transform.CircleTransformation;

/**
 * Static utility class used for loading avatar images which may require a default
 * image.
 *
 */
public final class AvatarImageLoader {

	/**
	 * Loads an avatar from a given URL into the {@link ImageView iv}. If there is no
	 * URL given, the default avatar will be used. The loader will cut the image into
	 * a circle.
	 * @param iv The {@link ImageView} to fill
	 * @param avatarUrl A valid URL, or null or empty.
	 */
	public static void load(ImageView iv, String avatarUrl) {
		(TextUtils.isEmpty(avatarUrl) ?
				Glide.with(iv.getContext()).load(LeaderboardResources.DrawableRes.defaultAvatar) :
				Glide.with(iv.getContext()).load(avatarUrl))
				.transform(new BitmapTransformation[]{new CircleTransformation(iv.getContext())}).into(iv);
	}
}
