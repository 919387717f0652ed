/*
 * Downloads the story run metadata JSON and upserts it into the story run content provider, as one
 * row per story run plus one item row per language. Story runs are matched by story_run_key: an
 * update is tried first, and an insert follows when the update touches no row. The row's _id is
 * then looked up so that language items can be matched by language and story_run_id in the same
 * way. Any failure is logged and the callback is still called at the end; rows written before the
 * failure stay in place.
 */
package com.dradatro.android.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.JsonStoryRun;
import com.dradatro.android.data.JsonStoryRunItem;
import com.dradatro.android.data.JsonStoryRunList;

import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StoryRunSyncService extends SyncService.SyncHandler {

    @Override
    public final void handleSync(Intent intent, Context context, SyncService.SyncCallback callback) {
        // When the feature is off, nothing is downloaded.
        if (!((DradatroConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isStoryRunningFeatureAvailable()) {
            callback.onFinished();
            return;
        }

        try {
            Gson gson = new Gson();
            InputStreamReader reader = new InputStreamReader(new URL("https://static1.assets.example/assets/storyrunning/v11/storyrun_metadata.json").openConnection().getInputStream());
            JsonStoryRunList storyRunList;
            try {
                storyRunList = gson.fromJson(reader, JsonStoryRunList.class);
            } finally {
                reader.close();
            }
            ContentResolver contentResolver = context.getContentResolver();
            // Parses day-only dates in the device's default time zone. Locale.US keeps number
            // parsing independent of the user's locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (JsonStoryRun jsonStorRun : storyRunList.storyRuns) {
                ContentValues values = new ContentValues();
                // Only non-null fields are written, so on update a field missing from the JSON
                // leaves the stored value as it was.
                if (jsonStorRun.genreKey != null) {
                    values.put("genre_key", jsonStorRun.genreKey);
                }
                if (jsonStorRun.soundProducer != null) {
                    values.put("sound_producer", jsonStorRun.soundProducer);
                }
                if (jsonStorRun.storyWriter != null) {
                    values.put("story_writer", jsonStorRun.storyWriter);
                }
                if (jsonStorRun.duration != null) {
                    values.put("duration",jsonStorRun.duration);
                }
                if (jsonStorRun.sortOrder != null) {
                    values.put("sort_order", jsonStorRun.sortOrder);
                }
                if (jsonStorRun.purchasable != null) {
                    // Booleans are stored as 1 or 0.
                    values.put("purchaseable", jsonStorRun.purchasable ? 1 : 0);
                }
                if (jsonStorRun.isNew != null) {
                    values.put("is_new", jsonStorRun.isNew ? 1 : 0);
                }
                if (jsonStorRun.availableUntil != null) {
                    try {
                        values.put("available_until", dateFormat.parse(jsonStorRun.availableUntil).getTime());
                    } catch (Exception ex) {
                        Logger.error("StoryRunningSyncService", "Date format exception", ex);
                    }
                }
                if (jsonStorRun.releaseDate != null) {
                    try {
                        values.put("release_date", dateFormat.parse(jsonStorRun.releaseDate).getTime());
                    } catch (Exception ex) {
                        Logger.error("StoryRunningSyncService", "Date format exception", ex);
                    }
                }
                String[] selectionArgs = new String[]{jsonStorRun.storyRunKey};
                // When no optional field is set, neither the update nor the insert runs, and the
                // lookup below finds the row only if it already exists.
                if (values.size() > 0 && contentResolver.update(StoryRunningFacade.CONTENT_URI_STORY_RUNS, values, "story_run_key = ?", selectionArgs) <= 0) {
                    values.put("story_run_key", jsonStorRun.storyRunKey);
                    // The in-app purchase key is the package name, a dot, and the story run key.
                    values.put("in_app_purchase_key", context.getPackageName() + "." + jsonStorRun.storyRunKey);
                    contentResolver.insert(StoryRunningFacade.CONTENT_URI_STORY_RUNS, values);
                }
                int storyRunId = 0;
                // The id is looked up after the upsert because neither the update nor the insert
                // result supplies it.
                Cursor query = context.getContentResolver().query(StoryRunningFacade.CONTENT_URI_STORY_RUNS, new String[]{"_id"}, "story_run_key = ?", selectionArgs, null);
                if (query != null && query.moveToFirst()) {
                    storyRunId = query.getInt(query.getColumnIndex("_id"));
                    // The cursor is closed before the item rows are written.
                    query.close();
                    for (JsonStoryRunItem item : jsonStorRun.items) {
                        values = new ContentValues();
                        if (item.videoTrailerUrl != null) {
                            values.put("video_trailer_id", item.videoTrailerUrl);
                        }
                        if (item.voiceOverArtist != null) {
                            values.put("voice_over_artist", item.voiceOverArtist);
                        }
                        // Uses the same update-then-insert pattern, keyed on language and story
                        // run id. An item with neither field set writes nothing.
                        if (values.size() > 0 && contentResolver.update(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, values, "language=? AND story_run_id=?", new String[]{item.language, String.valueOf(storyRunId)}) <= 0) {
                            values.put("story_run_id", storyRunId);
                            values.put("language", item.language);
                            contentResolver.insert(StoryRunningFacade.CONTENT_URI_STORY_RUN_ITEMS_ANY, values);
                        }
                    }
                } else if (query != null) {
                    query.close();
                }
            }
        } catch (Exception e) {
            // Logs the failure; the story runs not yet processed are skipped.
            Logger.error("StoryRunningSyncService", "Failed to sync story runs", e);
        }

        callback.onFinished();
    }
}
