/*
 * Feeds a view pager with one OnboardingPageFragment per step in the given list, which is held by
 * reference.
 */
package com.dradatro.android.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dradatro.android.onboarding.model.OnboardingStep;

import java.util.List;

public final class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
    private List<OnboardingStep> pages;


    @Override
    public final int getCount() {
        return this.pages.size();
    }

    /**
     * Creates a fresh fragment for the position each time the pager asks;
     * FragmentStatePagerAdapter decides when to call it.
     */
    @Override
    public final Fragment getItem(int position) {
        OnboardingStep page = this.pages.get(position);
        return OnboardingPageFragment.newInstance(page.getTitleResId(), page.getStepId(), page.getMessageResId());
    }

    public OnboardingPagerAdapter(FragmentManager fragmentManager, List<OnboardingStep> pages) {
        super(fragmentManager);
        this.pages = pages;
    }
}
