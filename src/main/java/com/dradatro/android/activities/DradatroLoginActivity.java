/*
 * Login screen host that reports session and watch state to the shared view model. It disallows
 * remote-control start before the base onCreate runs, reports a session as running by walking the
 * view model chain, and sets the watch screen state to phone attention.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.util.TypedValue;

import com.dradatro.android.common.ui.activities.ActivityHost;
import com.dradatro.android.common.util.AppUtils;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.remoteControl.smartwatch.ScreenState;
import com.dradatro.android.viewmodel.DradatroViewModel;

public class DradatroLoginActivity extends ActivityHost {

    @Override
    protected final boolean isSessionRunning() {
        // False unless the singleton exists, it has a current session view model, and that session
        // is running; hasInstance is checked first so getInstance is never reached without an
        // instance.
        return DradatroViewModel.hasInstance() &&
                DradatroViewModel.getInstance().hasCurrentSessionViewModel() &&
                DradatroViewModel.getInstance().getCurrentSessionViewModel().isSessionRunning();
    }

    @Override
    protected final void notifyWatchAttention() {
        super.notifyWatchAttention();
        DradatroViewModel.getInstance().getRemoteControlViewModel().setAppState(ScreenState.PHONE_ATTENTION);
    }

    @Override
    protected final int getContentPaddingPx() {
        // 30 dp converted to pixels for the current display density, for example 60 px at density
        // 2.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics());
    }

    @Override
    protected final int getBackgroundColor() {
        return AppUtils.isTablet(this) ?
                getResources().getColor(R.color.login_background_color_tablet) :
                getResources().getColor(R.color.login_background_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so start is already disallowed while the base class builds
        // the screen.
        DradatroViewModel.getInstance().getRemoteControlViewModel().setStartAllowed(false);
        super.onCreate(savedInstanceState);
    }
}
