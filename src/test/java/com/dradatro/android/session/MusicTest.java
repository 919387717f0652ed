/*
 * Robolectric tests of the session screen's music features; both reach BoltSessionFragment through
 * openSessionScreen. The first builds a MusicListenerService, shows page 0 of the session pager
 * and feeds the listener playback states and a metadata editor, then reads the music fragment's
 * play/pause label, track and artist. The second selects the power song menu item twice. Before
 * the test sets a song path, it starts SettingsPowerSongActivity. After a temporary file is set as
 * the song and the shadow media player reports a 200-second length, the item marks the power song
 * as used, and the test waits for VoiceFeedbackObservable to go from POWERSONG to STOP.
 */
package com.dradatro.android.session;

import static com.dradatro.android.AppTestHost.bindTrackingService;
import static com.dradatro.android.AppTestHost.findShown;
import static com.dradatro.android.AppTestHost.idleFor;
import static com.dradatro.android.AppTestHost.openDrawerItem;
import static com.dradatro.android.AppTestHost.user;
import static com.dradatro.android.AppTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dradatro.android.activities.NavigatorActivity;
import com.dradatro.android.activities.SettingsPowerSongActivity;
import com.dradatro.android.common.util.promotion.PromotionHelper;
import com.dradatro.android.common.viewmodel.VoiceFeedbackObservable;
import com.dradatro.android.fragments.bolt.BoltSessionFragment;
import com.dradatro.android.fragments.bolt.MusicControlFragment;
import com.dradatro.android.fragments.bolt.SessionControlFragment;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.service.MusicListenerService;
import com.dradatro.android.viewmodel.DradatroViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Collections;

/**
 * Music on the session screen: the music page shows what the player reports to the music
 * listener; the power song action asks for a song first, then plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Sets a user id, binds the tracking service, opens drawer item 101 and returns the
     * BoltSessionFragment inside the session control fragment.
     */
    private static BoltSessionFragment openSessionScreen() {
        user().id.set(42L);
        bindTrackingService();
        NavigatorActivity navigator = openDrawerItem(101);
        idleFor(500);
        SessionControlFragment control = findShown(navigator.getSupportFragmentManager(), SessionControlFragment.class);
        return findShown(control.getChildFragmentManager(), BoltSessionFragment.class);
    }

    @Test
    public void musicPageShowsThePlayersState() {
        // the system binds the notification listener
        MusicListenerService listener = Robolectric.buildService(MusicListenerService.class).create().get();
        BoltSessionFragment session = openSessionScreen();
        ViewPager pager = (ViewPager) session.getView().findViewById(R.id.fragment_session_bolt_pager);
        // Page 0 of the session pager is where the music controls are expected.
        pager.setCurrentItem(0, false);
        idleFor(500);
        MusicControlFragment music = findShown(session.getChildFragmentManager(), MusicControlFragment.class);
        assertNotNull(music);

        // The button's label names the next action: while playing it reads pause, once paused it
        // reads play.
        listener.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PLAYING);
        idleFor(500);
        TextView playPause = (TextView) music.getView().findViewById(R.id.fragment_music_control_play_pause);
        assertEquals(session.getString(R.string.pause), playPause.getText().toString());
        listener.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PAUSED);
        idleFor(500);
        assertEquals(session.getString(R.string.play), playPause.getText().toString());

        // the player's track: title and artist
        RemoteController.MetadataEditor track = new RemoteController(RuntimeEnvironment.getApplication(), listener).editMetadata();
        track.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Uphill");
        track.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Riders");
        listener.onClientMetadataUpdate(track);
        idleFor(500);
        assertEquals("Uphill", ((TextView) music.getView().findViewById(R.id.fragment_music_control_track)).getText().toString());
        assertEquals("The Riders", ((TextView) music.getView().findViewById(R.id.fragment_music_control_artist)).getText().toString());
    }

    @Test
    public void powerSongAsksForASongThenPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the music feature, as a redeemed promotion unlocks it
        PromotionHelper.getInstance(app).addPromoFeatures(Collections.singletonMap("music", -1L), -1L, null, null);
        BoltSessionFragment session = openSessionScreen();

        // The first selection opens the power song settings and leaves the power-song-used flag
        // false.
        session.onOptionsItemSelected(new RoboMenuItem(R.id.menu_session_powersong));
        assertEquals(SettingsPowerSongActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DradatroViewModel.getInstance().getCurrentSessionViewModel().getPowersongUsed());

        // the song picked in the power song settings
        File song = File.createTempFile("power", ".mp3");
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongPathAndFile.set(song.getPath());
        // the device's player knows the song: 200 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        session.onOptionsItemSelected(new RoboMenuItem(R.id.menu_session_powersong));
        assertTrue(DradatroViewModel.getInstance().getCurrentSessionViewModel().getPowersongUsed());
        VoiceFeedbackObservable playback = VoiceFeedbackObservable.getInstance();
        // The state must first reach POWERSONG under waitFor's default limit, then STOP within
        // 10000.
        waitFor(() -> playback.getPlaybackState() == VoiceFeedbackObservable.PlaybackState.POWERSONG);
        waitFor(() -> playback.getPlaybackState() == VoiceFeedbackObservable.PlaybackState.STOP, 10000);
    }
}
