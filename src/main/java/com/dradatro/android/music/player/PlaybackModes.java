/*
 * Repeat modes that decide what playback does after a song finishes.
 */
package com.dradatro.android.music.player;

public final class PlaybackModes {

	public enum RepeatMode {
		off, all, song;
	}
}
