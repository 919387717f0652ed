/*
 * Base for session callbacks with empty default bodies, so a subclass overrides only the events it
 * reacts to and ignores the rest.
 */
package com.dradatro.android.goals;

import com.dradatro.android.events.sensor.SessionTimeEvent;
import com.dradatro.android.events.system.SessionCompletedEvent;
import com.dradatro.android.events.system.SessionStartedEvent;

public abstract class SessionListener {
    public void onSessionStarted(SessionStartedEvent event) {}
    public void onSessionCompleted(SessionCompletedEvent event) {}
    public void onPauseStateChanged(boolean paused) {}
    public void onAutoPauseStateChanged(boolean autoPaused) {}

    public void onSessionTimeChanged(SessionTimeEvent event) {}
    public void onSessionDistanceChanged(SessionTimeEvent event) {}
}
