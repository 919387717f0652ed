/*
 * Shows one page of a walkthrough hosted by WhatsNewActivity, with a title, a description, an
 * image and optional buttons. The builder writes its settings into an arguments Bundle under the
 * public static keys, and onCreate reads them back, so missing keys come back as 0, false or null.
 * onViewCreated binds the views, applies only the non-zero resource ids, and decides which button
 * row or call-to-action button to show. Buttons may start the supplied intent, move to the next
 * page through showNextPage, or close the walkthrough through onBackPressed; all of these need the
 * host to be a WhatsNewActivity.
 */
package com.dradatro.android.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;
import com.dradatro.android.mountainbike.lite.R;

public class WhatsNewPageFragment extends Fragment {

	private boolean isLastPage;
	/**
	 * The builder's toBundle does not write this key, so a page is the last page only if the
	 * caller adds it to the arguments.
	 */
	public static String argIsLastPage = "isLastPage";

	private int titleResId;
	public static String argTitleResId = "titleResId";

	private int descResId;
	public static String argDescResId = "descResId";

	private int backgroundResId;

	private int inlineActionResId;

	public static String argBackgroundResId = "backgroundResId";
	public static String argBackgroundColor = "backgroundColor";
	public static String argInlineActionResId = "inlineActionResId";

	private int buttonTextResId;
	public static String argButtonTextResId = "buttonTextResId";

	private Intent buttonIntent;
	public static String argButtonIntent = "buttonIntent";
	
	private boolean hideCallToAction;
	public static String argHideCallToAction = "hideCallToAction";

	private int backgroundColor;

	private int callToActionTextResId;
	public static String argCallToActionText = "callToActionText";

	protected View rootView;

	protected ImageView backgroundImage;

	protected TextView titleText;
	protected TextView descText;

	protected Button callToActionButton;

	protected ViewGroup buttonContainer;
	protected Button nextButton;
	protected Button actionButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must be non-null, so the fragment has to be given an arguments Bundle
		// before it is created.
		isLastPage = args.getBoolean(argIsLastPage);
		titleResId = args.getInt(argTitleResId);
		descResId = args.getInt(argDescResId);
		backgroundResId = args.getInt(argBackgroundResId);
		inlineActionResId = args.getInt(argInlineActionResId);
		buttonIntent = args.getParcelable(argButtonIntent);
		buttonTextResId = args.getInt(argButtonTextResId);
		hideCallToAction = args.getBoolean(argHideCallToAction);
		backgroundColor = args.getInt(argBackgroundColor);
		callToActionTextResId = args.getInt(argCallToActionText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(AppResources.Layout2.fragment_whats_new_page, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText = (TextView) rootView.findViewById(AppResources.Id.whats_new_title);
		descText = (TextView) rootView.findViewById(AppResources.Id.whats_new_description);
		backgroundImage = (ImageView) rootView.findViewById(AppResources.Id.whats_new_image);
		callToActionButton = (Button) rootView.findViewById(AppResources.Id.whats_new_call_to_action);

		buttonContainer = (ViewGroup) rootView.findViewById(AppResources.Id.whats_new_button_container);
		nextButton = (Button) rootView.findViewById(AppResources.Id.whats_new_next_button);
		actionButton = (Button) rootView.findViewById(AppResources.Id.whats_new_action_button);

		// A zero id means not set, and the layout's default content stays.
		if (titleResId != 0)
			titleText.setText(titleResId);
		if (descResId != 0)
			descText.setText(descResId);
		if (backgroundResId != 0)
			backgroundImage.setImageResource(backgroundResId);
		// A color of 0 counts as unset, so fully transparent black cannot be chosen as a
		// background.
		if (backgroundColor != 0)
		{
			backgroundImage.setBackgroundColor(backgroundColor);
			backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public final void onGlobalLayout() {
					// The listener removes itself first, so the padding is computed once, after
					// the first layout gives a measured width.
					backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					int imageWidth = backgroundImage.getMeasuredWidth();
					// Side padding is 15% of the image width; for example, a width of 1000 px
					// gives 150 px on the left and on the right.
					int marginForImage = (int)(imageWidth * 0.15f);
					backgroundImage.setPadding(marginForImage, getResources().getDimensionPixelSize(AppResources.DimenRes.whats_new_image_padding_top), marginForImage, 0);
				}
			});
		}
		
