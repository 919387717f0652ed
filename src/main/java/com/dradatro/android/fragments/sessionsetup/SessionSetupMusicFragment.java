/*
 * Presents the music part of session setup: the chosen playlist, the power song and, when the
 * configuration enables it, a story run. onResume reads the current choices from the general
 * settings and the current-session view model and redraws every row, so changes made while the
 * screen was away show on return. Clicks ask the host through MusicCallbacks to open a selection
 * screen, reset the story run, or open the power-song settings after a permission check that may
 * finish in onPermissionGranted. The options menu offers a shortcut to the music player, showing
 * the default player app's icon when one is set.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.permission.PermissionCallbacks;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.events.bolt.OpenSessionScreenEvent;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.PowerSongHelper;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

/**
 * Implements PermissionCallbacks so that it can be passed to requestPermission and receive
 * onPermissionGranted.
 */
public class SessionSetupMusicFragment extends CallbackFragment<SessionSetupMusicFragment.MusicCallbacks> implements PermissionCallbacks
{
    @Bind({R.id.fragment_session_setup_music_story_running_container})
    protected View storyRunningContainer;

    @Bind({R.id.fragment_session_setup_music_story_running_description})
    TextView storyRunDescription;

    @Bind({R.id.fragment_session_setup_music_story_run_divider})
    View storyRunDivider;

    @Bind({R.id.fragment_session_setup_music_story_run_remove})
    View storyRunRemove;

    @Bind({R.id.fragment_session_setup_music_playlist_default_icon})
    ImageView playlistDefaultIcon;

    @Bind({R.id.fragment_session_setup_music_playlist_album_art})
    ImageView playlistAlbumArt;

    @Bind({R.id.fragment_session_setup_music_playlist_title})
    TextView playlistTitle;

    @Bind({R.id.fragment_session_setup_music_powersong_default_icon})
    ImageView powersongDefaultIcon;

    @Bind({R.id.fragment_session_setup_music_powersong_album_art})
    ImageView powersongAlbumArt;

    @Bind({R.id.fragment_session_setup_music_powersong_title})
    TextView powersongTitle;

    @Bind({R.id.fragment_session_setup_music_powersong_artist})
    TextView powersongArtist;

    public static SessionSetupMusicFragment newInstance()
    {
        return new SessionSetupMusicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag, the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_session_setup_music, container, false);
        ButterKnife.bind(this, v);

