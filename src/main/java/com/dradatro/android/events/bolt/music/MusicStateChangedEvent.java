/*
 * Carries a playback state code and, when the app gives them, the time of the state change, the
 * playback position in milliseconds and the playback speed.
 */
package com.dradatro.android.events.bolt.music;

/**
 * Playback state of the playing music app (RemoteControlClient PLAYSTATE_*), with position
 * details when the app gives them.
 */
public class MusicStateChangedEvent {
    private final int state;
    private final long stateChangeTimeMs;
    private final long currentPosMs;
    private final float speed;

    /**
     * For apps that report only a state, this chains to the full constructor with time 0, position
     * 0 and speed 0f.
     */
    public MusicStateChangedEvent(int state) {
        this(state, 0, 0, 0f);
    }

    public MusicStateChangedEvent(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        this.state = state;
        this.stateChangeTimeMs = stateChangeTimeMs;
        this.currentPosMs = currentPosMs;
        this.speed = speed;
    }

    public int getState() {
        return state;
    }

    public long getStateChangeTimeMs() {
        return stateChangeTimeMs;
    }

    public long getCurrentPosMs() {
        return currentPosMs;
    }

    public float getSpeed() {
        return speed;
    }
}
