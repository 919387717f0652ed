/*
 * Shows totals for sessions that started within a chosen interval: week, month, year or all time.
 * Left and right buttons step through those intervals. onUpdate computes the interval start as
 * local midnight on its first day, then asks the session database for a summary of sessions
 * starting at or after it. It fills each widget and wires the arrows to broadcasts back to this
 * class. onReceive turns those broadcasts into a new interval through shiftInterval, then
 * refreshes all widgets. The interval is one static field, so all statistics widgets show the same
 * interval.
 */
package com.dradatro.android.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

import java.util.Calendar;

/**
 * AppWidget for overview on datamodel
 *
 */
public class DradatroAppWidgetProviderStatistics extends DradatroAbstractAppWidgetProvider {

    private enum Interval {
        Weekly, Monthly, Yearly, Overall
    }

    /**
     * Static and not saved anywhere in this class, so it is shared by every statistics widget and
     * starts as Monthly again whenever the class is loaded anew.
     */
    public static Interval currentInterval = Interval.Monthly;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Does not call super.onUpdate, so observer registration here depends on the base class's
        // onReceive and onEnabled.
        for (int widgetId : appWidgetIds) {
            // create the remote view
            Log.d("dradatro", "Updating widget " + widgetId);
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_statistics);

            Intent directionLeftIntent = new Intent(context, DradatroAppWidgetProviderStatistics.class);
            directionLeftIntent.setAction("ACTION_UPDATE_DIRECTION_LEFT");
            // Both arrows use request code 0 but differ in action, so PendingIntent keeps them as
            // two distinct intents.
            PendingIntent directionLeftPendingIntent = PendingIntent.getBroadcast(context, 0, directionLeftIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_btn_left, directionLeftPendingIntent);

            Intent directionRightIntent = new Intent(context, DradatroAppWidgetProviderStatistics.class);
            directionRightIntent.setAction("ACTION_UPDATE_DIRECTION_RIGHT");
            PendingIntent directionRightPendingIntent = PendingIntent.getBroadcast(context, 0, directionRightIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_btn_right, directionRightPendingIntent);

            // set interval description
            switch (currentInterval) {
                case Monthly:
                    views.setTextViewText(R.id.widget_txt_interval_desc, context.getString(R.string.sync_month));
                    break;
                case Weekly:
                    views.setTextViewText(R.id.widget_txt_interval_desc, context.getString(R.string.sync_week));
                    break;
                case Yearly:
                    views.setTextViewText(R.id.widget_txt_interval_desc, context.getString(R.string.sync_year));
                    break;
                case Overall:
                    views.setTextViewText(R.id.widget_txt_interval_desc, context.getString(R.string.sync_all));
                    break;
            }

            long distance = 0;
            long duration = 0;
            int cheers = 0;
            int calories = 0;
            int sessions = 0;
            // Starts as the kilometre abbreviation and switches to miles below only when a summary
            // exists and the user is not metric; it is shown only when the distance is nonzero.
            String metrickm = context.getString(com.dradatro.android.remoteControl.R.string.km_short);
            boolean bInMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();

            long intervalStartTime = 0;
            // Truncates the current local time to midnight today; each case below then moves back
            // to the interval's first day.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            switch (currentInterval) {

                case Monthly:
                    // Example: any moment in a month becomes the 1st of that month at 00:00:00.000
                    // local time.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    intervalStartTime = cal.getTimeInMillis();
                    break;
                case Weekly:
                    // Making Monday the first day of the week decides which Monday the DAY_OF_WEEK
                    // assignment below selects, namely the one that opens the current Monday-based
                    // week.
                    cal.setFirstDayOfWeek(Calendar.MONDAY);
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                    Log.e("Widget", cal.toString());

