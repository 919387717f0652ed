package com.dradatro.android.albumart;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Helper class for looking up album art in the Android media store.
 */
public final class AlbumArt {

	/**
	 * Does a look up on the media database and returns the artwork uri of the first album of the given playlist
	 * that has a readable image, and null if it is not found
	 *
	 * @param context the context
	 * @param songId the id of the playlist - can be -1
	 * @return the cover art uri, null if not found
	 */
	public static String getAlbumArtUriForSong(final Context context, final long songId) {
		// The id is looked up as a playlist id; a null list means the id was -1.
		ArrayList<String> albums = getAlbumIdsForPlaylist(context, songId);
		if (albums == null) {
			return null;
		}
		return findAlbumArtUri(context, albums);
	}

    public static String getAlbumArtUriForAlbum(final Context context, final long albumId) {
        ArrayList<String> albums = new ArrayList<String>();
        albums.add(String.valueOf(albumId));
        return findAlbumArtUri(context, albums);
    }

	/**
	 * Returns the album-art URI of the first matching album row whose image file decodes, or null
	 * if none does.
	 */
	private static String findAlbumArtUri(final Context context, final ArrayList<String> albumList) {
		String artworkUri = null;

		// create the selection and selectionArgs for the IN(...) call
		String selection = " IN(";

		String[] selectionArgs = new String[albumList.size()];
		albumList.toArray(selectionArgs);
		// Adds one placeholder per album id, comma-separated; three ids give " IN(?,?,?)".
		for (int i = 0; i < albumList.size(); i++) {
			if (i == albumList.size() - 1) {
				selection += "?";
			}
			else {
				selection += "?,";
			}
		}

		selection += ")";

		// try to open a query on the database
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums._ID}, MediaStore.Audio.Albums._ID + selection, selectionArgs, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				BitmapFactory.Options bmo = new BitmapFactory.Options();
				// get the dimensions of the image from the meta-data
				bmo.inJustDecodeBounds = true;
				do {
					String path = cursor.getString(0);
					if (path != null) {
						BitmapFactory.decodeFile(new File(path).getAbsolutePath(), bmo);

						// if the picture is correctly interpreted
						if (bmo.outWidth != -1) {
							// get the id of the first found album and respectively the image and we are done
							long id_saved = cursor.getLong(1);

							// The cursor is closed here because this early return skips the close
							// below.
							cursor.close();
							// The URI is built from the album _ID, not from the file path read
							// above.
							return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id_saved).toString();
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return artworkUri;
	}

	private static ArrayList<String> getAlbumIdsForPlaylist(final Context context, final long id) {
		Cursor songCursor = null;
		ArrayList<String> albums = null;
		try {
			// -1 means there is no playlist, so the caller gets null and skips the lookup.
			if (id == -1) {
				return null;
			}

			songCursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
					new String[]{MediaStore.Audio.Playlists.Members.ALBUM_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);

			// This list is empty when the playlist has no members or the query returns no cursor.
			albums = new ArrayList<String>();

			while (songCursor != null && songCursor.moveToNext()) {
				albums.add(String.valueOf(songCursor.getLong(0)));
			}

		}
		finally {
			if (songCursor != null) {
				songCursor.close();
			}
		}
		return albums;
	}

}
