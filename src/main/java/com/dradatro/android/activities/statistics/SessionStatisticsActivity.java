/*
 * Base for drawer screens that show the user's lifetime totals in the drawer header and a pro
 * banner in the drawer footer. While resumed it follows the running-session flag. When no session
 * runs, loader 1241 queries the session summary provider for complete, valid, undeleted sessions;
 * when one runs, that loader is destroyed. The cursor's sumDistance and sessionCount feed the
 * header subtitle. onStart and onStop tell the remote-control model about foreground and
 * background changes, but only when no session runs and hasStartedActivities() is false.
 */
package com.dradatro.android.activities.statistics;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.FrameLayout;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.drawer.DrawerActivity;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.events.bolt.OpenLoginScreenEvent;
import com.dradatro.android.friends.view.FriendOverviewActivity;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.IntentExtras;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.util.WorkoutResourceMapper;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;

public abstract class SessionStatisticsActivity extends DrawerActivity implements LoaderManager.LoaderCallbacks
{
    /**
     * Last loaded totals; they stay 0 until the first load and keep their old values when a later
     * cursor has no row.
     */
    private long totalDistance;
    private int sessionCount;
    private FrameLayout footerLayout;
    /**
     * Runs on each sessionRunning change and is also called directly from onResume and
     * onHeightUpdated; initLoader reuses an existing loader 1241, and forceLoad makes it query
     * again.
     */
    private Observer sessionObserver = new Observer()
    {
        @Override
        public final void onPropertyChanged(final IObservable<?> iObservable, final Collection<Object> collection)
        {
            LoaderManager loaderManager = getSupportLoaderManager();
            if (loaderManager != null)
            {
                if (!DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning())
                {
                    Loader loader = loaderManager.initLoader(1241, null, SessionStatisticsActivity.this);
                    if (loader != null)
                    {
                        loader.forceLoad();
                    }
                }
                else
                {
                    // No statistics query runs during a session; the header keeps the last totals.
                    loaderManager.destroyLoader(1241);
                }
            }
        }
    };
    /**
     * Set in onDestroy so that switchToItem ignores calls arriving after destruction.
     */
    private boolean destroyed = false;

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        updateStatistics(loader, (Cursor) data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        if (!DradatroUtils.isTablet(this))
        {
            // Phones are locked to portrait; tablets keep every orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart()
    {
        // Checked before super.onStart(), while the session state is still the one seen on return.
        if (!hasStartedActivities() && !DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning())
        {
            DradatroViewModel.getInstance().getRemoteControlViewModel().appGoesInForeground();
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Runs after super.onStop() and needs all three conditions, so no background notice is
        // sent during a session or while another app screen is not in front.
        if (!hasStartedActivities() && ApplicationStatus.getInstance().isOtherAppInForeground(this) && !DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning())
        {
            DradatroViewModel.getInstance().getRemoteControlViewModel().appGoesInBackground();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void setupDrawer(boolean backArrowIfRoot, int drawerItemId, Fragment drawerFragment, Bundle savedInstanceState)
    {
        super.setupDrawer(backArrowIfRoot, drawerItemId, drawerFragment, savedInstanceState);
        updateFooter();
    }

    @Override
    public final void reloadDrawerItems()
    {
        super.reloadDrawerItems();
        updateFooter();
    }

    private void updateFooter()
    {
        this.footerLayout = (FrameLayout) findViewById(R.id.activity_material_drawer_footer);
        if (footerLayout != null)
        {
            // The footer is cleared first, so repeated calls from setupDrawer and
            // reloadDrawerItems do not stack banners; a null banner leaves it empty.
            footerLayout.removeAllViews();

            View pro_banner = ProFeatureManager.getInstance().getDrawerFooterProvider().createView(this);

            if (pro_banner != null)
            {
                footerLayout.addView(pro_banner);
            }
        }
    }

    @Override
    public final int getDefaultItemId()
    {
        // Tablets with no running session start on item 102; all other cases start on item 101.
        return DradatroUtils.isTablet(this) && !DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning() ? 102 : 101;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> result = null;

        switch (id)
        {
            case 1241:
                // Keeps complete sessions with isInvalid 0 and a negative deletedAt, with all
                // columns; every other id gets a null loader.
                result = new CursorLoader(this, DradatroContentProvider.sessionsSummaryUri, null, "isComplete = 1 AND isInvalid = 0 AND deletedAt < 0", null, null);
                break;
        }

        return result;
    }

    @Override
    public void switchToItem(int id, boolean useAnimation, boolean addToBackStack, boolean afterViewCreated)
    {
        if (!isFinishing() && !destroyed)
        {
            super.switchToItem(id, useAnimation, addToBackStack, afterViewCreated);
        }
    }

    public void updateStatistics(Loader<Cursor> loader, Cursor cursor)
    {
        if (loader.getId() == 1241)
        {
            // An empty cursor makes moveToFirst false; the old totals stay, but the header is
            // still refreshed.
            if (cursor != null && cursor.moveToFirst())
            {
                totalDistance = cursor.getLong(cursor.getColumnIndex("sumDistance"));
                sessionCount = cursor.getInt(cursor.getColumnIndex("sessionCount"));
            }

            updateHeaderText();
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {

    }

    public final void updateHeaderText()
    {
        if (drawerHeaderView != null)
        {
            // For example, with 12 sessions the subtitle reads the formatted distance, then ", 12
            // " and the activities label.
            drawerHeaderView.setSubtitle(WorkoutResourceMapper.formatDistance(totalDistance, 1, this) + ", " + sessionCount + " " + getString(R.string.statistics_numactivities));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();


        updateHeaderText();

        // The direct call applies the current session state at once instead of waiting for the
        // next change.
        DradatroViewModel.getInstance().getCurrentSessionViewModel().sessionRunning.subscribe(sessionObserver);
        sessionObserver.onPropertyChanged(null, null);
    }

    @Override
    protected void onPause()
    {
        // Unsubscribing before super.onPause() mirrors onResume, so no loader work starts from a
        // change while paused.
        DradatroViewModel.getInstance().getCurrentSessionViewModel().sessionRunning.unsubscribe(sessionObserver);
        super.onPause();
    }

    /**
     * The profile shown in the drawer changed the user's height: the statistics are queried
     * again.
     */
    public final void onHeightUpdated()
    {
        sessionObserver.onPropertyChanged(null, null);
    }

    @Override
    public final void onLoginClicked()
    {
        EventBus.getDefault().post(new OpenLoginScreenEvent());
    }

    @Override
    public final void onDashboardClicked() {
        // Item 99 opens without adding to the back stack and with animation.
        switchToItem(99, true, false, false);
    }

    @Override
    public final void onFriendsClicked() {
        Intent i = new Intent(this, FriendOverviewActivity.class);
        // The friends screen gets the extras built by IntentExtras for this context.
        i.putExtras(IntentExtras.createExtras(this));
        startActivity(i);
    }
}
