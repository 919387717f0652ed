package com.dradatro.android.common.devicedata;

import android.support.v4.app.Fragment;

import com.dradatro.android.mountainbike.lite.R;

import java.io.Serializable;

/**
 * One onboarding page. Neither constructor sets label or fragmentClass; callers assign those
 * public fields directly.
 */
public final class OnboardingPage implements Serializable {

	public String label;
	public Class<? extends Fragment> fragmentClass;
	public int titleResId;
	public int descriptionResId;
	public int imageResId;
	public String tag;

	/**
	 * Creates an onboarding page with the default welcome title and
	 * description and no image; the given title and description are not used.
	 *
	 * @param titleResId not used
	 * @param descriptionResId not used
	 * @param tag the tag
	 */
	public OnboardingPage(int titleResId, int descriptionResId, String tag) {
		this(R.string.welcome_dradatro_1_title,
			 R.string.welcome_dradatro_1_description,
			 0,
			 tag);
	}

	/**
	 * Creates an onboarding page with title, description and image.
	 *
	 * @param titleResId the title
	 * @param descriptionResId the description
	 * @param imageResId the image
	 * @param tag the tag
	 */
	public OnboardingPage(int titleResId, int descriptionResId, int imageResId, String tag) {
		// The ids are stored as given and are not checked against the resources.
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
		this.imageResId = imageResId;
		this.tag = tag;
	}
}
