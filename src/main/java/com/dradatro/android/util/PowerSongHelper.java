/*
 * Handles the music side of sessions. A playlist picker fragment stores the chosen playlist in the
 * general settings and tells the separate music player app to load it. A gate sends users without
 * the music unlock to an upsell screen instead of the power-song settings. A store link opens the
 * music player's listing for installation.
 */
package com.dradatro.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.SettingsPowerSongActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.fragments.ExternalChoosePlaylistFragment;
import com.dradatro.android.albumart.AlbumArt;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.upsell.ProFeature;
import com.dradatro.android.util.upsell.ProFeatureManager;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;

public final class PowerSongHelper {

    public static void showPlaylistPicker(final FragmentActivity activity, int containerId) {
        ExternalChoosePlaylistFragment fragment = ExternalChoosePlaylistFragment.newInstance();
        // Both callbacks end by popping the back stack, which removes this picker because the
        // transaction below adds it to the back stack.
        fragment.setSelectionListener(new ExternalChoosePlaylistFragment.PlaylistSelectionListener() {
            @Override
            public final void onDefaultSelected() {
                DradatroGeneralSettings generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
                // Choosing the default clears only the id and the name; the artwork URI stays as
                // it was last set.
                generalSettings.playlistId.set(null);
                generalSettings.playlistName.set(null);
                activity.getSupportFragmentManager().popBackStack();
            }

            @Override
            public final void onPlaylistSelected(String playlistName, long playlistId) {
                DradatroGeneralSettings generalSettings = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
                generalSettings.playlistId.set(Long.valueOf(playlistId));
                generalSettings.playlistName.set(playlistName);
                generalSettings.playlistArtworkUri.set(AlbumArt.getAlbumArtUriForSong(activity, playlistId));
                // Asks the music app's service, addressed by its package, to switch to the chosen
                // playlist. The action code and the extra keys must match what that app reads.
                Intent intent = new Intent("com.dradatro.musicplayer.control");
                intent.setPackage("com.dradatro.android.music");
                intent.putExtra("action", 20);
                intent.putExtra("playlist.id", playlistId);
                activity.startService(intent);
                activity.getSupportFragmentManager().popBackStack();
            }
        });
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Custom enter and pop-exit animations are applied only on Honeycomb (API 11) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ft.setCustomAnimations(R.anim.drawer_fragment_fade_in, 0, 0, R.anim.drawer_fragment_fade_out);
        }
        ft.replace(R.id.fragment_music_control_root, fragment);
        ft.addToBackStack("pickPlaylist");
        ft.commit();
    }

    public static void openPowerSongSettings(FragmentActivity activity) {
        // Reads the unlock flag from the project configuration cast to DradatroConfiguration. A
        // locked user gets an upsell intent tagged with the session-setup source and the powersong
        // feature.
        if (!((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isMusicFeatureUnlocked()) {
            activity.startActivity(ProFeatureManager.getInstance().getUpsellIntentProvider().getUpsellIntent(activity, "session_setup", "powersong", ProFeature.powersong));
        } else {
            activity.startActivity(new Intent(activity, SettingsPowerSongActivity.class));
        }
    }

    public static void openMusicPlayerInStore(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=com.dradatro.android.music"));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_google_play_store, Toast.LENGTH_LONG).show();
        }
    }
}
