/*
 * Shows up to three swipeable benefit pages before registration and records whether the user went
 * on and accepted the terms. The benefits come from the app start configuration. Each one supplies
 * a background drawable id, preloaded into backgrounds, and a page fragment built by
 * BenefitsPagerAdapter. Selecting a page cross-fades the background, refreshes the continue button
 * and terms link, and tracks the screen. Continue advances page by page until the last page, or
 * until the terms were already accepted, then sets the acceptance flag and returns RESULT_OK.
 * Close returns RESULT_CANCELED with the key of the page last shown.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.devicedata.IntPair;
import com.dradatro.android.common.ui.HorizontalPagerIndicator;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.fragments.BenefitFragment;
import com.dradatro.android.common.ui.helpers.AnimationSupport;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.ArrayList;

public class RegistrationBenefitsActivity extends BaseActivity
{
    /**
     * For analytics
     */
    private static final String[] benefitKeys =
            { "1.reg_for_free_community", "2.analyze_your_progress", "3.one_account_all_apps" };
    /**
     * Shared user settings whose agbAccepted flag decides whether the tour can be left from any
     * page.
     */
    private final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
    private final ArrayList<Drawable> backgrounds = new ArrayList<Drawable>();
    private Button continueButton;
    private ViewPager viewPager;
    private HorizontalPagerIndicator pagerIndicator;
    private TextView termsLink;
    private TextView subtitleView;
    private ImageView backgroundView;
    private BenefitsPagerAdapter pagerAdapter;
    /**
     * Drawable shown after the last cross-fade, used as the starting layer of the next one; it is
     * null until the first fade.
     */
    private Drawable currentBackground;
    private ArrayList<IntPair> benefits;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.setBackgroundDrawable(null);
        setContentLayout(AppResources.Layout2.activityRegistrationBenefits);

        // With a translucent status bar the content would start underneath it, so the root is
        // padded down by the status bar height.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
        {
            final int statusBarHeight = DradatroUtils
                    .getStatusBarHeight(this);
            this.findViewById(AppResources.Id.benefitsRoot).setPadding(0, statusBarHeight, 0, 0);
        }

        benefits = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getBenefits();

        continueButton = (Button) this.findViewById(AppResources.Id.benefitsContinueButton);
        viewPager = (ViewPager) this.findViewById(AppResources.Id.benefitsPager);
        pagerIndicator = (HorizontalPagerIndicator) this.findViewById(AppResources.Id.benefitsPagerIndicator);
        termsLink = (TextView) this.findViewById(AppResources.Id.benefitsTermsLink);
        subtitleView = (TextView) this.findViewById(AppResources.Id.benefitsSubtitle);
        backgroundView = (ImageView) this.findViewById(AppResources.Id.benefitsBackground);

        pagerAdapter = new BenefitsPagerAdapter(getSupportFragmentManager(), benefits);
        viewPager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(viewPager);
        // The first page is tracked here because the page change listener does not fire for the
        // initial page.
        TrackingReporterProvider.getTrackingReporter2().trackScreen(this, "signup_benefit_1");

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                crossFadeBackground(position);
                updateButtons(position);
                // Screen names are 1-based: position 1 is tracked as signup_benefit_2.
                TrackingReporterProvider.getTrackingReporter2().trackScreen(RegistrationBenefitsActivity.this,
                        "signup_benefit_" + (position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // benefitKeys is indexed by pager position. The adapter caps the page count at
                // three, so positions 0 to 2 each have a key.
                TrackingReporterProvider.getTrackingReporter2().trackEventWithLabel(RegistrationBenefitsActivity.this, 4, benefitKeys[viewPager.getCurrentItem()]);
                // Leaving is allowed once the terms were accepted earlier or the last page is
                // reached. With three pages, pressing on page 0 moves to page 1, and pressing on
                // page 2 marks the terms accepted and finishes with RESULT_OK.
                if (user.agbAccepted.get() || (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1))
                {
                    user.agbAccepted.set(true);
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
        termsLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RegistrationBenefitsActivity.this,
                        TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });
        findViewById(AppResources.Id.benefitsCloseButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent resultExtra = new Intent();
                // The result is set before onBackPressed so the caller gets RESULT_CANCELED
                // together with the key of the page the user closed on.
                resultExtra.putExtra("last_shown_screen", benefitKeys[viewPager.getCurrentItem()]);
                setResult(RESULT_CANCELED, resultExtra);
                onBackPressed();
            }
        });
        for (IntPair benefit : benefits)
        {
            // A drawable is loaded for every benefit, so the index in backgrounds matches the
            // pager position.
            backgrounds.add(getResources().getDrawable(benefit.first));
        }
        // Runs once by hand for the starting page. It fades in from transparent because
        // currentBackground is still null.
        crossFadeBackground(viewPager.getCurrentItem());
        updateButtons(viewPager.getCurrentItem());

        for (View view : new View[] {viewPager, pagerIndicator, backgroundView, subtitleView})
        {
            // When animations are enabled, each view starts fully transparent and fades in over
            // 350 ms after a 500 ms delay; otherwise it just becomes visible.
            if (AnimationSupport.isAnimationEnabled())
            {
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1.0f).setDuration(350).setStartDelay(500).start();
            }
            else
            {
                view.setVisibility(View.VISIBLE);
            }
        }
        if (!DradatroUtils.isTablet(this))
        {
            // Phones are locked to portrait; tablets keep any orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateButtons(int selectedIndex)
    {
        // The button reads "done" whenever pressing it would finish, mirroring the check in the
        // click listener.
        if (user.agbAccepted.get() || selectedIndex == pagerAdapter.getCount() - 1)
        {
            continueButton.setText(AppResources.StringResources.benefitsDone);
        }
        else
        {
            continueButton.setText(AppResources.StringResources.benefitsNext);
        }
        // The terms link shows only on the last page while the terms are still unaccepted.
        // INVISIBLE rather than GONE keeps its space in the layout.
        if (!user.agbAccepted.get() && selectedIndex == pagerAdapter.getCount() - 1)
        {
            termsLink.setVisibility(View.VISIBLE);
        }
        else
        {
            termsLink.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cross-fades the background view from the previous drawable to the drawable of the selected page
     * using a {@link TransitionDrawable}.
     */
    private void crossFadeBackground(int selectedIndex)
    {
        Drawable[] currentDrawables;
        if (currentBackground == null)
        {
            currentDrawables = new Drawable[] {new ColorDrawable(Color.TRANSPARENT),
                    backgrounds.get(selectedIndex)};
        }
        else
        {
            currentDrawables = new Drawable[] {currentBackground, backgrounds.get(selectedIndex)};
        }
        // In cross-fade mode the old layer fades out while the new one fades in, over 350 ms.
        TransitionDrawable transitionDrawable = new TransitionDrawable(currentDrawables);
        transitionDrawable.setCrossFadeEnabled(true);
        backgroundView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(350);
        // Stored as the plain page drawable, not the transition, so the next fade starts from it.
        currentBackground = backgrounds.get(selectedIndex);
    }

    private final class BenefitsPagerAdapter extends FragmentPagerAdapter
    {
        private final ArrayList<IntPair> benefits;

        public BenefitsPagerAdapter(FragmentManager fm, ArrayList<IntPair> benefits)
        {
            super(fm);
            this.benefits = benefits;
        }

        @Override
        public Fragment getItem(int position)
        {
            // The position stays within benefits because getCount never exceeds its size.
            return BenefitFragment.newInstance(benefits.get(position));
        }

        @Override
        public int getCount()
        {
            // At most three pages: five benefits give three pages, and two benefits give two.
            return (this.benefits.size() < 3) ? this.benefits.size() : 3;
        }
    }
}
