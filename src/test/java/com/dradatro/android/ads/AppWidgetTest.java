/*
 * Places home-screen widgets with Robolectric's app widget manager shadow and checks the text in
 * their rendered views. Each test creates a widget for one provider class and reads its views
 * through the shadow. Some tests then send the provider the broadcasts that step the interval or
 * refresh the data, and read the views again. Sessions are stored in SessionDatabase so the last
 * activity widget has data to show.
 */
package com.dradatro.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.appWidget.DradatroAppWidgetProviderLastActivity;
import com.dradatro.android.appWidget.DradatroAppWidgetProviderStatistics;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widgets as the launcher hosts them: placed, updated and, for the statistics
 * widget, stepped through its intervals with the arrows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    /**
     * Reads a TextView's current text as a string; the view with that id must be a TextView or the
     * cast fails.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsWidgetArrowsStepThroughIntervals() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The returned id is the key for every later getViewFor call on this widget.
        int id = widgets.createWidget(DradatroAppWidgetProviderStatistics.class, R.layout.widget_statistics);

        // A newly placed statistics widget starts on the month interval.
        assertEquals(context.getString(R.string.sync_month), text(widgets.getViewFor(id), R.id.widget_txt_interval_desc));
        // no sessions yet
        assertEquals("-", text(widgets.getViewFor(id), R.id.widget_txt_sessions));

        // Each broadcast goes to a new provider instance, so the interval reached must be kept
        // outside the provider object for the next assertion to hold.
        new DradatroAppWidgetProviderStatistics().onReceive(context, new Intent("ACTION_UPDATE_DIRECTION_RIGHT"));
        // Right moves from month to year, then from year to all.
        assertEquals(context.getString(R.string.sync_year), text(widgets.getViewFor(id), R.id.widget_txt_interval_desc));
        new DradatroAppWidgetProviderStatistics().onReceive(context, new Intent("ACTION_UPDATE_DIRECTION_RIGHT"));
        assertEquals(context.getString(R.string.sync_all), text(widgets.getViewFor(id), R.id.widget_txt_interval_desc));
        // wraps around to the first interval
        new DradatroAppWidgetProviderStatistics().onReceive(context, new Intent("ACTION_UPDATE_DIRECTION_RIGHT"));
        // The full cycle, stepped to the right, is week, month, year, all.
        assertEquals(context.getString(R.string.sync_week), text(widgets.getViewFor(id), R.id.widget_txt_interval_desc));
        // Left from week goes back to all, and two more lefts pass through year to reach month.
        new DradatroAppWidgetProviderStatistics().onReceive(context, new Intent("ACTION_UPDATE_DIRECTION_LEFT"));
        assertEquals(context.getString(R.string.sync_all), text(widgets.getViewFor(id), R.id.widget_txt_interval_desc));
        new DradatroAppWidgetProviderStatistics().onReceive(context, new Intent("ACTION_UPDATE_DIRECTION_LEFT"));
        new DradatroAppWidgetProviderStatistics().onReceive(context, new Intent("ACTION_UPDATE_DIRECTION_LEFT"));
        assertEquals(context.getString(R.string.sync_month), text(widgets.getViewFor(id), R.id.widget_txt_interval_desc));
    }

    @Test
    public void lastActivityWidgetShowsTheLastSession() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(DradatroAppWidgetProviderLastActivity.class, R.layout.widget_last_activity);

        View widget = widgets.getViewFor(id);
        // Before any session is stored, distance, duration and start time each show a dash.
        assertEquals("-", text(widget, R.id.widget_txt_distance));
        assertEquals("-", text(widget, R.id.widget_txt_duration));
        assertEquals("-", text(widget, R.id.widget_txt_start_time));

        SessionSummary ride = new SessionSummary();
        // Started one hour ago and lasting 1800000 ms, which is 30 minutes and so should appear as
        // 00:30:00.
        ride.setStartTime(System.currentTimeMillis() - 3600000L);
        ride.setDuration(1800000L);
        ride.setDistance(12000f);
        SessionDatabase.getInstance(context).insertSession(ride);
        // The views change only after this update broadcast makes the provider read the stored
        // session.
        new DradatroAppWidgetProviderLastActivity().onReceive(context, new Intent("UPDATE_DRADATRO_WIDGET"));
        // Read again after the update rather than reusing the view object fetched before it.
        widget = widgets.getViewFor(id);
        // A distance of 12000 is expected to be shown starting with 12; the rest of the format is
        // not checked.
        assertTrue(text(widget, R.id.widget_txt_distance).startsWith("12"));
        assertEquals("00:30:00", text(widget, R.id.widget_txt_duration));
        // The test only checks that a start time replaced the dash, since the text depends on when
        // the test runs.
        assertNotEquals("-", text(widget, R.id.widget_txt_start_time));
    }

    @Test
    public void lastActivityWidgetWithoutASessionShowsNoSport() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(DradatroAppWidgetProviderLastActivity.class, R.layout.widget_last_activity);
        // With no session stored at all, the activity field also shows a dash.
        assertEquals("-", text(widgets.getViewFor(id), R.id.widget_txt_activity));
    }
}