                    intervalStartTime = cal.getTimeInMillis();
                    break;
                case Yearly:
                    // Day 1 of the year, so the range starts on 1 January at local midnight.
                    cal.set(Calendar.DAY_OF_YEAR, 1);
                    intervalStartTime = cal.getTimeInMillis();
                    break;
                case Overall:
                    // With zero the selection becomes "startTime >= 0", which takes in every
                    // session with a non-negative start time.
                    intervalStartTime = 0;
                    break;
            }

            // A raw condition on the startTime column with the millisecond value appended; the
            // database summary only covers rows matching it.
            String selection = "startTime >= " + intervalStartTime;
            final WidgetSessionSummary sessionsummary = SessionDatabase.getInstance(context).getSessionSummary(selection);
            if (sessionsummary != null) {
                // fetch data
                distance = sessionsummary.getDistance();
                duration = sessionsummary.getDuration();
                calories = sessionsummary.getCalories();
                cheers = sessionsummary.getCheers();
                // Only the unit text changes here; the same bInMetric flag is passed to
                // DISTANCEFORMAT below.
                if (bInMetric)
                    metrickm = context.getString(com.dradatro.android.remoteControl.R.string.km_short);
                else
                    metrickm = context.getString(com.dradatro.android.remoteControl.R.string.miles_short);
                sessions = sessionsummary.getSessionCount();
            }

            // send data to the widget
            views.setTextViewText(R.id.widget_txt_distance, distance != 0 ? DISTANCEFORMAT.formatValue(distance, bInMetric, 2) + " " + metrickm
                    : "-");
            views.setTextViewText(R.id.widget_txt_duration, duration != 0 ? TIMEFORMAT.formatValue(duration, "hh:mm:ssV") : "-");
            views.setTextViewText(R.id.widget_txt_calories, calories != 0 ? Integer.toString(calories) : "-");
            views.setTextViewText(R.id.widget_txt_cheers, cheers != 0 ? Integer.toString(cheers) : "-");
            views.setTextViewText(R.id.widget_txt_sessions, sessions != 0 ? Integer.toString(sessions) : "-");

            // add the Intent that starts the Activity
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getLaunchIntent(context), 0);
            views.setOnClickPendingIntent(R.id.widget_img_icon, pendingIntent);

            // apply the view to the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Maps the current interval and an action code to the next interval: 1 for the left arrow, 2
     * for the right, and any other code keeps the interval. Going right cycles Weekly, Monthly,
     * Yearly, Overall and back to Weekly, and going left walks the same ring backwards. Example:
     * from Weekly, left gives Overall.
     */
    private static Interval shiftInterval(int widgetAction) {
        Interval newInterval = currentInterval;
        switch (currentInterval) {
            case Monthly:
                if (widgetAction == 2)
                    newInterval = Interval.Yearly;
                else if (widgetAction == 1)
                    newInterval = Interval.Weekly;
                break;
            case Weekly:
                if (widgetAction == 2)
                    newInterval = Interval.Monthly;
                else if (widgetAction == 1)
                    newInterval = Interval.Overall;
                break;
            case Yearly:
                if (widgetAction == 2)
                    newInterval = Interval.Overall;
                else if (widgetAction == 1)
                    newInterval = Interval.Monthly;
                break;
            case Overall:
                if (widgetAction == 1)
                    newInterval = Interval.Yearly;
                else if (widgetAction == 2)
                    newInterval = Interval.Weekly;

                break;
        }
        return newInterval;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("dradatro", "onReceived detected new status update");

        // Any other action, including the database and standard update broadcasts, leaves the
        // interval unchanged but still reaches updateWidgets below.
        if (!intent.getAction().equals("UPDATE_DRADATRO_WIDGET")) {
            if (intent.getAction().equals("ACTION_UPDATE_DIRECTION_LEFT"))
                currentInterval = shiftInterval(1);
            else if (intent.getAction().equals("ACTION_UPDATE_DIRECTION_RIGHT"))
                currentInterval = shiftInterval(2);
        }
        // Runs after super.onReceive, which has already stored the context that updateWidgets
        // reads.
        updateWidgets();
    }
}
