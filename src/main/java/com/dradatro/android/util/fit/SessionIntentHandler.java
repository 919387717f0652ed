/*
 * Opens a stored session from an incoming Google Fit session intent. handleSessionIntent first
 * sends a logged-out user to the login screen; otherwise it extracts the Session, parses its
 * identifier as an integer to look up the stored summary, and posts it on the default EventBus
 * inside a SessionSummaryEvent. Whenever no summary is found, the calling activity is finished
 * instead.
 */
package com.dradatro.android.util.fit;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.fitness.data.Session;
import com.dradatro.android.activities.DradatroLoginActivity;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public final class SessionIntentHandler
{
    public static final class SessionSummaryEvent
    {

        /**
         * Set by handleSessionIntent before posting, and only posted when not null.
         */
        public SessionSummary summary;

        public SessionSummaryEvent()
        {
        }
    }


    public SessionIntentHandler()
    {
    }

    private static void finishActivity(Activity activity)
    {
        // The isFinishing check makes repeat calls harmless, which matters because a non-numeric
        // identifier reaches this method twice: from the catch and again because summary stays
        // null.
        if (activity != null && !activity.isFinishing())
        {
            activity.finish();
        }
    }

    public static void handleSessionIntent(Activity activity, Intent intent)
    {
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
        {
            Intent loginIntent = new Intent(activity, DradatroLoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(loginIntent);
            // The app state is set to the splash screen and this activity is finished, so the
            // login screen replaces it.
            DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.SPLASH_SCREEN);
            activity.finish();
            return;
        }
        Session session = Session.extract(intent);
        if (session != null)
        {
            SessionSummary summary = null;
            try
            {
                // A non-numeric identifier throws NumberFormatException; a null or negative id
                // means the session is not stored.
                Integer sessionId = SessionDatabase.getInstance(activity).getSessionId(Integer.parseInt(session.getIdentifier()));
                if (sessionId != null && sessionId.intValue() >= 0)
                {
                    summary = SessionDatabase.getInstance(activity).getSessionSummary(sessionId.intValue());
                }
            }
            catch (NumberFormatException e)
            {
                finishActivity(activity);
            }
            if (summary != null)
            {
                SessionSummaryEvent event = new SessionSummaryEvent();
                event.summary = summary;
                EventBus.getDefault().post(event);
            } else
            {
                finishActivity(activity);
            }
        } else
        {
            finishActivity(activity);
        }
    }
}
