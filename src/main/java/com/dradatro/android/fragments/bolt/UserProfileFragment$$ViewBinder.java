/*
 * Connects UserProfileFragment's view fields to the views of an inflated layout and wires the gold
 * and friends cards to their click handlers. bind looks each id up with findRequiredView and then
 * casts it to the field's type with castView. The quoted description names the field, or the field
 * and method, in the message raised when a view is missing or has the wrong type. The fragment
 * calls bind through ButterKnife.bind in onCreateView, and unbind through ButterKnife.unbind in
 * onDestroyView. unbind only clears the fields; the click listeners stay on the views.
 */
package com.dradatro.android.fragments.bolt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class UserProfileFragment$$ViewBinder<T extends UserProfileFragment> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		// Each assignment looks the view up once and then casts it, so a layout change that moves
		// or retypes an id fails here at bind time rather than at first use.
		target.image = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_image, "field 'image'"), R.id.fragment_profile_image, "field 'image'");
		target.firstName = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_first_name, "field 'firstName'"), R.id.fragment_profile_first_name, "field 'firstName'");
		target.lastName = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_last_name, "field 'lastName'"), R.id.fragment_profile_last_name, "field 'lastName'");
		target.genderMale = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_male, "field 'genderMale'"), R.id.fragment_profile_male, "field 'genderMale'");
		target.genderMaleText = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_male_text, "field 'genderMaleText'"), R.id.fragment_profile_male_text, "field 'genderMaleText'");
		target.genderFemale = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_female, "field 'genderFemale'"), R.id.fragment_profile_female, "field 'genderFemale'");
		target.genderFemaleText = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_female_text, "field 'genderFemaleText'"), R.id.fragment_profile_female_text, "field 'genderFemaleText'");
		target.emailValue = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_email_value, "field 'emailValue'"), R.id.fragment_profile_email_value, "field 'emailValue'");
		// country, height and weight are plain View fields, so no castView step is needed. The
		// fragment only attaches click listeners to them.
		target.country = (View) finder.findRequiredView(source, R.id.fragment_profile_country, "field 'country'");
		target.countryValue = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_country_value, "field 'countryValue'"), R.id.fragment_profile_country_value, "field 'countryValue'");
		target.height = (View) finder.findRequiredView(source, R.id.fragment_profile_height, "field 'height'");
		target.heightValue = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_height_value, "field 'heightValue'"), R.id.fragment_profile_height_value, "field 'heightValue'");
		target.weight = (View) finder.findRequiredView(source, R.id.fragment_profile_weight, "field 'weight'");
		target.weightValue = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_weight_value, "field 'weightValue'"), R.id.fragment_profile_weight_value,"field 'weightValue'");
		target.goldPurchasedThrough = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_gold_membership_purchased_through, "field 'goldPurchasedThrough'"), R.id.fragment_profile_gold_membership_purchased_through, "field 'goldPurchasedThrough'");
		target.goldRecurring = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_gold_membership_recurring, "field 'goldRecurring'"), R.id.fragment_profile_gold_membership_recurring, "field 'goldRecurring'");

		// A single lookup serves both the goldButton field and the click listener, which is why
		// the description names the field and the method together.
		View view2 = finder.findRequiredView(source, R.id.fragment_profile_gold_membership, "field 'goldButton' and method 'showGoldMembership'");
		target.goldButton = finder.castView(view2, R.id.fragment_profile_gold_membership, "field 'goldButton'");
		// The debouncing listener drops a second tap that arrives before the first has been
		// handled, so a quick double tap starts GoldProfileOverviewActivity once instead of twice.
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.showGoldMembership();
			}
		});

		View view = finder.findRequiredView(source, R.id.fragment_profile_friends, "field 'friendsRoot' and method 'showFriendManagment'");
		target.friendsRoot = finder.castView(view, R.id.fragment_profile_friends, "field 'friendsRoot'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.showFriendManagment();
			}
		});

		target.newFriendRequestView = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_new_friends_root, "field 'newFriendRequestView'"), R.id.fragment_profile_new_friends_root, "field 'newFriendRequestView'");
		target.totalFriends = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_friends_count, "field 'totalFriends'"), R.id.fragment_profile_friends_count, "field 'totalFriends'");
		target.totalNewFriendRequestsCount = finder.castView(finder.findRequiredView(source, R.id.fragment_profile_new_friends_count, "field 'totalNewFriendRequestsCount'"), R.id.fragment_profile_new_friends_count, "field 'totalNewFriendRequestsCount'");
	}

	/**
	 * Runs from onDestroyView after the fragment has read the name fields. Any code that touches
	 * these fields afterwards gets null.
	 */
	@Override
	public void unbind(T target) {

		target.image = null;
		target.firstName = null;
		target.lastName = null;
		target.genderMale = null;
		target.genderMaleText = null;
		target.genderFemale = null;
		target.genderFemaleText = null;
		target.emailValue = null;
		target.country = null;
		target.countryValue = null;
		target.height = null;
		target.heightValue = null;
		target.weight = null;
		target.weightValue = null;
		target.goldPurchasedThrough = null;
		target.goldRecurring = null;
		target.friendsRoot = null;
		target.newFriendRequestView = null;
		target.totalFriends = null;
		target.totalNewFriendRequestsCount = null;
		target.goldButton = null;
	}
}
