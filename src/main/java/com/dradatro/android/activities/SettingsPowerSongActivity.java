/*
 * Lets the user pick a power song from the device's music by drilling down through artists, albums
 * and tracks. Once permission request 11 is granted, a CursorLoader queries the external
 * MediaStore audio table. onLoadFinished then folds the rows into a Library tree of LinkedHashMaps
 * keyed by artist, album and title keys. One list, currentItems, backs the adapter: navigation
 * clears and refills it in place, level records the depth, and currentArtist and currentAlbum
 * remember the path taken. Picking a track writes its display name, artist, title, album art URI
 * and file path into the general settings and closes the screen, while back moves one level up.
 */
package com.dradatro.android.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.common.util.permission.PermissionListener;
import com.dradatro.android.albumart.AlbumArt;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SettingsPowerSongActivity
  extends BaseActivity
  implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, PermissionListener
{
  /**
   * Both initLoader calls use this id, so a second call attaches to the existing loader instead of
   * starting a new query.
   */
  private static int loaderId = 1;
  /**
   * This is the same list object the adapter holds, so clearing and refilling it and then calling
   * notifyDataSetChanged changes what the list shows. It stays null until the first load finishes.
   */
  private ArrayList<BrowseEntry> currentItems;
  private String currentAlbum;
  private PowerSongAdapter adapter;
  /**
   * Artist key chosen at the artist level; together with currentAlbum it locates the album whose
   * tracks are shown at TRACKS level and the chosen track's path.
   */
  private String currentArtist;
  private ListView listView;
  private TextView emptyView;
  private TextView currentView;
  private SettingsPowerSongActivity.Library library = new SettingsPowerSongActivity.Library();
  private ProgressDialog progressDialog;

  //BrowseLevel is a private enum
  private SettingsPowerSongActivity.BrowseLevel level = SettingsPowerSongActivity.BrowseLevel.ARTIST;

