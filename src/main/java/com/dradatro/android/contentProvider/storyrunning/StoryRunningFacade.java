/*
 * Maps four URI patterns onto the storyRuns and storyRunItems tables and turns provider calls into
 * Query, Update and Delete statements for the ContentProviderFacade base. The constructor
 * registers the patterns with their match codes and fills the static content URIs. Query, update
 * and delete each call where() and then args(), so an id taken from a single-run URI is added to
 * the caller's selection as a bound argument. getTable chooses the table from the match code, and
 * the create statements define both tables plus an index on story_run_id.
 */
package com.dradatro.android.contentProvider.storyrunning;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.contentProvider.statements.Delete;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content provider facade for the story runs and their per-language items. "storyRuns" and
 * "storyRunItems" are the tables; "storyRun/#" is one story run and "storyRun/#/items" its items.
 */
public class StoryRunningFacade extends ContentProviderFacade {

    /**
     * The columns of a story run row.
     */
    public static final class StoryRunTable {
        public static final String TABLE = "storyRuns";
        public static final String[] PROJECTION = new String[] { "_id", "story_run_key", "in_app_purchase_key", "genre_key", "sound_producer",
                "story_writer", "duration", "sort_order", "purchaseable", "is_new", "available_until", "release_date", "selected_language" };

        private StoryRunTable() {
        }
    }

    /**
     * The columns of a story run item: one language of a story run.
     */
    public static final class StoryRunItemTable {
        public static final String TABLE = "storyRunItems";
        public static final String[] PROJECTION = new String[] { "_id", "story_run_id", "language", "video_trailer_id", "voice_over_artist",
                "last_progress" };

        private StoryRunItemTable() {
        }
    }

    /**
     * Match codes for the registered patterns; CODE_STORY_RUN and CODE_STORY_RUN_ITEMS carry a run
     * id in path segment 1, which where() reads.
     */
    private static final int CODE_STORY_RUNS = 1;
    private static final int CODE_STORY_RUN = 2;
    private static final int CODE_STORY_RUN_ITEMS = 3;
    private static final int CODE_STORY_RUN_ITEMS_ANY = 4;

    /**
     * Static but assigned in the constructor, so these stay null until a StoryRunningFacade has
     * been built, and each new instance overwrites them with URIs for its context's package.
     */
    public static Uri CONTENT_URI_STORY_RUNS;
    public static Uri CONTENT_URI_STORY_RUN;
    public static Uri CONTENT_URI_STORY_RUN_ITEMS_ANY;

    public StoryRunningFacade(Context context) {
        super(context);
        addUri("storyRuns", CODE_STORY_RUNS);
        addUri("storyRun/#", CODE_STORY_RUN);
        addUri("storyRun/#/items", CODE_STORY_RUN_ITEMS);
        addUri("storyRunItems", CODE_STORY_RUN_ITEMS_ANY);
        // The authority comes from getAuthority, so the URIs follow the app's package name.
        // CONTENT_URI_STORY_RUN has no id, so it matches none of the registered patterns until a
        // run id is appended to it.
        String base = "content://" + getAuthority(context) + "/";
        CONTENT_URI_STORY_RUNS = Uri.parse(base + "storyRuns");
        CONTENT_URI_STORY_RUN = Uri.parse(base + "storyRun");
        CONTENT_URI_STORY_RUN_ITEMS_ANY = Uri.parse(base + "storyRunItems");
    }

    @Override
    public int getCurrentVersion() {
        // onUpgrade returns no statements, so version 1 is the only schema this facade describes.
        return 1;
    }

    @Override
    public String getName() {
        return "StoryRunning";
    }

    @Override
    public String getAuthority(Context context) {
        return context.getPackageName() + ".contentProvider.SQLite";
    }

