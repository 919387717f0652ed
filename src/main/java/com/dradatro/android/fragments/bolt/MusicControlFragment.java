/*
 * Wires the four buttons of the music layout: three send a media key and the fourth opens
 * PowerSongHelper's playlist picker. sendMediaKey is the only place where keys leave the fragment,
 * and subclasses override it to send keys another way. The text views are kept in protected fields
 * so subclasses can update the track, the artist and the play/pause label.
 */
package com.dradatro.android.fragments.bolt;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.PowerSongHelper;

/**
 * The music page of the session pager: previous, play/pause and next for the music app that
 * plays, and the choice of a playlist. The media keys go to the system's audio manager.
 */
public class MusicControlFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and null until then; subclasses check them for null before use.
     */
    protected TextView trackText;
    protected TextView artistText;
    protected TextView playPauseButton;

    public static MusicControlFragment newInstance() {
        return new MusicControlFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_control, container, false);
        trackText = (TextView) view.findViewById(R.id.fragment_music_control_track);
        artistText = (TextView) view.findViewById(R.id.fragment_music_control_artist);
        playPauseButton = (TextView) view.findViewById(R.id.fragment_music_control_play_pause);
        view.findViewById(R.id.fragment_music_control_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            }
        });
        view.findViewById(R.id.fragment_music_control_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        });
        view.findViewById(R.id.fragment_music_control_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the activity and the id of this layout's root view.
                PowerSongHelper.showPlaylistPicker(getActivity(), R.id.fragment_music_control_root);
            }
        });
        return view;
    }

    /**
     * Sends a key press (down and up) to the music app that plays.
     */
    protected void sendMediaKey(int keyCode) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // A key press is a down event followed by an up event. Both are sent, in that order, so
        // the receiving app sees a complete press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
