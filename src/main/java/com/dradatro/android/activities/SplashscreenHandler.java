package com.dradatro.android.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dradatro.android.viewmodel.DradatroViewModel;

import java.lang.ref.WeakReference;

/**
 * Ends the splash once its delay is over: a logged-in user goes to the navigator, anybody else to
 * the login screen. The splash is held weakly, so a splash that is already gone is left alone.
 */
final class SplashscreenHandler extends Handler {
    private final WeakReference<SplashscreenActivity> activity;

    SplashscreenHandler(SplashscreenActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SplashscreenActivity splash = activity.get();
        if (splash == null || splash.isFinishing()) {
            return;
        }
        if (DradatroViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            splash.navigateToNavigator();
        } else {
            splash.startActivity(new Intent(splash, DradatroLoginActivity.class));
        }
        splash.finish();
    }
}