    @Override
    public List<String> getCreateTableStatements() {
        // story_run_key is unique, so inserting a second run with the same key fails under
        // SQLite's default conflict handling. "if not exists" lets these statements run against a
        // database that already has the tables.
        return Arrays.asList(
                "create table if not exists storyRuns (_id integer primary key autoincrement, story_run_key text unique, in_app_purchase_key text, "
                        + "genre_key text, sound_producer text, story_writer text, duration integer default 0, sort_order integer default 0, "
                        + "purchaseable integer default 1, is_new integer default 0, available_until integer, release_date integer, "
                        + "selected_language text);",
                "create table if not exists storyRunItems (_id integer primary key autoincrement, story_run_id integer, language text, "
                        + "video_trailer_id text, voice_over_artist text, last_progress integer default 0);");
    }

    @Override
    public List<String> getCreateIndexStatements() {
        // Serves the story_run_id = ? filter that where() adds for "storyRun/#/items".
        return Arrays.asList("create index if not exists storyRunItems_story_run_id on storyRunItems (story_run_id);");
    }

    @Override
    public List<String> getCreateInitialDataStatements() {
        return new ArrayList<String>();
    }

    @Override
    public String getType(Uri uri) {
        // A single run gets the item MIME type and every list URI gets the dir type, following
        // Android's cursor MIME convention. Both item patterns share one type because they return
        // rows of the same table.
        switch (matchesUri(uri)) {
            case CODE_STORY_RUNS:
                return "vnd.android.cursor.dir/storyRuns";
            case CODE_STORY_RUN:
                return "vnd.android.cursor.item/storyRuns";
            case CODE_STORY_RUN_ITEMS:
            case CODE_STORY_RUN_ITEMS_ANY:
                return "vnd.android.cursor.dir/storyRunItems";
        }
        // Reached only for a URI that none of the four patterns matches.
        throw new IllegalArgumentException("uri does not match");
    }

    @Override
    public String getTable(int match) {
        switch (match) {
            case CODE_STORY_RUNS:
            case CODE_STORY_RUN:
                return StoryRunTable.TABLE;
            case CODE_STORY_RUN_ITEMS:
            case CODE_STORY_RUN_ITEMS_ANY:
                return StoryRunItemTable.TABLE;
        }
        // Returned for any code outside the four registered ones.
        return null;
    }

    @Override
    public List<String> onUpgrade(int from, int to) {
        return new ArrayList<String>();
    }

    @Override
    public Query query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // where[0] is the selection, narrowed if the URI has an id, and where[1] is that run id or
        // null; args() merges the id into the caller's arguments.
        String[] where = where(uri, selection, selectionArgs);
        return new Query(projection, where[0], args(where, selectionArgs), sortOrder);
    }

    @Override
    public Update update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        return new Update(values, where[0], args(where, selectionArgs));
    }

    @Override
    public Delete delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        return new Delete(where[0], args(where, selectionArgs));
    }

    /**
     * The selection narrowed to the story run in the URI, followed by that run's id.
     */
    private String[] where(Uri uri, String selection, String[] selectionArgs) {
        // Only the two patterns that carry an id are narrowed; for the list URIs the selection
        // passes through unchanged with a null id.
        int match = matchesUri(uri);
        if (match == CODE_STORY_RUN || match == CODE_STORY_RUN_ITEMS) {
            String column = match == CODE_STORY_RUN ? "_id" : "story_run_id";
            // Wrapping the caller's selection in parentheses keeps an OR inside it from escaping
            // the AND. Example: storyRun/7/items with selection "language = ? OR last_progress =
            // 0" gives "(language = ? OR last_progress = 0) AND story_run_id = ?".
            String where = selection == null ? column + " = ?" : "(" + selection + ") AND " + column + " = ?";
            // Segment 1 is the run id for both patterns: "storyRun/7" and "storyRun/7/items" split
            // into ["storyRun","7"] and ["storyRun","7","items"], and both give "7".
            return new String[] { where, uri.getPathSegments().get(1) };
        }
        return new String[] { selection, null };
    }

    private static String[] args(String[] where, String[] selectionArgs) {
        // With no id to bind, the caller's arguments are returned as they are, including null.
        if (where[1] == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // The id goes last because its placeholder comes last in the narrowed selection; for
        // example, args ["en"] with id "7" become ["en","7"].
        args.add(where[1]);
        return args.toArray(new String[args.size()]);
    }
}
