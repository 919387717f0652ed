/*
 * Base widget provider that refreshes the widgets of its concrete subclass when the sessions
 * content changes or a database-changed broadcast arrives. onUpdate, onEnabled and onReceive each
 * call registerSessionObserver. The resulting observer and the broadcast both call updateWidgets,
 * which finds the widget ids of the concrete class and calls onUpdate with the stored context. The
 * observer map is static and keyed by class, so its state is shared across provider instances.
 * getLaunchIntent picks the first screen by login state.
 */
package com.dradatro.android.appWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.StartActivity;
import com.dradatro.android.contentProvider.DradatroContentProvider;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.DradatroViewModel;

public abstract class DradatroAbstractAppWidgetProvider extends AppWidgetProvider {

    private Context context;
    private ContentObserver contentObserver;
    /**
     * Keyed by the concrete provider class, so a fresh instance of a class that already has an
     * observer registers no second one; nothing in this class removes entries.
     */
    private static final Map<Class<?>, ContentObserver> sessionObservers = new HashMap<>();

    /**
     * Stores only the first context it is given, because updateWidgets uses the stored one. The
     * observer is registered at most once for each provider subclass.
     */
    private void registerSessionObserver(Context context) {
        if (this.context == null) {
            this.context = context;
        }

        if (contentObserver == null && !sessionObservers.containsKey(getClass())) {
            // new Handler() binds to the looper of the calling thread, so onChange is delivered on
            // that thread.
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public final void onChange(boolean selfChange) {
                    Log.d("", "Session has been added -> update widget");

                    // Uses the context field of the instance that created this observer, since the
                    // anonymous class holds that instance.
                    updateWidgets();
                }
            };
            sessionObservers.put(getClass(), contentObserver);
            // notifyForDescendants is true, so a change to any URI below the sessions URI also
            // fires onChange.
            context.getContentResolver().registerContentObserver(DradatroContentProvider.sessionsUri, true, contentObserver);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        registerSessionObserver(context);
    }

    /**
     * Re-runs the subclass's onUpdate for all widgets of the concrete class; it must run after one
     * of the callbacks has stored a context.
     */
    protected final void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        onUpdate(context, manager, widgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        registerSessionObserver(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Registration comes before the action check, so any received broadcast can set up the
        // observer and store the context.
        registerSessionObserver(context);

        // Only this action triggers a refresh here; subclasses test their own actions after
        // calling super.
        if (intent.getAction().equals("com.dradatro.android.DATABASE_CHANGED")) {
            Log.d("dradatro", "update called " + getClass().getName());
            updateWidgets();
        }

    }

    /**
     * Logged-out users get StartActivity, and as a side effect the remote-control state is set to
     * the splash screen; logged-in users get NavigatorActivity.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent;
        if (!DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            intent = new Intent(context, StartActivity.class);
            DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.SPLASH_SCREEN);
        } else {
            intent = new Intent(context, NavigatorActivity.class);
        }
        return intent;
    }
}
