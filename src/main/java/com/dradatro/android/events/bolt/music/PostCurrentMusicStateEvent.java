package com.dradatro.android.events.bolt.music;

/**
 * Asks the music listener to post its current music events again.
 */
public class PostCurrentMusicStateEvent {
}
