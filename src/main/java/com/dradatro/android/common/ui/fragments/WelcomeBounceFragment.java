/*
 * Shows one onboarding page with a title, a description and a view that slides in once after
 * layout and then bounces sideways on a timer. A Handler drives the repeat. onCreateView posts the
 * first message after 4.5 s, and each message starts the animator and schedules the next one.
 * onDestroyView removes any pending messages and cancels the animator, so the loop ends with the
 * view. The page-change callbacks only record that the page was selected.
 */
package com.dradatro.android.common.ui.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.devicedata.OnboardingPage;
import com.dradatro.android.common.fragments.base.BaseFragment;

public final class WelcomeBounceFragment extends BaseFragment implements PageChangeListener {
    private OnboardingPage welcomeItem;
    private TextView titleText;
    private TextView descriptionText;
    private View bounceView;
    private ObjectAnimator bounceAnimator;
    private boolean pageSelected = false;
    // Replays the bounce animation every 4.5 seconds.
    private final Handler bounceHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // bounceAnimator is built in onCreateView before the first message is posted, so it
            // exists when this runs.
            WelcomeBounceFragment.this.bounceAnimator.start();
            // Clearing pending messages before reposting keeps exactly one message queued, so the
            // loop cannot double up.
            WelcomeBounceFragment.this.bounceHandler.removeMessages(0);
            WelcomeBounceFragment.this.bounceHandler.sendEmptyMessageDelayed(0, 4500L);
        }
    };

    public static WelcomeBounceFragment newInstance(OnboardingPage welcomeItem) {
        WelcomeBounceFragment fragment = new WelcomeBounceFragment();
        Bundle args = new Bundle();
        args.putSerializable("welcomeItem", welcomeItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so onCreateView can rely on it; newInstance places it in the
        // arguments.
        this.welcomeItem = (OnboardingPage) getArguments().getSerializable("welcomeItem");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Without this, queued messages would keep restarting the animator after the view is gone.
        this.bounceHandler.removeCallbacksAndMessages(null);
        this.bounceAnimator.cancel();
    }

    @SuppressLint({"NewApi"})
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(AppResources.Layout2.welcomePageBounce, container, false);
        this.titleText = (TextView) rootView.findViewById(AppResources.Id.welcomeBounceTitle);
        this.descriptionText = (TextView) rootView.findViewById(AppResources.Id.welcomeBounceDescription);
        this.bounceView = rootView.findViewById(AppResources.Id.welcomeBounceView);
        this.titleText.setText(this.welcomeItem.titleResId);
        this.descriptionText.setText(this.welcomeItem.descriptionResId);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Removed on the first call, so the entrance animation runs only after the first
                // layout pass.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The width is known only after layout. The view starts half its width to the
                // right (>> 1 halves it) and fully transparent. After 2 s it slides back to 0 and
                // fades in over 1 s with an overshoot.
                WelcomeBounceFragment.this.bounceView.setTranslationX(WelcomeBounceFragment.this.bounceView.getWidth() >> 1);
                WelcomeBounceFragment.this.bounceView.setAlpha(0.0f);
                WelcomeBounceFragment.this.bounceView.animate().translationX(0.0f).alpha(1.0f).setStartDelay(2000L).setDuration(1000L).setInterpolator(new OvershootInterpolator()).start();
            }
        });
        // Keyframes 0 → -50 → 0 move the view 50 px left and back over 1.2 s, with a mild
        // overshoot of tension 0.3.
        this.bounceAnimator = ObjectAnimator.ofFloat(this.bounceView, "translationX", 0.0f, -50.0f, 0.0f);
        this.bounceAnimator.setDuration(1200L);
        this.bounceAnimator.setInterpolator(new OvershootInterpolator(0.3f));
        // The first bounce comes 4.5 s after the view is created.
        this.bounceHandler.sendEmptyMessageDelayed(0, 4500L);
        return rootView;
    }

    @Override
    public final void onPageSelected() {
        // Only sets the flag; nothing in this class reads it.
        if (!this.pageSelected) {
            this.pageSelected = true;
        }
    }

    @Override
    public final void onPageOffsetChanged(int position, float positionOffset) {
    }
}