  /**
   * Rebuilds the whole library on each delivery and resets the screen to the artist level. Rows
   * are grouped by ARTIST_KEY, then ALBUM_KEY, then TITLE_KEY, and the LinkedHashMaps keep the
   * cursor's row order. If the cursor is null or empty, or no row passes the filter, the stored
   * power song name and path are cleared and the empty view replaces the list.
   */
  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    Cursor cursor = (Cursor)data;
    library.artists.clear();
    if (cursor != null && (cursor.moveToFirst()))
    {
      int titleIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
      int titleKeyIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE_KEY);
      int artistIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
      int artistKeyIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_KEY);
      int albumIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
      int albumKeyIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY);
      int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
      int durationIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
      int isMusicIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC);
      int pathIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
      do {
          String title = cursor.getString(titleIndex);
          String titleKey = cursor.getString(titleKeyIndex);
          String artist = cursor.getString(artistIndex);
          String artistKey = cursor.getString(artistKeyIndex);
          String album = cursor.getString(albumIndex);
          String albumKey = cursor.getString(albumKeyIndex);
          long albumId = cursor.getLong(albumIdIndex);
          int isMusic = cursor.getInt(isMusicIndex);
          long duration = cursor.getLong(durationIndex);
          String path = cursor.getString(pathIndex);
          // only music tracks longer than 10 seconds are offered
          if (duration > 10000L && isMusic != 0)
          {
              // The title is passed both as the display title and as trackTitle, and the title key
              // becomes the entry's map key.
              TrackEntry trackEntry = new TrackEntry(artist, album, title, duration, path, title, titleKey, albumId);
              if (library.artists.containsKey(artistKey))
              {
                  if (library.artists.get(artistKey).albums.containsKey(albumKey))
                  {
                      // A later row with the same title key in the same album is dropped, so the
                      // first row read wins.
                      if (!library.artists.get(artistKey).albums.get(albumKey).tracks.containsKey(titleKey)) {
                          library.artists.get(artistKey).albums.get(albumKey).tracks.put(titleKey, trackEntry);
                      }

                  } else {

                      // The artist is already known but this album is new, so the album is added
                      // under the existing artist.
                      AlbumEntry albumEntry = new AlbumEntry(album, albumKey);
                      albumEntry.tracks.put(titleKey, trackEntry);
                      library.artists.get(artistKey).albums.put(albumKey, albumEntry);
                  }
              } else {
                  ArtistEntry artistEntry = new ArtistEntry(artist, artistKey);
                  AlbumEntry albumEntry = new AlbumEntry(album, albumKey);
                  albumEntry.tracks.put(titleKey, trackEntry);
                  artistEntry.albums.put(albumKey, albumEntry);
                  library.artists.put(artistKey, artistEntry);
              }
          }
      }while (cursor.moveToNext());
    }
    // A fresh list of artists that the new adapter then shares with currentItems.
    currentItems = new ArrayList(library.artists.values());
    level = SettingsPowerSongActivity.BrowseLevel.ARTIST;
    adapter = new SettingsPowerSongActivity.PowerSongAdapter(this, currentItems);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    if (library.artists.size() <= 0) {
      DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongDisplayName.set(null);
      DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongPathAndFile.set(null);
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      }
    // The wait dialog is dismissed on every delivery, including an empty one.
    DialogUtils.dismissDialogIfAttached(this, progressDialog);
  }

  /**
   * Shows the saved choice, if there is one, and prepares a wait dialog that cannot be cancelled.
   * It then starts the MediaStore load right away if request 11 is already granted, or asks for
   * it; in that case loading starts from onPermissionGranted.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_settings_powersong);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    listView = ((ListView)findViewById(R.id.activity_settings_powersong_list));
    emptyView = ((TextView)findViewById(R.id.activity_settings_powersong_empty));
    currentView = ((TextView)findViewById(R.id.activity_settings_powersong_current));
    String powerSongDisplayName = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongDisplayName.get();
    // The current-song container keeps its layout default unless a non-empty name is stored.
    if ((powerSongDisplayName != null) && (powerSongDisplayName.length() > 0))
    {
      ((LinearLayout)findViewById(R.id.activity_settings_powersong_current_container)).setVisibility(View.VISIBLE);
      currentView.setText(powerSongDisplayName);
    }
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(this.getString(R.string.please_wait) + "...");
    progressDialog.setCancelable(false);
    if (PermissionHelper.getInstance().hasPermission(this, 11))
    {
      DialogUtils.showDialog(this, progressDialog);
      getSupportLoaderManager().initLoader(loaderId, null, this);
    }
    else
      PermissionHelper.getInstance().requestPermission(this, 11, false);
  }

  /**
   * Only request code 11 starts the load. The dialog is shown first so it covers the query and is
   * dismissed in onLoadFinished.
   */
  @Override
  public final void onPermissionGranted(int requestCode)
  {
    if (requestCode == 11)
    {
      DialogUtils.showDialog(this, progressDialog);
      getSupportLoaderManager().initLoader(loaderId, null, this);
    }
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only the request code is forwarded to PermissionHelper; the permissions and grant results
    // are not passed on.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionHelper.getInstance().onRequestPermissionsResult(requestCode);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
      case android.R.id.home:
        finish();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Queries every column (null projection) of all external audio media, with no selection or sort
   * order; the filtering happens in onLoadFinished.
   */
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    Uri contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    return new CursorLoader(this, contentUri, null, null, null, null);
  }

  public void onLoaderReset(Loader loader)
  {
  }

  /**
   * Reads the tapped entry before clearing currentItems, because the clear empties the list that
   * the position refers to. An artist tapped at ARTIST level fills the list with that artist's
   * albums, and an album tapped at ALBUM level fills it with that album's tracks. Anything else
   * closes the screen, saving the song first only when it is a track at TRACKS level.
   */
  public void onItemClick(AdapterView<?> parent, View view,int position, long id)
  {
    BrowseEntry entry = currentItems.get(position);
    String key = entry.key;
    // The view is scrolled back so each new level starts at the top.
    listView.scrollTo(0, 0);
    currentItems.clear();
    if ((entry instanceof ArtistEntry) && (level == SettingsPowerSongActivity.BrowseLevel.ARTIST))
    {
      currentItems.addAll(library.artists.get(key).albums.values());
      level = SettingsPowerSongActivity.BrowseLevel.ALBUM;
      currentArtist = key;
      adapter.notifyDataSetChanged();
    }
    else if ((entry instanceof AlbumEntry) && (level == SettingsPowerSongActivity.BrowseLevel.ALBUM))
    {
      currentItems.addAll(library.artists.get(currentArtist).albums.get(key).tracks.values());
      level = SettingsPowerSongActivity.BrowseLevel.TRACKS;
      currentAlbum = key;
      adapter.notifyDataSetChanged();
    }
    else
    {
      if ((entry instanceof TrackEntry) && (level == SettingsPowerSongActivity.BrowseLevel.TRACKS))
      {
        // The path is looked up through the library using the remembered artist and album keys
        // plus the track's own key.
        String filePath = library.artists.get(currentArtist).albums.get(currentAlbum).tracks.get(key).path;
        SettingsPowerSongActivity.TrackEntry track = (SettingsPowerSongActivity.TrackEntry)entry;
        // For artist A, album B and title C, the stored display name is "A - B - C".
        String itemTextFull = track.artist + " - " + track.album + " - " + track.trackTitle;
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongDisplayName.set(itemTextFull);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongArtistName.set(track.artist);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongTitle.set(track.trackTitle);
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongAlbumArtUri.set(AlbumArt.getAlbumArtUriForAlbum(this, track.albumId));
        DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings().powerSongPathAndFile.set(filePath);
      }
      finish();
    }
  }
  /**
   * Walks one level up by refilling the shared list: TRACKS goes back to the current artist's
   * albums, ALBUM goes back to all artists, and ARTIST closes the screen. Before the first load
   * finishes, currentItems and adapter are null, so back just finishes.
   */
  @Override
  public void onBackPressed()
  {
    if (currentItems == null || adapter == null)
    {
      finish();
      return;
    }
    listView.scrollTo(0, 0);
    currentItems.clear();
    if (level == SettingsPowerSongActivity.BrowseLevel.ARTIST)
    {
      finish();
    }
    else if (level == SettingsPowerSongActivity.BrowseLevel.ALBUM)
    {
      currentItems.addAll(library.artists.values());
      level = SettingsPowerSongActivity.BrowseLevel.ARTIST;
    }
    else if (level == SettingsPowerSongActivity.BrowseLevel.TRACKS)
    {
      currentItems.addAll(library.artists.get(currentArtist).albums.values());
      level = SettingsPowerSongActivity.BrowseLevel.ALBUM;
    }
    adapter.notifyDataSetChanged();
  }

  //BrowseEntry is an abstract class
  private abstract class BrowseEntry
  {
    /**
     * Map key used to look the entry up in its parent's LinkedHashMap; title is the text shown on
     * the row's first line.
     */
    public String key;
    public String title;

    public BrowseEntry(String key, String title)
    {
      this.title = title;
      this.key = key;
    }
  }

  private final class PowerSongAdapter extends ArrayAdapter<BrowseEntry>
  {
    /**
     * The same list as the activity's currentItems, read by position in getView.
     */
    private List<BrowseEntry> entries;

    public PowerSongAdapter(Context context, List<BrowseEntry> objects)
    {
      super(context, android.R.id.text1, objects);
      this.entries = objects;
    }

    /**
     * Reuses the recycled row or inflates the platform two-line item, puts the entry's title on
     * line one and a summary that depends on the entry type on line two. If no entry can be read
     * at the position, the activity closes and the row is returned unfilled.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public final View getView(int position, View converView, ViewGroup parent)
    {
      View convertView = converView;
      if (convertView == null)
        convertView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(android.R.layout.simple_list_item_2, parent, false);
      SettingsPowerSongActivity.BrowseEntry entry;
      try
      {
        entry = entries.get(position);
      }
      catch (Exception e)
      {
        finish();
        return convertView;
      }
      TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
      TextView textView2 = (TextView)convertView.findViewById(android.R.id.text2);
      textView1.setText(entry.title);
      if ((entry instanceof SettingsPowerSongActivity.ArtistEntry))
      {
        int albumsNum = ((SettingsPowerSongActivity.ArtistEntry)entry).albums.size();
        // Only counts above one take the plural, so 0 gives "0 Album" and 3 gives "3 Albums".
        textView2.setText(String.valueOf(albumsNum) + (albumsNum > 1 ? " Albums" : " Album"));
      }
      else if ((entry instanceof SettingsPowerSongActivity.AlbumEntry))
      {
        int tracksNum = ((SettingsPowerSongActivity.AlbumEntry)entry).tracks.size();
        textView2.setText(String.valueOf(tracksNum) + (tracksNum > 1 ? " Tracks" : " Track"));
      }
      else if ((entry instanceof SettingsPowerSongActivity.TrackEntry))
      {
        long duration = ((SettingsPowerSongActivity.TrackEntry)entry).duration;
        // Milliseconds become minutes and zero-padded seconds. 185000 gives 185 seconds, and 185 %
        // 60 = 5 is shown as "05"; 185000 / 60000 = 3 minutes, giving "3:05". Minutes are not
        // wrapped into hours, so 3725000 shows "62:05".
        String second = String.format("%02d", (int)(duration / 1000L) % 60);
        String minute = String.valueOf((int) (duration / 60000L));
        textView2.setText(minute + ":" + second);
      }
      return convertView;
    }
  }

  //AlbumEntry is a inner class
  private final class AlbumEntry extends BrowseEntry
  {
    protected LinkedHashMap<String, SettingsPowerSongActivity.TrackEntry> tracks = new LinkedHashMap();

    /**
     * Takes the title first and the key second, but hands them to BrowseEntry in key, title order;
     * ArtistEntry does the same.
     */
    public AlbumEntry(String title, String key)
    {
      super(key, title);
    }
  }

  /**
   * Root of the browse tree: artists keyed by artist key, in the order they were first seen in the
   * cursor.
   */
  private final class Library
  {
    protected LinkedHashMap<String, SettingsPowerSongActivity.ArtistEntry> artists = new LinkedHashMap();

    private Library()
    {
    }
  }

  private final class ArtistEntry extends BrowseEntry
  {
    protected LinkedHashMap<String, SettingsPowerSongActivity.AlbumEntry> albums = new LinkedHashMap();

    public ArtistEntry(String title, String key)
    {
      super(key, title);
    }
  }

  /**
   * albumId feeds AlbumArt.getAlbumArtUriForAlbum and path becomes the stored power song file when
   * the track is picked.
   */
  public final class TrackEntry extends BrowseEntry
  {
    public String album;
    public String artist;
    public long duration;
    public String path;
    public String trackTitle;
    public long albumId;

    public TrackEntry(String artist, String album, String trackTitle, long duration, String path, String title, String key, long albumId )
    {
      super(key, title);
      this.artist = artist;
      this.album = album;
      this.trackTitle = trackTitle;
      this.duration = duration;
      this.path = path;
      this.albumId = albumId;
    }
  }
  /**
   * Depth currently shown; onItemClick checks it together with the entry type before descending.
   */
  private enum BrowseLevel
  {
    ARTIST, ALBUM, TRACKS;

  }
}
