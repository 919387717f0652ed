/*
 * Fills each last-activity widget with the summary returned by getLastSession and makes its icon
 * open that session. onUpdate first lets the base class register its observer, then reads the
 * summary once. For every widget id, it builds the views through buildRemoteViews and attaches a
 * pending intent. A zero field, or an activity type of -1, is shown as a dash. onReceive refreshes
 * on its own update action as well as on the base class's database broadcast.
 */
package com.dradatro.android.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dradatro.android.activities.bolt.SessionDetailActivity;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.converter.DATEFORMAT;
import com.dradatro.android.contentProvider.SessionDatabase;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.converter.DISTANCEFORMAT;
import com.dradatro.android.viewmodel.converter.TIMEFORMAT;

public class DradatroAppWidgetProviderLastActivity extends DradatroAbstractAppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // These defaults stay when there is no summary, so every field shows a dash and a click
        // falls back to the launch intent.
        long distance = 0;
        long duration = 0;
        long startTime = 0;
        int cheers = 0;
        int calories = 0;
        int activityType = -1;
        long sessionId = -1;
        LogFacade.debug("Dradatro", "onUpdate the RT-AppWidget");

        SessionDatabase db = SessionDatabase.getInstance(context);
        WidgetSessionSummary sessionsummary = db.getLastSession();

        if (sessionsummary != null) {

            // fetch data
            distance = sessionsummary.getDistance();
            duration = sessionsummary.getDuration();
            startTime = sessionsummary.getStartTime();
            sessionId = sessionsummary.getSessionId();
            calories = sessionsummary.getCalories();
            cheers = sessionsummary.getCheers();
            activityType = sessionsummary.getActivityType();

        }

        // send data to the widget
        LogFacade.debug("dradatro", "sessionid to load: " + sessionId);

        for (int widgetId : appWidgetIds) {
            try {

                LogFacade.debug("dradatro", "Updating widget " + widgetId);
                // create the remote view
                RemoteViews views = buildRemoteViews(context, distance, duration, startTime, calories, cheers, activityType);
                // add the Intent that starts the Activity
                Intent intent;

                // Example: a summary with session id 42 opens SessionDetailActivity with extra
                // sessionId 42; with no summary the id stays -1 and getLaunchIntent decides the
                // target.
                if (sessionId > -1) {
                    intent = new Intent(context, SessionDetailActivity.class);
                    LogFacade.debug("dradatro", "sessionid put to intent: " + sessionId);
                    // Stored as an int extra, so the receiving side has to read it with an int
                    // getter under the key sessionId.
                    intent.putExtra("sessionId", (int) sessionId);
                } else {
                    intent = getLaunchIntent(context);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one pending
                // intent whose extras are replaced by the latest ones, so every widget opens the
                // same session.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.widget_img_launcher, pendingIntent);

                // apply the view to the widget
                appWidgetManager.updateAppWidget(widgetId, views);

            } catch (Exception exc) {
                // A failure for one widget is logged and the loop goes on with the next id.
                LogFacade.error("dradatro", "error updating widget", exc);
            }
        }
    }

    private static RemoteViews buildRemoteViews(Context context, long distance, long duration, long startTime, int calories, int cheers, int activitytype) {
        // The same metric flag picks the unit text and is passed to DISTANCEFORMAT, so the number
        // and the unit agree.
        boolean bInMetric = ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric();
        String unit = bInMetric ? context.getString(com.dradatro.android.remoteControl.R.string.km_short)
                : context.getString(com.dradatro.android.remoteControl.R.string.miles_short);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_last_activity);

        views.setTextViewText(R.id.widget_txt_distance, distance != 0 ? DISTANCEFORMAT.formatValue(distance, bInMetric, 2) + " " + unit : "-");
        views.setTextViewText(R.id.widget_txt_duration, duration != 0 ? TIMEFORMAT.formatValue(duration, "hh:mm:ssV") : "-");
        views.setTextViewText(R.id.widget_txt_calories, calories != 0 ? Integer.toString(calories) : "-");
        views.setTextViewText(R.id.widget_txt_cheers, cheers != 0 ? Integer.toString(cheers) : "-");
        // Only -1 counts as missing here, while WidgetSessionSummary defaults the type to 0, so a
        // summary without a set type still gets a name lookup.
        views.setTextViewText(R.id.widget_txt_activity, activitytype != -1 ? SportTypes.getTypeNameText(context, activitytype) : "-");

        String startTimeStr = "-";
        // A formatting exception leaves the start time as a dash instead of aborting the whole
        // widget update.
        if (startTime != 0) {
            try {
                startTimeStr = DATEFORMAT.formatValue(startTime, "historyDetail").toString();
            } catch (Exception e) {
                // ignore
            }
        }
        views.setTextViewText(R.id.widget_txt_start_time, startTimeStr);

        return views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Handles its own refresh action by updating every widget of this class; the database
        // action is already handled inside super.onReceive.
        if (intent.getAction().equals("UPDATE_DRADATRO_WIDGET")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, DradatroAppWidgetProviderLastActivity.class));
            onUpdate(context, manager, widgetIds);
        }
    }
}
