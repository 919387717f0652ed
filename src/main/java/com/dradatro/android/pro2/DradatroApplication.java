package com.dradatro.android.pro2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dradatro.android.DradatroAppHandler;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.AppInitializer;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.DradatroBaseApplication;

/**
 * The app's Application: a DradatroConfiguration is the project configuration, DradatroAppHandler
 * the once-only initializer. It also keeps the "app in foreground" setting while any of the app's
 * activities is started.
 */
public class DradatroApplication extends DradatroBaseApplication {

    private int startedActivities = 0;

    @Override
    public void initialize() {
        ApplicationStatus.getInstance().init(this, new DradatroConfiguration(), "GOOGLE");
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    @Override
    public AppInitializer createInitializer() {
        return new DradatroAppHandler();
    }

    private final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                setAppInForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                setAppInBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
