/*
 * Pages through the what's-new pages from the app start configuration. It closes at once when
 * there are none. The adapter builds each page fragment from its class and arguments and marks the
 * last page. showNextPage lets a page move forward or finish on the last page.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.fragments.WhatsNewPageFragment;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.WhatsNewViewModel;

import java.util.ArrayList;

/**
 * Pages through the app's what's-new pages (from the app start configuration). The last page is
 * marked as such; back or its button closes the screen. "doReport" (default true) says whether
 * showing it counts as the user having seen the current what's-new version.
 */
public class WhatsNewActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * The list from the configuration; it is read by both the adapter and showNextPage.
     */
    private ArrayList<WhatsNewViewModel> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        pages = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getWhatsNewPages();
        // With no pages the screen finishes before the pager is set up.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        // The log line is written unless the caller passes false.
        if (getIntent().getBooleanExtra("doReport", true)) {
            LogFacade.info("WhatsNewActivity", "what's new shown, " + pages.size() + " pages");
        }
        pager = (ViewPager) findViewById(R.id.whats_new_pager);
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
    }

    /**
     * Scrolls smoothly to the next page, or finishes on the last one. For example, with 3 pages
     * and current item 2, 2 < 2 is false, so the screen finishes.
     */
    public void showNextPage() {
        if (pager.getCurrentItem() < pages.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            finish();
        }
    }

    private final class PageAdapter extends FragmentPagerAdapter {
        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            WhatsNewViewModel page = pages.get(position);
            // Copies the page's bundle, so adding the flag does not change the page's own
            // arguments.
            Bundle arguments = page.getArguments() != null ? new Bundle(page.getArguments()) : new Bundle();
            // True for just one position, pages.size() - 1.
            arguments.putBoolean(WhatsNewPageFragment.argIsLastPage, position == pages.size() - 1);
            return Fragment.instantiate(WhatsNewActivity.this, page.getFragmentClass().getName(), arguments);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
