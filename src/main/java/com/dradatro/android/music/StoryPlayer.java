/*
 * Runs the music player as one shared instance that can play a single song on request and adds an
 * isStoryRun extra to each completion and progress broadcast.
 */
package com.dradatro.android.music;

import android.content.Context;
import android.content.Intent;

import com.dradatro.android.music.player.MusicPlayer;
import com.dradatro.android.music.player.Song;

import java.util.ArrayList;
import java.util.List;

public final class StoryPlayer extends MusicPlayer {

	private boolean  storyRun;
	private static StoryPlayer instance;
	
	private StoryPlayer(Context context) { super(context, false); }

	/**
	 * Creates the player on the first call only; later calls ignore their context and return the
	 * same instance.
	 */
	public static StoryPlayer getInstance(Context context){
		if(instance == null){
			instance = new StoryPlayer(context);
		}
		return instance;
	}

	@Override
	public final void setPlaylist(List<? extends Song> songs, int startIndex){
		storyRun = false;
		super.setPlaylist(songs, startIndex);
	}
	
	/**
	 * Sets storyRun after setPlaylist because setPlaylist resets it to false on each call; this
	 * public method does not override the private one of the same name in MusicPlayer.
	 */
	public final void notifySongChanged(Song currentSong) {
		List<Song> story = new ArrayList<Song>();
		story.add(currentSong);
		setPlaylist(story, 0);
		storyRun = true;
	}
	
	@Override
	protected final void decorateCompletionIntent(Intent intent) {
		intent.putExtra("isStoryRun", storyRun);
		super.decorateCompletionIntent(intent);
	}
	
	@Override
	protected final void decorateProgressIntent(Intent intent) {
		intent.putExtra("isStoryRun", storyRun);
		super.decorateProgressIntent(intent);
	}

}
