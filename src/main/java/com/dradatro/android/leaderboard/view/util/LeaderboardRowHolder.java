/*
 * Binds one leaderboard row: the constructor looks up the avatar, title, subtitle and action
 * button inside the given row view, the show methods fill them in, and a tap on the button passes
 * the stored item id to the presenter. setPresenter has to be called before the button can be
 * tapped, because onClick uses the presenter field directly. showActionForType stores the type
 * number itself as that item id.
 */
package com.dradatro.android.leaderboard.view.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.leaderboard.LeaderboardResources;
import com.dradatro.android.leaderboard.presenter.LeaderboardPresenter;

/**
 * Holder class for container rows. These rows appear on leaderboards.
 *
 */
public final class LeaderboardRowHolder implements View.OnClickListener {

	/**
	 * Id handed to the presenter on a click; showActionButton sets it, and showActionForType sets
	 * it to the type number.
	 */
	private int itemId;

	private View container;
	private ImageView avatar;
	private TextView titleView;
	private TextView subtitleView;
	private Button actionButton;
	private Context context;
	private LeaderboardPresenter presenter;

	public LeaderboardRowHolder(View containerView) {
		context = containerView.getContext();

		container = containerView.findViewById(LeaderboardResources.IdRes.container);

		avatar = (ImageView) containerView.findViewById(LeaderboardResources.IdRes.avatar);
		titleView = (TextView) containerView.findViewById(LeaderboardResources.IdRes.title);
		subtitleView = (TextView) containerView.findViewById(LeaderboardResources.IdRes.subtitle);

		actionButton = (Button) containerView.findViewById(LeaderboardResources.IdRes.actionButton);
		// Registering this holder as the listener sends every tap on the button to onClick.
		actionButton.setOnClickListener(this);
	}

	/**
	 * INVISIBLE keeps the row's space in the layout instead of collapsing it.
	 */
	public final void hide() {
		container.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onClick(View v) {
		// Requires that setPresenter was called first, since the presenter is used here without a
		// check.
		presenter.onAction(itemId);
	}

	public final void setPresenter(LeaderboardPresenter presenter) {
		this.presenter = presenter;
	}

	public final void showActionButton(int id, String text) {
		itemId = id;

		// A null label hides the button with INVISIBLE, so the row layout keeps its space.
		if (text != null) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(text);
		} else {
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

	public final void showActionForType(int type) {
		// Zero means no label: any type other than 2 or 8 keeps 0, so for example type 5 ends in
		// showActionButton(5, null) and the button is hidden.
		int stringResId = 0;

		// only these container types offer an action button
		switch (type) {
			case 2:
				stringResId = LeaderboardResources.StringRes.actionLabelType2;
				break;
			case 8:
				stringResId = LeaderboardResources.StringRes.actionLabelType8;
				break;
		}

		showActionButton(type, stringResId != 0 ? context.getString(stringResId) : null);
	}

	public final void showContent(String titleText, String subtitleText, int avatarImage) {
		// A resource id of 0 clears the avatar instead of looking up a drawable.
		avatar.setImageDrawable(avatarImage != 0 ? context.getResources().getDrawable(avatarImage) : null);
		titleView.setText(titleText);
		subtitleView.setText(subtitleText);

		container.setVisibility(View.VISIBLE);
		// Resetting alpha to 0 before animating makes every call fade the row in from transparent,
		// even when it was already visible.
		container.setAlpha(0.0f);
		container.animate().alpha(1.0f);
	}

	/**
	 * A string id of 0 becomes an empty string, so text from an earlier bind is cleared rather
	 * than kept.
	 */
	public final void showContentFromResources(int titleStringResId, int subtitleStringResId, int avatarImageId) {
		showContent(
				titleStringResId != 0 ? context.getString(titleStringResId) : "",
				subtitleStringResId != 0 ? context.getString(subtitleStringResId) : "",
				avatarImageId);
	}

}
