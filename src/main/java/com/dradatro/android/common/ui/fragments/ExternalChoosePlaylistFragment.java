/*
 * Lists the device's MediaStore audio playlists so the user can pick one, and passes the choice to
 * a PlaylistSelectionListener. onActivityCreated wires the list view and adapter, then starts
 * loader 0. onCreateLoader queries playlist ids and names sorted by name, with the "Workout
 * Playlist" entry filtered out. The loader callbacks feed the cursor into the adapter. A row tap
 * reads the id and name back from that same cursor, and choosing any options-menu item reports the
 * default choice instead.
 */
package com.dradatro.android.common.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources.ArrayResources;
import com.dradatro.android.common.AppResources.Id;
import com.dradatro.android.common.AppResources.Layout2;
import com.dradatro.android.common.AppResources.MenuIds;
import com.dradatro.android.common.AppResources.StringResources;
import com.dradatro.android.common.navigation.BaseFragmentCallbacks;
import com.dradatro.android.common.navigation.CallbackFragment;
import com.dradatro.android.common.ui.view.LetterBox;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;

public class ExternalChoosePlaylistFragment extends CallbackFragment<BaseFragmentCallbacks> implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Receives the outcome: a chosen playlist's name and MediaStore id, or a request for the
     * default.
     */
    public interface PlaylistSelectionListener {
        public void onPlaylistSelected(String title, long id);

        public void onDefaultSelected();
    }

    protected ListView playlistListView;
    protected ResourceCursorAdapter playlistAdapter;
    String playlistName = "Workout Playlist";
	/**
	 * Built once, when the field is initialised, from playlistName; changing playlistName later
	 * does not change the query filter.
	 */
	String playlistFilter = "name<>'" + playlistName + "'";
    PlaylistSelectionListener selectionListener;
    private View rootView;

    /**
     * Binds each row's title and letter box to the playlist name in column 1 of the cursor.
     */
    static final class PlaylistCursorAdapter extends ResourceCursorAdapter {

        static final class ViewHolder {
            TextView titleView;
            LetterBox letterBox;
        }

        private final int[] letterBoxColors;

        public PlaylistCursorAdapter(Context context) {
            super(context, Layout2.list_item_playlist, null, 0);
            Resources resources = context.getResources();
            letterBoxColors = resources.getIntArray(ArrayResources.letter_box_colors);
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            // The holder is cached in the view tag on first bind, so findViewById and setColors
            // run once per row view rather than on every bind.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();

                holder.letterBox = (LetterBox) view.findViewById(Id.playlist_letter_box);
                holder.letterBox.setColors(letterBoxColors);
                holder.titleView = (TextView) view.findViewById(Id.playlist_title);

                view.setTag(holder);
            }

            // Index 1 is NAME because onCreateLoader's projection lists _ID first and NAME second.
            String title = cursor.getString(1);

            holder.titleView.setText(title);
            holder.letterBox.setText(title);
        }
    }

    /**
     * changeCursor replaces the adapter's data and closes the previous cursor; if the adapter has
     * not been created yet, the new data is ignored.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (playlistAdapter != null) {
            playlistAdapter.changeCursor(data);
        }
    }

    public final void setSelectionListener(PlaylistSelectionListener listener) {
        this.selectionListener = listener;
    }

    public static ExternalChoosePlaylistFragment newInstance() {
        ExternalChoosePlaylistFragment fragment = new ExternalChoosePlaylistFragment();

        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(Layout2.fragment_choose_playlist, container, false);

        this.setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.choose_playlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item in this menu counts as choosing the default, whatever its id, before normal
        // handling continues.
        if (selectionListener != null) {
            selectionListener.onDefaultSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Depends on onCreateView having already set rootView.
        playlistListView = (ListView) rootView.findViewById(android.R.id.list);

        final TextView dataMissingView = (TextView) rootView.findViewById(Id.playlist_empty_text);
        dataMissingView.setText(StringResources.playlists_empty);

        playlistListView.setEmptyView(dataMissingView);

        playlistAdapter = new PlaylistCursorAdapter(getActivity());

        playlistListView.setOnItemClickListener(this);
        playlistListView.setAdapter(playlistAdapter);

		// Loader 0 calls back into this fragment through onCreateLoader, onLoadFinished and
		// onLoaderReset.
		getLoaderManager().initLoader(0, null, this);
	}

    @Override
    public void onDetach() {
        super.onDetach();
    }

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects only _ID and NAME, filtered by playlistFilter and sorted by NAME; callers read
		// these columns by index 0 and 1.
		return new CursorLoader(
				getActivity(),
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Playlists._ID,  MediaStore.Audio.Playlists.NAME},
				playlistFilter,
				null,
				MediaStore.Audio.Playlists.NAME);
    }

    @Override
	@SuppressLint("NewApi")
    public void onLoaderReset(Loader<Cursor> loader) {
        // On API 11 and above the adapter drops the cursor without closing it; below that, only an
        // error is logged and the adapter keeps its cursor.
        if (Build.VERSION.SDK_INT >= 11) {
            playlistAdapter.swapCursor(null);
        } else {
            Log.e("ExternalChoosePlaylistFragment", "Can't swap cursor, api level too low");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = playlistAdapter.getCursor();
        // Moves the adapter's cursor to the tapped row, then reads its name (column 1) and id
        // (column 0); with no listener set, the tap does nothing.
        cursor.moveToPosition(position);

        if (selectionListener != null) {
            selectionListener.onPlaylistSelected(cursor.getString(1), cursor.getLong(0));
        }
    }

    /**
     * The screen view is reported every time the fragment starts, not only when it is first
     * created.
     */
    @Override
    public void onStart() {
        super.onStart();

        // report to Google Analytics
        TrackingReporterProvider.getTrackingReporter2().reportScreenView(getActivity(), "playlist_selection");
    }
}
