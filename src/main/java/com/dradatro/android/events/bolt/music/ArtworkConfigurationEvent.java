package com.dradatro.android.events.bolt.music;

/**
 * Size in pixels in which the music player should deliver album art.
 */
public class ArtworkConfigurationEvent {
    private final int width;
    private final int height;

    public ArtworkConfigurationEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
