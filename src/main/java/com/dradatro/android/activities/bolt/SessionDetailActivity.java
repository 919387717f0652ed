/*
 * Shows SessionDetailFragment inside the statistics drawer activity, with a back indicator in
 * place. When the activity is launched by a "vnd.google.fitness.VIEW" intent, SessionIntentHandler
 * resolves the session first. The resulting SessionSummaryEvent writes the session id and flags
 * into the activity's own intent, and only then is the fragment created. Back is offered to the
 * fragment before the remote-control model is told that no session screen is showing.
 */
package com.dradatro.android.activities.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradatro.android.common.util.ToolbarHelper;
import com.dradatro.android.data.WorkoutType;
import com.dradatro.android.fragments.bolt.SessionDetailFragment;
import com.dradatro.android.activities.statistics.SessionStatisticsActivity;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.util.fit.SessionIntentHandler;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class SessionDetailActivity extends SessionStatisticsActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ("vnd.google.fitness.VIEW".equals(getIntent().getAction()))
        {
            SessionIntentHandler.handleSessionIntent(this, getIntent());
        }
        else
        {
            initWithFragment(SessionDetailFragment.newInstance(), savedInstanceState);
        }
    }

    @Override
    protected final void setupDrawer(boolean backArrowIfRoot, int drawerItemId, Fragment drawerFragment, Bundle savedInstanceState)
    {
        super.setupDrawer(backArrowIfRoot, drawerItemId, drawerFragment, savedInstanceState);

        // Runs after the base drawer setup, so the back indicator is applied last.
        ToolbarHelper.showBackIndicator(this);
    }

    /**
     * The name follows the event bus convention for delivery on the main thread.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final SessionIntentHandler.SessionSummaryEvent event)
    {
        getIntent().putExtra("sessionId", event.summary.getSessionId());
        // A session counts as manual when its workout type has the manual-entry code or its
        // distance is exactly 0.
        getIntent().putExtra("isManualSession",
                event.summary.getWorkoutType() == WorkoutType.Type.ManualEntry.getCode() || event.summary.getDistance() == 0.0f
        );
        getIntent().putExtra("isHeartRateAvailable", event.summary.isHeartrateTraceAvailable());
        // A null state makes initWithFragment treat this as a fresh setup with the newly filled
        // extras.
        initWithFragment(SessionDetailFragment.newInstance(), null);
    }

    @Override
    public void onBackPressed()
    {
        boolean handled = false;

        if (getCurrentFragment() instanceof SessionDetailFragment)
        {
            handled = ((SessionDetailFragment) getCurrentFragment()).onBackPressed();
        }

        if (!handled)
        {
            // The app state is set only when the fragment did not take the press, just before
            // leaving.
            DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.NAVIGATOR_ACTIVITY_NOT_SESSION);
            super.onBackPressed();
        }
    }

}
