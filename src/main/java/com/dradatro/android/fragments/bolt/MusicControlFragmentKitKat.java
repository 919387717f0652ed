/*
 * Sends keys as MediaKeyEvent on the event bus instead of through the audio manager. The track and
 * play state come back as events, which are received only between onResume and onPause.
 */
package com.dradatro.android.fragments.bolt;

import android.media.RemoteControlClient;

import com.dradatro.android.events.bolt.music.MediaKeyEvent;
import com.dradatro.android.events.bolt.music.MusicMetadataChangedEvent;
import com.dradatro.android.events.bolt.music.MusicStateChangedEvent;
import com.dradatro.android.events.bolt.music.PostCurrentMusicStateEvent;
import com.dradatro.android.mountainbike.lite.R;

import de.greenrobot.event.EventBus;

/**
 * The music page from KitKat on: it shows the playing track and state that the music listener
 * service posts, and sends the keys through that service.
 */
public class MusicControlFragmentKitKat extends MusicControlFragment {

    public static MusicControlFragmentKitKat newInstance() {
        return new MusicControlFragmentKitKat();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
        // Asks for the current music state right away, so the page does not stay blank until the
        // next change.
        EventBus.getDefault().post(new PostCurrentMusicStateEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void sendMediaKey(int keyCode) {
        EventBus.getDefault().post(new MediaKeyEvent(keyCode));
    }

    /**
     * The views may still be null if an event comes before onCreateView. A missing track shows the
     * generic music text, and a missing artist shows an empty line.
     */
    public void onEventMainThread(MusicMetadataChangedEvent event) {
        if (trackText != null) {
            trackText.setText(event.getTrack() != null ? event.getTrack() : getString(R.string.music));
            artistText.setText(event.getArtist() != null ? event.getArtist() : "");
        }
    }

    public void onEventMainThread(MusicStateChangedEvent event) {
        if (playPauseButton != null) {
            // Any state other than playing shows the play label.
            playPauseButton.setText(event.getState() == RemoteControlClient.PLAYSTATE_PLAYING ? R.string.pause : R.string.play);
        }
    }
}
