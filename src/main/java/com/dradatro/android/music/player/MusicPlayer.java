/*
 * Plays a list of songs through one MediaPlayer and reports state, song, progress and completion
 * changes as broadcasts on the application context. setPlaylist, resume and skipTrack ask for
 * audio focus when it isn't held, and playSong resets, loads, prepares and starts the song at
 * currentIndex. Completion calls skipTrack, which picks the next index from the repeat mode. A
 * handler reposts message -1 every progressInterval milliseconds to broadcast progress while
 * playing, and pause, stop and playSong remove it. Focus changes either pause and later resume
 * playback, or fade the volume between 1.0 and 0.3 in 20 ms steps. Subclasses can add extras to
 * progress and completion broadcasts.
 */
package com.dradatro.android.music.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradatro.android.music.player.PlaybackModes.RepeatMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private MediaPlayer mediaPlayer;
	private Runnable duckRunnable;
	/**
	 * prepareFailed makes resume and off-mode advancing do nothing after a failed load; retrying
	 * marks one pending delayed retry; restarting lets a newer playSong cancel that retry;
	 * atPlaylistEnd records that off mode ran past the last song, so the next play starts at index
	 * 0.
	 */
	private boolean prepareFailed, retrying, restarting, atPlaylistEnd;
	/**
	 * Set by pausePlayback and cleared by playSong, resume and stop; seekTo seeks at once only
	 * while playing or paused.
	 */
	private volatile boolean paused;
	private int progressInterval = 500;
	private float volume = 1.0f;
	/**
	 * Added to volume on each 20 ms fade tick; duckVolume sets it to plus or minus 0.023333333, so
	 * a full fade between 1.0 and 0.3 takes about 30 ticks, roughly 600 ms.
	 */
	private float duckStep = -20.0f;

	/**
	 * DUCKING and RESET_DUCKING are fades in progress toward 0.3 and 1.0; DUCKED and NORMAL are
	 * the states they settle in.
	 */
	private enum VolumeState {
		DUCKING, RESET_DUCKING, DUCKED, NORMAL;
	};

	private VolumeState volumeState = VolumeState.NORMAL;
	/**
	 * When true, duckVolume pauses or resumes instead of fading.
	 */
	private boolean fadePending = false;
	protected final ArrayList<Song> playlist = new ArrayList<Song>();
	protected int currentIndex = 0;
	/**
	 * Position in milliseconds saved by seekTo while nothing is playing or paused, or -1 for none;
	 * resume applies it before starting and stop clears it.
	 */
	private int seekTarget = -1;

	/**
	 * Set only when a focus loss paused active playback, so that regaining focus resumes it.
	 */
	private volatile boolean resumeAfterFocusLoss = false;
	private volatile boolean hasFocus = false;
	private boolean shuffling = false;
	private RepeatMode repeatMode = RepeatMode.off;
	private boolean pauseOnHeadsetUnplug = true;
	private final Handler handler;
	/**
	 * False after a focus-loss pause and true after a user pause, so focus gain resumes only the
	 * former.
	 */
	private volatile boolean pausedManually = false;
	protected final Context context;
	protected final AudioManager audioManager;
	private BroadcastReceiver headsetReceiver;

	public MusicPlayer(Context context, boolean observePlaylist) {
		// Keeps the application context, so the receiver and broadcasts are tied to the
		// application rather than to the caller.
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// The extra is 0 on unplug and -1 when missing, so only an unplug can pause.
				int state = intent.getIntExtra("state", -1);
				if (pauseOnHeadsetUnplug) {
					if (state == 0) { // pause on unplug, other states are ignored
						pause();
					}
				}
			}
		};
		this.context.registerReceiver(headsetReceiver, intentFilter);
		initPlayer();
		// The handler binds to the constructing thread's looper, so the player must be built on a
		// thread that has one; progress ticks and fade steps run there.
		handler = new PlayerHandler();
	}

	private void initPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Looping replays the current song; without it the playlist stops after the last song.
	 */
	public final void setLooping(boolean looping) {
		this.repeatMode = looping ? RepeatMode.song : RepeatMode.off;
	}

	public final void setPauseOnHeadsetUnplug(boolean pauseOnHeadsetUnplug) {
		this.pauseOnHeadsetUnplug = pauseOnHeadsetUnplug;
	}
	
	/**
	 * Each message broadcasts progress if playing and then reposts itself, so the loop runs until
	 * removeMessages(-1) in playSong, pausePlayback or stop.
	 */
	private final class PlayerHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				broadcastProgress();
			}
			sendEmptyMessageDelayed(-1, progressInterval);
		}
	}

	// this gets called when we gain or lose our focus
	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("MusicPlayer", "onAudioFocusChange: " + focusChange);
		switch (focusChange) {
		// Quieter playback is allowed here, so the volume fades to 0.3 instead of pausing.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			duckVolume(true);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
			hasFocus = false;
			duckVolume(false);
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				resumeAfterFocusLoss = true;
				// Pauses with manually false so that a later focus gain can resume.
				pausePlayback(false);
			} else {
				resumeAfterFocusLoss = false;
			}
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			// Resumes only what a focus loss paused; a user pause in between sets pausedManually
			// and keeps playback paused.
			if (resumeAfterFocusLoss && !pausedManually && mediaPlayer != null && !mediaPlayer.isPlaying()) {
				resume();
			}
			duckVolume(false);
			break;
		default:
			break;
		}
	}

	// asks the system for audio focus on the music stream
	private boolean requestFocus() {
		Log.i("MusicPlayer", "Requesting audio focus");
		int focusAquired = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Only a granted request counts as holding focus; a refused one makes the callers return
		// without playing.
		hasFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusAquired;
		return hasFocus;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Read before skipTrack moves currentIndex, so the broadcast names the song that just
		// finished.
		Song song = currentSong();
		Intent songCompletedIntent = new Intent("com.dradatro.android.music.SONG_COMPLETED");
		songCompletedIntent.putExtra("artist", "");
		songCompletedIntent.putExtra("title", "");
		songCompletedIntent.putExtra("albumArt", "");
		songCompletedIntent.putExtra("path", song == null ? "" : song.getPath());
		decorateCompletionIntent(songCompletedIntent);
		context.sendBroadcast(songCompletedIntent);
		// While a retry is pending the index does not advance; the retry plays the same song
		// again.
		if(!retrying){
			skipTrack(false);
		}
	}

	/**
	 * Starts a fade toward 0.3 or back to 1.0 only when the state is at rest on the other side or
	 * fading the other way; a request in the current direction returns unchanged. Example: from
	 * NORMAL with duck true, the state becomes DUCKING and the volume drops about 0.023 every 20
	 * ms until clamped at 0.3, where the state becomes DUCKED.
	 */
	private synchronized void duckVolume(boolean duck) {
		if (fadePending) {
			if (duck) {
				pausePlayback(true);
			} else {
				resume();
			}
		} else {
			final Handler duckHandler = handler;
			if ((volumeState.equals(VolumeState.DUCKING) || volumeState.equals(VolumeState.DUCKED)) && !duck) {
				// Cancels the fade in progress so two runnables never step the volume at the same
				// time.
				duckHandler.removeCallbacks(duckRunnable);
				duckStep = 0.023333333f;
				volumeState = VolumeState.RESET_DUCKING;
			} else if ((volumeState.equals(VolumeState.RESET_DUCKING) || volumeState.equals(VolumeState.NORMAL)) && duck) {
				duckHandler.removeCallbacks(duckRunnable);
				duckStep = -0.023333333f;
				volumeState = VolumeState.DUCKING;
			} else {
				return;
			}
			duckRunnable = new Runnable() {
				@Override
				public void run() {
					volume += duckStep;
					if (volume < 0.3f) {
						volume = 0.3f;
					} else if (volume > 1.0f) {
						volume = 1.0f;
					}
					if (mediaPlayer != null) {
						mediaPlayer.setVolume(volume, volume);
					}
					// Stops reposting once the fade reaches its end, 0.3 for DUCKING or 1.0 for
					// RESET_DUCKING, and records the settled state.
					if (!(volumeState.equals(VolumeState.DUCKING) && volume > 0.3f) && !(volumeState.equals(VolumeState.RESET_DUCKING) && volume < 1.0f)) {
						if (volumeState.equals(VolumeState.DUCKING)) {
							volumeState = VolumeState.DUCKED;
						} else if (volumeState.equals(VolumeState.RESET_DUCKING)) {
							volumeState = VolumeState.NORMAL;
						}
					} else {
						duckHandler.postDelayed(this, 20);
					}
				}
			};
			try {
				duckHandler.postDelayed(duckRunnable, 20);
			} catch (Exception e) {
				// If posting fails, jumps straight to the fade's end volume instead.
				duckHandler.removeCallbacks(duckRunnable);
				switch (volumeState) {
				case DUCKING:
					mediaPlayer.setVolume(0.3f, 0.3f);
					break;
				default:
					mediaPlayer.setVolume(1.0f, 1.0f);
					break;
				}
			}
		}
	}

	private void restartPlaylist() {
		// A null list keeps the current playlist, so this restarts playback at currentIndex,
		// clamped to at least 0.
		setPlaylist(null, Math.max(currentIndex, 0));
	}

	/**
	 * A null list keeps the current playlist, and an equal list is not copied again. Playback
	 * starts at startIndex, which playSong clamps into range, but only if focus is held or
	 * granted; otherwise the call returns with the list already replaced.
	 */
	public void setPlaylist(List<? extends Song> list, int startIndex) {
		boolean samePlaylist = false;

		if (list != null && !list.isEmpty() && startIndex < list.size() && startIndex >= 0) {
			Song newSong = list.get(startIndex);
			Song oldSong = currentSong();
			if(newSong != null && oldSong != null &&
					(newSong.equals(oldSong) || newSong.getPath().equals(oldSong.getPath()))){
				samePlaylist = true;
			}
		}

		if (list != null && !list.equals(playlist)) {
			playlist.clear();
			playlist.addAll(list);
		} else if (list != null && list.equals(playlist) && samePlaylist && mediaPlayer.isPlaying() || !playlist.isEmpty()) {
			// playlist is kept as it is
		}
		if (!hasFocus) {
			if (!requestFocus()) {
				return;
			}
		}
		currentIndex = startIndex;
		playSong();
	}

	/**
	 * Resets the index to 0, clears any saved seek, broadcasts state 2 and the song at index 0,
	 * stops progress ticks and gives up focus; the playlist itself is kept.
	 */
	public final void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		currentIndex = 0;
		seekTarget = -1;
		Intent intent = new Intent("com.dradatro.android.music.STATE_CHANGED");
		intent.putExtra("state", 2); // stopped
		context.sendBroadcast(intent);
		if (playlist.isEmpty()) {
			notifySongChanged(null);
		} else {
			notifySongChanged(currentSong());
		}
		handler.removeMessages(-1);
		audioManager.abandonAudioFocus(this);
		hasFocus = false;
		atPlaylistEnd = false;
		paused = false;
	}

	/**
	 * Clamps currentIndex into the playlist, or sets it to 0 if off mode ended at the last song,
	 * then loads, prepares and starts that song. Example: in a 3-song list, currentIndex 5 plays
	 * index 2.
	 */
	private void playSong() {
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		int playlistSize = playlist.size();
		if (currentIndex >= playlistSize) {
			currentIndex = playlistSize - 1;
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		if (atPlaylistEnd) {
			currentIndex = 0;
		}
		atPlaylistEnd = false;
		paused = false;
		// Tells a retry that handlePlayError scheduled earlier not to run, since this call
		// replaces it.
		restarting = true;

		handler.removeMessages(-1);

		if (playlist.size() > 0) {
			Song song = playlist.get(currentIndex);
			try {
				if (mediaPlayer == null) {
					initPlayer();
				} else if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// Returns the player to its idle state, the only state in which setDataSource is
				// accepted.
				mediaPlayer.reset();
				// A song with no path to open returns quietly, without a broadcast or a retry.
				if (song.getFileDescriptor() == null) {
					return;
				}
				if (!song.getFileDescriptor().valid()) {
					Log.e("MusicPlayer", "file is invalid! (" + song + ")");
					return;
				}
				try {
					// Reads length bytes from offset; Song's defaults cover the whole file.
					mediaPlayer.setDataSource(song.getFileDescriptor(), song.getOffset(), song.getLength());
				} catch (IllegalArgumentException e) {
					// Data source errors go straight to failure without a retry.
					onPlayFailed(song, e);
					e.printStackTrace();
					return;
				} catch (SecurityException e) {
					onPlayFailed(song, e);
					e.printStackTrace();
					return;
				} catch (IllegalStateException e) {
					onPlayFailed(song, e);
					e.printStackTrace();
					return;
				} catch (IOException e) {
					onPlayFailed(song, e);
					e.printStackTrace();
					return;
				}
				prepareFailed = false;
				// prepare blocks the calling thread until the song is ready to start.
				mediaPlayer.prepare();
				mediaPlayer.start();
				retrying = false;

				notifySongChanged(song);
				Intent intent = new Intent("com.dradatro.android.music.STATE_CHANGED");
				intent.putExtra("state", 1); // playing
				context.sendBroadcast(intent);

				handler.sendEmptyMessageDelayed(-1, progressInterval);
			} catch (IllegalStateException e) {
				// Failures in prepare or start get one delayed retry through handlePlayError.
				handlePlayError(song, e);
				e.printStackTrace();
			} catch (IOException e) {
				handlePlayError(song, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first failure schedules one playSong after 500 ms; a second failure while retrying
	 * reports the failure. The retry is skipped if another playSong call set restarting in the
	 * meantime.
	 */
	private void handlePlayError(final Song song, Exception e) {
		if (retrying) {
			onPlayFailed(song, e);
		} else {
			retrying = true;
			restarting = false;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					if (!restarting) {
						playSong();
					}
				}
			}, 500);
		}
	}

	/**
	 * Marks the load as failed so resume and off-mode advancing do nothing, pauses as if by the
	 * user, and restarts the progress loop, which only broadcasts while playing.
	 */
	private void onPlayFailed(final Song song, Exception e) {
		prepareFailed = true;
		pausePlayback(true);
		notifySongChanged(song);
		handler.sendEmptyMessageDelayed(-1, progressInterval);
	}

	/**
	 * Relative seek in milliseconds; targets below 0 or past the duration are dropped. Example: at
	 * 10000 ms, a value of -15000 gives -5000 and is ignored.
	 */
	public final void seekBy(int value) {
		if (value != 0) {
			value = mediaPlayer.getCurrentPosition() + value;
			if (value > mediaPlayer.getDuration() || value < 0) {
				return;
			}
			seekTo(value);
		}
	}

	public final void seekToPercent(int percentage) {
		if (mediaPlayer != null) {
			// Divides before multiplying, so the result is truncated to whole hundredths: a 12345
			// ms duration at 50 gives 123 * 50 = 6150, not 6172.
			seekTo(mediaPlayer.getDuration() / 100 * percentage);
		}
	}

	public final void seekTo(int progress) {
		try {
			// Seeks at once when playing or paused, otherwise saves the target for resume; player
			// exceptions are logged and swallowed.
			if (mediaPlayer.isPlaying() || paused) {
				Log.i("MusicPlayer", "seek to");
				mediaPlayer.seekTo(progress);
				broadcastProgress();
			} else {
				Log.i("MusicPlayer", "seek saved");
				seekTarget = progress;
			}
		} catch (Exception e) {
			Log.e("MusicPlayer", "seekToPosition exception", e);
		}
	}

	public final void pause() {
		pausePlayback(true);
	}

	/**
	 * Sets paused even if nothing was playing, records whether the user asked, broadcasts state 0
	 * and stops the progress ticks.
	 */
	private void pausePlayback(boolean manually) {
		Log.i("MusicPlayer", "pause");
		paused = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		this.pausedManually = manually;
		Intent intent = new Intent("com.dradatro.android.music.STATE_CHANGED");
		intent.putExtra("state", 0);
		context.sendBroadcast(intent);
		handler.removeMessages(-1);
	}

	// resumes playback, requesting audio focus first if it is not held
	public final synchronized void resume() {
		Log.i("MusicPlayer", "resume");
		pausedManually = false;
		// When not paused, this starts the current song from the beginning through playSong.
		if (!paused) {
			playSong();
		} else {
			paused = false;
			// After a failed load, resume only clears paused and plays nothing.
			if (!prepareFailed) {
				// A position of 0 counts as not started, so the playlist restarts at the current
				// index instead of starting the player.
				if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
					if (!mediaPlayer.isPlaying()) {
						// When off mode has run past the last song, resume starts again at the
						// first song.
						if (atPlaylistEnd) {
							atPlaylistEnd = false;
							currentIndex = 0;
							restartPlaylist();
						} else {
							if (!hasFocus) {
								if (!requestFocus()) {
									return;
								}
							}
							if (seekTarget != -1) {
								mediaPlayer.seekTo(seekTarget);
								seekTarget = -1;
							}
							mediaPlayer.start();

							Intent intent = new Intent("com.dradatro.android.music.STATE_CHANGED");
							intent.putExtra("state", 1);
							context.sendBroadcast(intent);

							handler.sendEmptyMessageDelayed(-1, progressInterval);
						}
					}
				} else {
					restartPlaylist();
				}
			}
		}
	}

	/**
	 * Moves to the next song after a completion; noRepeat true would wrap around as in all mode,
	 * and the only call, from onCompletion, passes false.
	 */
	private void skipTrack(boolean noRepeat) {
		if (!hasFocus) {
			if (!requestFocus()) {
				return;
			}
		}
		if (playlist.isEmpty()) {
			stop();
		}
		RepeatMode effectiveRepeatMode = noRepeat ? RepeatMode.all : repeatMode;
		switch (effectiveRepeatMode) {
		case all:
			// After an off-mode end the index becomes -1, so the increment lands on 0; passing the
			// last index wraps around. Example: in a 3-song list, index 2 becomes 3 and then 0.
			if (atPlaylistEnd) {
				currentIndex = -1;
			}
			atPlaylistEnd = false;

			currentIndex++;

			if (currentIndex == playlist.size()) {
				currentIndex = 0;
			}
			if (playlist.size() > 0) {
				playSong();
			}
			break;
		case off:
			// Advances unless the last load failed. Past the last song the index stays on the last
			// one, the end is marked and playback pauses as if by the user, so a focus gain does
			// not resume it. Example: in a 3-song list, index 2 becomes 3, then goes back to 2 and
			// pauses.
			if (!prepareFailed) {
				currentIndex++;
				if (currentIndex == playlist.size()) {
					atPlaylistEnd = true;
					currentIndex = playlist.size() - 1;
					pausePlayback(true);
				} else {
					atPlaylistEnd = false;
					playSong();
				}
			}
			break;
		case song:
			atPlaylistEnd = false;
			// Replays the same index from the start.
			playSong();
			break;
		}
	}

	private Song currentSong() {
		// Returns null for an index outside the list, such as -1 or one past the end.
		return currentIndex >= 0 && currentIndex < playlist.size() && !playlist.isEmpty() ? playlist.get(currentIndex) : null;
	}

	public final boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	private void notifySongChanged(Song song) {
		Intent intent = new Intent("com.dradatro.android.music.SONG_CHANGED");
		intent.putExtra("artist", "");
		intent.putExtra("title", "");
		intent.putExtra("albumArt", "");
		intent.putExtra("path", song == null ? "" : song.getPath());
		context.sendBroadcast(intent);
	}

	final private void broadcastProgress() {
		int currentPosition = 0;
		int duration = 0;
		float progress = 0.0f;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			currentPosition = mediaPlayer.getCurrentPosition();
			duration = mediaPlayer.getDuration();
			// The fraction of the song played, for example 30000 / 120000 = 0.25; all three values
			// stay 0 when nothing is playing.
			progress = (float) currentPosition / (float) duration;
		}
		Intent progressIntent = new Intent("com.dradatro.android.music.PROGRESS_CHANGED");
		progressIntent.putExtra("currentPosition", currentPosition);
		progressIntent.putExtra("duration", duration);
		progressIntent.putExtra("progress", progress);
		decorateProgressIntent(progressIntent);
		context.sendBroadcast(progressIntent);
	}

	/**
	 * Called just before the broadcast is sent, so extras added here are included in it.
	 */
	protected void decorateProgressIntent(Intent intent) {}
	protected void decorateCompletionIntent(Intent intent) {}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.i("Test", "on error"+what +" "+ extra);
		return false;
	}
}