		// Order of precedence: an inline action shows the button row on any page. Otherwise, only
		// the last page without hideCallToAction shows either the button row, if buttonTextResId
		// is set, or the call-to-action button.
		if (inlineActionResId != 0) {
			buttonContainer.setVisibility(View.VISIBLE);
			actionButton.setText(inlineActionResId);
		}
		else if (isLastPage && !hideCallToAction) {
			if (buttonTextResId != 0) {
				buttonContainer.setVisibility(View.VISIBLE);
				actionButton.setText(buttonTextResId);
			}
			else {
				// If no text id is given, the button keeps its text from the layout.
				if (callToActionTextResId != 0) {
					callToActionButton.setText(callToActionTextResId);
				}
				callToActionButton.setVisibility(View.VISIBLE);
			}	
		}

		// Click listeners are attached even when a button stays hidden.
		callToActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Without an intent, the call-to-action button only closes the walkthrough.
				if (buttonIntent != null) {
					startActivity(buttonIntent);
				}
				((WhatsNewActivity) getActivity()).onBackPressed();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The next button closes the walkthrough on the last page and advances on every
				// other page.
				if(isLastPage) {
					((WhatsNewActivity) getActivity()).onBackPressed();
				}
				else {
					((WhatsNewActivity) getActivity()).showNextPage();					
				}
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The action button starts the intent and closes the walkthrough; with no intent
				// it does nothing.
				if (buttonIntent != null) {
					startActivity(buttonIntent);
					((WhatsNewActivity) getActivity()).onBackPressed();
				}
				else {
					noOp();
				}
			}
		});
	}

	public static void noOp() {
		// noop
	}

	/**
	 * Builds the arguments Bundle for a page. Only the title, description, background and
	 * call-to-action text have setters, so the other fields are written with their defaults of 0,
	 * null or false.
	 */
	public final static class WhatsNewPageFragmentBuilder {
		private int titleResId;
		private int descResId;
		private int buttonTextResId;
		private Intent buttonIntent;
		private boolean hideCallToAction;

		private int backgroundResId;
		private int inlineActionResId;
		private int backgroundColor;
		private int callToActionTextResId;

		public final WhatsNewPageFragmentBuilder withTitle(@StringRes int title) {
			this.titleResId = title;
			return this;
		}

		public final WhatsNewPageFragmentBuilder withDescription(@StringRes int description) {
			this.descResId = description;
			return this;
		}

		public final WhatsNewPageFragmentBuilder withBackground(@DrawableRes int background) {
			this.backgroundResId = background;
			return this;
		}

		public final WhatsNewPageFragmentBuilder withCallToAction(@StringRes int actionTextId) {
			callToActionTextResId = actionTextId;
			return this;
		}

		/**
		 * Every field is written, zeros included, and the fragment treats each 0 as unset.
		 */
		public final Bundle toBundle() {
			Bundle args = new Bundle();
			args.putInt(argTitleResId, titleResId);
			args.putInt(argDescResId, descResId);
			args.putInt(argBackgroundResId, backgroundResId);
			args.putInt(argButtonTextResId, buttonTextResId);
			args.putParcelable(argButtonIntent, buttonIntent);
			args.putBoolean(argHideCallToAction, hideCallToAction);
			args.putInt(argInlineActionResId, inlineActionResId);
			args.putInt(argBackgroundColor, backgroundColor);
			args.putInt(argCallToActionText, callToActionTextResId);
			return args;
		}
	}
}
