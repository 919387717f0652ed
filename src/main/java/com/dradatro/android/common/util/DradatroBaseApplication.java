/*
 * Base application class that publishes itself through a static instance. Inside onCreate it runs
 * the subclass's initialize() and then, once, the AppInitializer the subclass creates. It forwards
 * memory-trim and low-memory callbacks to Glide's cache. It passes activity start and stop events
 * to an AppStartCloseTracker only when the project configuration allows app start and close
 * events.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.dradatro.android.common.AppInitializer;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.ViewModel;

public abstract class DradatroBaseApplication extends MultiDexApplication
{
    /**
     * Null before onCreate and again after onTerminate, so getInstance callers must allow for
     * null.
     */
    private static volatile DradatroBaseApplication instance = null;

    public static DradatroBaseApplication getInstance()
    {
        return instance;
    }

    private boolean initialized = false;
    private AppStartCloseTracker startupHelper;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set before initialize() runs, so subclass initialization code can already reach the
        // application through getInstance().
        DradatroBaseApplication.instance = this;

        this.initialized = false;
        this.startupHelper = new AppStartCloseTracker(this);

        this.initialize();
        InitializeOnceTask initializeOnceTask = new InitializeOnceTask();
        // Runs synchronously on the calling thread; the Runnable wrapper does not move the work to
        // another thread.
        initializeOnceTask.run();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    public final void trackAppStart(final Activity activity)
    {
        if (ApplicationStatus.getInstance().getProjectConfiguration().allowAppStartCloseEvents())
        {
            this.startupHelper.onActivityStart(activity);
        }
    }

    public final void trackAppStop(final Activity activity)
    {
        if (ApplicationStatus.getInstance().getProjectConfiguration().allowAppStartCloseEvents())
        {
            this.startupHelper.onActivityStop(activity);
        }
    }

    protected static void setAppInBackground()
    {
        try
        {
            // Failures here are printed and swallowed, unlike setAppInForeground, which lets them
            // propagate.
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.set(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected static void setAppInForeground()
    {
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.set(true);
    }

    public abstract void initialize();
    public abstract AppInitializer createInitializer();

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        DradatroBaseApplication.instance = null;
    }

    private class InitializeOnceTask implements Runnable
    {
        @Override
        public void run()
        {
            initializeOnce();
        }
    }

    private synchronized void initializeOnce()
    {
        // The synchronized check-and-set of the flag means createInitializer is called at most
        // once per reset of the flag, even if several threads enter.
        if (!this.initialized)
        {
            this.initialized = true;
            AppInitializer initializer = this.createInitializer();
            initializer.initialize(this);
        }
    }
}
