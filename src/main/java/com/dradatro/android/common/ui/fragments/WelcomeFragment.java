/*
 * Shows one onboarding page's title, image and description, taken from the OnboardingPage in the
 * arguments, and moves and fades them as the page is swiped. The host calls onPageOffsetChanged
 * with the swipe offset. It shifts the title and description at different speeds for a parallax
 * effect and fades all three views together.
 */
package com.dradatro.android.common.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.devicedata.OnboardingPage;
import com.dradatro.android.common.fragments.base.BaseFragment;

public final class WelcomeFragment extends BaseFragment implements PageChangeListener {
    private TextView titleText;
    private ImageView imageView;
    private TextView descriptionText;
    private OnboardingPage welcomeItem;
    private boolean pageSelected = false;

    public static WelcomeFragment newInstance(OnboardingPage welcomeItem) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("welcomeItem", welcomeItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so it is in place before onCreateView binds the resource ids.
        this.welcomeItem = (OnboardingPage) getArguments().getSerializable("welcomeItem");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.Layout2.welcomePage, container, false);
        this.titleText = (TextView) rootView.findViewById(AppResources.Id.welcomeTitle);
        this.imageView = (ImageView) rootView.findViewById(AppResources.Id.welcomeImage);
        this.descriptionText = (TextView) rootView.findViewById(AppResources.Id.welcomeDescription);
        this.titleText.setText(this.welcomeItem.titleResId);
        this.imageView.setImageResource(this.welcomeItem.imageResId);
        this.descriptionText.setText(this.welcomeItem.descriptionResId);
        return rootView;
    }

    @Override
    public final void onPageSelected() {
        if (!this.pageSelected) {
            this.pageSelected = true;
        }
    }

    @Override
    public final void onPageOffsetChanged(int position, float positionOffset) {
        // The title moves one image width per full offset and the description three times as far.
        // Example: image width 300 and offset 0.5 give a title shift of 150 px and a description
        // shift of 450 px.
        this.titleText.setTranslationX(this.imageView.getWidth() * positionOffset * 1.0f);
        this.descriptionText.setTranslationX(this.imageView.getWidth() * positionOffset * 3.0f);
        // Alpha is (1 − min(1, |offset|))^8, so it fades quickly. Offset 0 gives 1, 0.25 gives
        // 0.75^8 ≈ 0.10, and 1 or more gives 0.
        float alpha = (float) Math.pow(1.0f - Math.min(1.0f, Math.abs(positionOffset)), 8.0d);
        this.imageView.setAlpha(alpha);
        this.titleText.setAlpha(alpha);
        this.descriptionText.setAlpha(alpha);
    }
}
