package com.dradatro.android.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager of the welcome screens: where its login and e-mail suggestion pages are, and the page
 * fragments the pager already holds.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract int getLoginPosition();

    public abstract int getEmailSuggestionsPosition();

    /**
     * The page with the e-mail suggestions.
     */
    public abstract Fragment getEmailSuggestions();

    /**
     * The fragment the pager shows at the position, null when it holds none there.
     */
    public abstract Fragment findFragment(FragmentManager fragmentManager, int position);
}
