/*
 * Holds one shared voice feedback playback state that starts at STOP and is read through
 * getPlaybackState. getInstance creates it lazily under the class lock, and the private
 * constructor forces every caller through it.
 */
package com.dradatro.android.common.viewmodel;

import gueei.binding.Observable;

/**
 * What the voice feedback player is doing; observers are told when it changes.
 */
public final class VoiceFeedbackObservable extends Observable<VoiceFeedbackObservable.PlaybackState> {

    public enum PlaybackState {
        PLAY, STOP, POWERSONG
    }

    private static VoiceFeedbackObservable instance;

    private VoiceFeedbackObservable() {
        super(PlaybackState.class, PlaybackState.STOP);
    }

    public static synchronized VoiceFeedbackObservable getInstance() {
        if (instance == null) {
            instance = new VoiceFeedbackObservable();
        }
        return instance;
    }

    public PlaybackState getPlaybackState() {
        return get();
    }
}
