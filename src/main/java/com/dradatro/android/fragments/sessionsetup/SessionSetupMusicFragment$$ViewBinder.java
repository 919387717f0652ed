/*
 * Wires the music setup screen's views to SessionSetupMusicFragment. bind stores eleven views in
 * the fragment's fields and attaches click handlers that call its four selection and removal
 * methods; unbind nulls those fields again. Each lookup fails with the quoted description if the
 * id is missing from the inflated layout.
 */
package com.dradatro.android.fragments.sessionsetup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradatro.android.mountainbike.lite.R;

public class SessionSetupMusicFragment$$ViewBinder<T extends SessionSetupMusicFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so that the anonymous listeners can capture it and call back into the
   * fragment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is consumed before the next lookup
    // overwrites it.
    View view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_story_running_container, "field 'storyRunningContainer'");
    target.storyRunningContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_story_running_description, "field 'storyRunDescription'");
    target.storyRunDescription = finder.castView(view, R.id.fragment_session_setup_music_story_running_description, "field 'storyRunDescription'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_story_run_divider, "field 'storyRunDivider'");
    target.storyRunDivider = view;
    // The remove view is both stored in a field and given a click handler, which is why its
    // description names both.
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_story_run_remove, "field 'storyRunRemove' and method 'removeStoryRun'");
    target.storyRunRemove = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs, so a quick double
    // tap does not run the action twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.removeStoryRun();
        }
      });
    ((View) finder.findRequiredView(source, R.id.fragment_session_setup_music_story_running, "method 'selectStoryRun'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.selectStoryRun();
        }
      });
    ((View) finder.findRequiredView(source, R.id.fragment_session_setup_music_playlist, "method 'selectPlaylist'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.selectPlaylist();
        }
      });
    ((View) finder.findRequiredView(source, R.id.fragment_session_setup_music_powersong, "method 'selectPowersong'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.selectPowersong();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_playlist_default_icon, "field 'playlistDefaultIcon'");
    // castView checks each view against its field's type, ImageView here, and fails with the same
    // description if the view is of another type.
    target.playlistDefaultIcon = finder.castView(view, R.id.fragment_session_setup_music_playlist_default_icon, "field 'playlistDefaultIcon'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_playlist_album_art, "field 'playlistAlbumArt'");
    target.playlistAlbumArt = finder.castView(view, R.id.fragment_session_setup_music_playlist_album_art, "field 'playlistAlbumArt'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_playlist_title, "field 'playlistTitle'");
    target.playlistTitle = finder.castView(view, R.id.fragment_session_setup_music_playlist_title, "field 'playlistTitle'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_powersong_default_icon, "field 'powersongDefaultIcon'");
    target.powersongDefaultIcon = finder.castView(view, R.id.fragment_session_setup_music_powersong_default_icon, "field 'powersongDefaultIcon'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_powersong_album_art, "field 'powersongAlbumArt'");
    target.powersongAlbumArt = finder.castView(view, R.id.fragment_session_setup_music_powersong_album_art, "field 'powersongAlbumArt'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_powersong_title, "field 'powersongTitle'");
    target.powersongTitle = finder.castView(view, R.id.fragment_session_setup_music_powersong_title, "field 'powersongTitle'");
    view = (View) finder.findRequiredView(source, R.id.fragment_session_setup_music_powersong_artist, "field 'powersongArtist'");
    target.powersongArtist = finder.castView(view, R.id.fragment_session_setup_music_powersong_artist, "field 'powersongArtist'");
  }

  /**
   * Only the eleven fields are cleared here; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.storyRunningContainer = null;
    target.storyRunDescription = null;
    target.storyRunDivider = null;
    target.storyRunRemove = null;
    target.playlistDefaultIcon = null;
    target.playlistAlbumArt = null;
    target.playlistTitle = null;
    target.powersongDefaultIcon = null;
    target.powersongAlbumArt = null;
    target.powersongTitle = null;
    target.powersongArtist = null;
  }
}
