/*
 * Carries one playlist id, fixed at construction, in an event created with event type 1.
 */
package com.dradatro.android.events.system;

import com.dradatro.android.common.util.events.BaseEvent;

public class StartPlaylistEvent extends BaseEvent {
    private final long playlistId;

    public StartPlaylistEvent(long playlistId) {
        super(1);
        this.playlistId = playlistId;
    }

    public long getPlaylistId() {
        return playlistId;
    }
}
