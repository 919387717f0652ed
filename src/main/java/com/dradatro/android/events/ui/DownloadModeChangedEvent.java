package com.dradatro.android.events.ui;

/**
 * Posted when a map enters or leaves the mode for choosing an area of map tiles to download.
 */
public class DownloadModeChangedEvent {
    public final boolean downloadModeActive;

    public DownloadModeChangedEvent(boolean downloadModeActive) {
        this.downloadModeActive = downloadModeActive;
    }
}
