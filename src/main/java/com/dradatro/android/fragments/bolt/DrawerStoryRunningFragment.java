/*
 * Hosts the story-running screens in a navigation container whose root is the overview screen.
 * After each back-stack change it shows the toolbar back arrow on deeper screens and hides it on
 * the overview. onBackPressed always returns false.
 */
package com.dradatro.android.fragments.bolt;

import android.support.v4.app.Fragment;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.common.navigation.BaseContainerFragment;
import com.dradatro.android.common.ui.drawer.BackPressedListener;
import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.fragments.StoryRunningOverviewFragment;

/**
 * Callbacks from the overview screen are received through
 * StoryRunningOverviewFragment.OverviewCallbacks, which this container implements.
 */
public class DrawerStoryRunningFragment extends BaseContainerFragment implements BackPressedListener, StoryRunningOverviewFragment.OverviewCallbacks {

    /**
     * The overview screen is the bottom of this container's stack.
     */
    @Override
    public StoryRunningOverviewFragment instantiateRootFragment() {
        return new StoryRunningOverviewFragment();
    }

    /**
     * The host activity must be a NavigatorActivity, because the cast here runs on every
     * back-stack change.
     */
    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        // Nothing is changed while the activity is finishing.
        NavigatorActivity activity = ((NavigatorActivity) getActivity());
        if (!activity.isFinishing()) {
            Fragment currentFragment = getCurrentFragment();
            boolean isOverview = currentFragment instanceof StoryRunningOverviewFragment;

            // With no current fragment the back arrow is left as it is.
            if (currentFragment != null) {
                if (isOverview) {
                    ToolbarHelper.hideBackArrow(activity);
                } else {
                    ToolbarHelper.showBackArrow(activity);
                }
            }
        }
    }

    /**
     * Always returns false, whatever is on this container's stack.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
