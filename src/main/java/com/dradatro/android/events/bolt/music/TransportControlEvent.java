package com.dradatro.android.events.bolt.music;

/**
 * The transport controls (RemoteControlClient FLAG_KEY_MEDIA_* flags) the playing app offers.
 */
public class TransportControlEvent {
    private final int transportControlFlags;

    public TransportControlEvent(int transportControlFlags) {
        this.transportControlFlags = transportControlFlags;
    }

    public int getTransportControlFlags() {
        return transportControlFlags;
    }
}