        // hide the story running section if disabled
        DradatroConfiguration configuration = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
        // Hiding the container removes the whole story-run section; getTitleResId checks the same
        // flag so that the title matches.
        if(!configuration.isStoryRunningFeatureAvailable())
            storyRunningContainer.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_session_setup_music, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_session_setup_music_player);
        // Asks the package manager which activity would handle the generic music-player intent.
        Intent i = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);

        PackageManager pm = getActivity().getPackageManager();
        ResolveInfo resolver = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        Drawable playerIcon = null;

        if (resolver != null)
        {
            // A concrete app means a default player is set, so its own icon is used.
            if (!resolver.activityInfo.name.equals("com.android.internal.app.ResolverActivity"))
                playerIcon = resolver.loadIcon(pm);
            else
            {
                // currently no music player app is set to "Always use"
                // that's why we fallback to the o.o.t.b. icon
            }
        }

        // Covers both the case with no resolver and the chooser case.
        if (playerIcon == null)
            playerIcon = getResources().getDrawable(R.drawable.ic_action_music);
        item.setIcon(playerIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_session_setup_music_player)
        {
            DradatroUtils.startMusicPlayer(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        enableElevation();

        DradatroGeneralSettings settings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        CurrentSessionViewModel vm= DradatroViewModel.getInstance().getCurrentSessionViewModel();

        // update playlist info
        long playlistId = settings.playlistId.get();
        String playlistTitle = settings.playlistName.get();
        String playlistAlbumArtUri = settings.playlistArtworkUri.get();

        // A playlist id of -1 means no playlist is chosen, so the title is cleared and the default
        // icon is shown.
        if (playlistId != -1)
        {
            this.playlistTitle.setText(playlistTitle);

            // Art is shown only for a non-empty URI; otherwise the placeholder icon is shown and
            // the art view is kept INVISIBLE, so it still holds its layout space.
            if (playlistAlbumArtUri != null && playlistAlbumArtUri.length() > 0)
            {
                Glide.with(this).load(playlistAlbumArtUri).into(playlistAlbumArt);
                playlistAlbumArt.setVisibility(View.VISIBLE);
                playlistDefaultIcon.setVisibility(View.GONE);
            }
            else
            {
                playlistAlbumArt.setVisibility(View.INVISIBLE);
                playlistDefaultIcon.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            this.playlistTitle.setText(null);
            playlistAlbumArt.setVisibility(View.INVISIBLE);
            playlistDefaultIcon.setVisibility(View.VISIBLE);
        }

        // update powersong info
        String powerSongTitle = settings.powerSongTitle.get();
        String powerSongArtist = settings.powerSongArtistName.get();
        String powerSongArtUri = settings.powerSongAlbumArtUri.get();

        // Title and artist are set even when they are null, which clears any text left from an
        // earlier selection.
        powersongTitle.setText(powerSongTitle);
        powersongArtist.setText(powerSongArtist);

        if (powerSongArtUri != null && powerSongArtUri.length() > 0)
        {
            Glide.with(this).load(powerSongArtUri).into(powersongAlbumArt);

            powersongAlbumArt.setVisibility(View.VISIBLE);
            powersongDefaultIcon.setVisibility(View.GONE);
        }
        else
        {
            powersongAlbumArt.setVisibility(View.INVISIBLE);
            powersongDefaultIcon.setVisibility(View.VISIBLE);
        }

        // A story-run id of 0 means none is selected; in that case placeholder text replaces the
        // name, and the divider and remove button are hidden.
        if(vm.storyRunId.get() != 0)
        {
            storyRunDescription.setText(vm.storyRunName.get());
            storyRunDivider.setVisibility(View.VISIBLE);
            storyRunRemove.setVisibility(View.VISIBLE);
        }
        else
        {
            storyRunDescription.setText(R.string.no_story_run_selected);
            storyRunDivider.setVisibility(View.GONE);
            storyRunRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        disableElevation();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so returning from another app is reported as a new screen view.
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "music_selection");
    }

    @OnClick({R.id.fragment_session_setup_music_story_running})
    public void selectStoryRun()
    {
        MusicCallbacks callbacks = getCallbacks();
        callbacks.openStoryRunSelection();
    }

    @OnClick({R.id.fragment_session_setup_music_story_run_remove})
    public void removeStoryRun()
    {
        CurrentSessionViewModel vm= DradatroViewModel.getInstance().getCurrentSessionViewModel();
        // Only the view model changes and an event is posted here; the story-run row itself is
        // redrawn by the next onResume.
        vm.resetStoryRun();
        EventBus.getDefault().post(new OpenSessionScreenEvent(true, 6));
    }

    @OnClick({R.id.fragment_session_setup_music_playlist})
    public void selectPlaylist()
    {
        MusicCallbacks callbacks = getCallbacks();
        callbacks.openPlaylistSelection();
    }

    @OnClick({R.id.fragment_session_setup_music_powersong})
    public void selectPowersong()
    {
        // Request code 11 ties this check to the matching case in onPermissionGranted; without the
        // permission, the settings open only after it is granted.
        PermissionHelper permHelper = PermissionHelper.getInstance();
        if (permHelper.hasPermission(getActivity(), 11))
        {
            PowerSongHelper.openPowerSongSettings(getActivity());
        }
        else
            permHelper.requestPermission(this, 11, false);
    }

    @Override
    public int getTitleResId()
    {
        DradatroConfiguration configuration = (DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
        return configuration.isStoryRunningFeatureAvailable() ? R.string.music_and_storyrunning : R.string.music;
    }

    @Override
    public final void onPermissionGranted(int requestCode)
    {
        // Request codes other than 11 are ignored.
        switch (requestCode)
        {
            case 11:
                PowerSongHelper.openPowerSongSettings(getActivity());
                break;
        }
    }

    /**
     * Implemented by the host to open the story-run and playlist selection screens.
     */
    public interface MusicCallbacks extends BaseFragmentCallbacks
    {
        public void openStoryRunSelection();

        public void openPlaylistSelection();
    }
}
