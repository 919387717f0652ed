package com.dradatro.android.events.voiceFeedback;

import com.dradatro.android.common.util.events.BaseEvent;

import java.io.File;

/**
 * Asks to play the power song, a file given by its path.
 */
public class PowerSongEvent extends BaseEvent {
    private final String trackFile;

    public PowerSongEvent(String trackFile) {
        super(4);
        this.trackFile = trackFile;
    }

    public String getTrackFile() {
        return trackFile;
    }

    public boolean fileExists() {
        return trackFile != null && new File(trackFile).exists();
    }
}
