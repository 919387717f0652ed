package com.dradatro.android.data;

/**
 * One language of a catalogue story run.
 */
public class JsonStoryRunItem {
    public String language;
    public String videoTrailerUrl;
    public String voiceOverArtist;
}
