/*
 * Test helper shared by the tablet tests. Its constructor registers the app's content provider,
 * makes user 7 the current user and clears sticky EventBus events. Each test class instance
 * therefore starts without the selections of an earlier test. storeSession writes finished
 * sessions and their GPS points through the provider. open() then opens the history drawer item
 * and returns the history fragment. child() reads pane fragments from that fragment, so it must
 * follow open(), which sets activity.
 */
package com.dradatro.android.tablet;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.user;

import android.content.ContentValues;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.tablet.fragments.TabletHistoryFragment;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Stores sessions for a user and opens the history section of the app's navigator, which a tablet
 * shows as the tablet history.
 */
final class TabletHistoryHost {

    /**
     * Shared by the stored sessions and the current user, so the history lists exactly these
     * sessions.
     */
    static final long USER_ID = 7L;

    final Application context = RuntimeEnvironment.getApplication();

    /**
     * Null until open() runs; child() dereferences it.
     */
    NavigatorActivity activity;

    TabletHistoryHost() {
        // a device creates the app's providers before it starts; Robolectric on first use
        Robolectric.setupContentProvider(DradatroContentProvider.class, context.getPackageName() + ".contentProvider.SQLite");
        user().id.set(USER_ID);
        // An earlier test's sticky MonthSelectedEvent or SessionSummaryEvent would otherwise reach
        // the new fragments and the assertions.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * A finished session; a distance of 0 makes it one the detail pane shows at once.
     */
    int storeSession(long startTime, int distance, long runtime, double[][] trace) {
        ContentValues values = new ContentValues();
        values.put("userId", USER_ID);
        values.put("sportType", 4);
        values.put("distance", distance);
        values.put("runtime", runtime);
        values.put("startTime", startTime);
        values.put("endTime", startTime + runtime);
        // Converts m per s to km/h, for example 12000 m in 3600000 ms gives 12000 * 3.6 / 3600 =
        // 12; a runtime of 0 stores 0 instead of dividing by zero.
        values.put("avgSpeed", runtime > 0 ? (int) (distance * 3.6f / (runtime / 1000f)) : 0);
        values.put("elevationGain", 120);
        // Distance 0 gets workoutType 3 and any other distance 2.
        values.put("workoutType", distance == 0 ? 3 : 2);
        values.put("isComplete", 1);
        values.put("tracesLoaded", 1);
        // Without a trace, the session has no GPS flag and a trace count of 0.
        values.put("isGpsAvailable", trace != null ? 1 : 0);
        values.put("gpsTraceCount", trace != null ? trace.length : 0);
        int id = Integer.parseInt(context.getContentResolver().insert(DradatroContentProvider.sessionsUri, values).toString());
        if (trace != null) {
            for (int i = 0; i < trace.length; i++) {
                ContentValues point = new ContentValues();
                point.put("internalSessionId", id);
                point.put("latitude", (float) trace[i][0]);
                point.put("longitude", (float) trace[i][1]);
                // Points are one minute apart in runtime and in both timestamps.
                point.put("runtime", i * 60000L);
                // Spreads distance linearly: 3 points over 12000 m give 0, 6000, 12000; Math.max
                // keeps a one-point trace from dividing by zero.
                point.put("distance", i * distance / Math.max(trace.length - 1, 1));
                point.put("systemTimeStamp", startTime + i * 60000L);
                point.put("locationTimeStamp", startTime + i * 60000L);
                context.getContentResolver().insert(DradatroContentProvider.sessionGpsUri, point);
            }
        }
        return id;
    }

    TabletHistoryFragment open() {
        // a tablet is used by touch
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        bindTrackingService();
        // Binds the tracking service first, then opens drawer item 102, the history section; the
        // navigator is kept for child().
        activity = openDrawerItem(102);
        // Lets the history and its pane fragments load.
        idleFor(400);
        return (TabletHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_current_drawer");
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T child(String tag) {
        TabletHistoryFragment history =
            (TabletHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_current_drawer");
        // The panes are children of the history fragment, not of the activity's manager.
        return (T) history.getChildFragmentManager().findFragmentByTag(tag);
    }
}
