/*
 * Describes one audio story run read from the current row of a database cursor and works out where
 * its full audio file and its preview live, locally and remotely. The constructor reads the row's
 * id, language, trailer id, progress and speaker, then derives all file names from the key and
 * language. The remote folder comes from a hex MD5 digest of the key and a fixed salt. Every field
 * is final, so an item reflects the row as it was at construction.
 */
package com.dradatro.android.data;

import android.content.Context;
import android.database.Cursor;

import com.dradatro.android.fragments.StoryRunningDetailsFragment;
import com.dradatro.android.mountainbike.lite.R;

import java.io.File;
import java.security.MessageDigest;

public class StoryRunItem {

    public final String storyRunKey;
    public final int id;
    public final String language;
    public final String videoTrailerId;
    public final long lastProgress;
    public final String voiceOverArtist;

    public final String fileName;
    public final String previewFileName;
    public final String remoteFolder;
    public final String remoteFileName;
    public final String previewRemoteFileName;
    public final File localFile;
    public final File previewLocalFile;
    public final String localFileName;
    public final String previewLocalFileName;

    public StoryRunItem(final String key, final Cursor data, final Context context) {

        this.storyRunKey = key;

        // Reads the cursor's current row, so the caller must have moved the cursor to a valid
        // position first.
        this.id = data.getInt(data.getColumnIndex("_id"));
        this.language = data.getString(data.getColumnIndex("language"));
        this.videoTrailerId = data.getString(data.getColumnIndex("video_trailer_id"));
        this.lastProgress = data.getLong(data.getColumnIndex("last_progress"));

        final String tmpVoiceOverArtist = data.getString(data.getColumnIndex("voice_over_artist"));
        final StringBuilder sb = new StringBuilder();
        // The stored speaker is the text appendLine produces from the localized speaker label and
        // the column value, not the raw column value.
        StoryRunningDetailsFragment.appendLine(sb, context.getString(R.string.speaker), tmpVoiceOverArtist);
        voiceOverArtist = sb.toString();

        // Key abc with language en gives abc_en.mp3 here and abc_preview_en.mp3 on the next line.
        fileName = storyRunKey + "_" + language + ".mp3";
        previewFileName = storyRunKey + "_preview_" + language + ".mp3";
        // The folder ends with a slash, so the remote names below are folder plus file name; if
        // hashing fails the folder is empty and they are just the file names.
        remoteFolder = getS3DirectoryHash(key, "YOUR_S3_DIRECTORY_SALT");
        remoteFileName = remoteFolder + fileName;
        previewRemoteFileName = remoteFolder + previewFileName;
        // Both local files sit in the app's private files directory.
        localFile = new File(context.getFilesDir(), fileName);
        previewLocalFile = new File(context.getFilesDir(), previewFileName);
        localFileName = localFile.getAbsolutePath();
        previewLocalFileName = previewLocalFile.getAbsolutePath();

    }

    public boolean isAudioTrailerDownloaded(final Context context) {
        // Checks only the preview file; the full audio file is not looked at.
        return previewLocalFile.exists();
    }

    private final String getS3DirectoryHash(final String productId, final String salt) {
        String dir = "";
        try {
            // The hash input has the form --key--salt--.
            final StringBuffer toHash = new StringBuffer("--").append(productId).append("--")
                    .append(salt).append("--");
            final MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(toHash.toString().getBytes(), 0, toHash.length());
            final byte[] hash = digest.digest();
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                String byteString = Integer.toHexString(0xFF & hash[i]);
                // Pads single-digit bytes, so 0x0a becomes 0a and a successful digest yields 32
                // hex characters before the slash.
                while (byteString.length() < 2) {
                    byteString = "0" + byteString;
                }
                hexString.append(byteString);
            }
            hexString.append("/");
            dir = hexString.toString();
        } catch (Exception e) {
            // Any failure is printed and leaves dir empty.
            e.printStackTrace();
        }
        return dir;
    }

}
