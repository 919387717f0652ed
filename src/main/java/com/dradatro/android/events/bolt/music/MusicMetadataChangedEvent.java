/*
 * Holds the package name of the playing music app and the track, artist, album and artwork it
 * reports. All five are fixed at construction and returned unchanged by the getters.
 */
package com.dradatro.android.events.bolt.music;

import android.graphics.Bitmap;

/**
 * The track the music app plays; all null when no app is left.
 */
public class MusicMetadataChangedEvent {
    private final String packageName;
    private final String track;
    private final String artist;
    private final String album;
    /**
     * The Bitmap reference is stored as given and handed out by getArtwork, so every receiver gets
     * the same bitmap object.
     */
    private final Bitmap artwork;

    public MusicMetadataChangedEvent(String packageName, String track, String artist, String album, Bitmap artwork) {
        this.packageName = packageName;
        this.track = track;
        this.artist = artist;
        this.album = album;
        this.artwork = artwork;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTrack() {
        return track;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Bitmap getArtwork() {
        return artwork;
    }
}
