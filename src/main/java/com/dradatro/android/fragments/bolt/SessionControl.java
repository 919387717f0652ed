package com.dradatro.android.fragments.bolt;

import android.content.Context;

/**
 * What the session dashboard asks of the screen that hosts it: the map beside it, the
 * dashboard configuration mode and the screen lock.
 */
public interface SessionControl {

    void showMapFragment(Context context);

    void setMapTranslationX(float offset);

    void expandMap(int leftPadding, int topPadding, int rightPadding, int bottomPadding);

    void collapseMap(boolean addNoControlsButtons, int leftPadding, int topPadding, int rightPadding, int bottomPadding);

    void showMapActions();

    void hideMapActions();

    BoltMapFragment getMapFragment();

    /**
     * Brings the controls in line with the session and screen state.
     */
    void updateState();

    void setDashboardConfigurationModeActive(boolean active);

    void lock();

    void unlock();
}
