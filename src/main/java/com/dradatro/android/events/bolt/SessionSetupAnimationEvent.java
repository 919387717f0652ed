package com.dradatro.android.events.bolt;

/**
 * How far the session setup page is pulled in, from 0 to 1.
 */
public class SessionSetupAnimationEvent {
    private final float progress;

    public SessionSetupAnimationEvent(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
