/*
 * Describes a content-provider schema for users and friendships. It registers three URI paths with
 * integer match codes, publishes content URIs built from an authority derived from the app's
 * package name, and supplies the CREATE TABLE statements for the users and friendships tables. The
 * base class resolves incoming URIs to a match code, and getTable turns that code into the SQL
 * source to query. The friend path reads a join of both tables rather than a table of its own.
 * Version 1 has no indexes, seed rows or upgrade steps.
 */
package com.dradatro.android.friends.model.facade;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.util.SqlTableBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsersFacade extends ContentProviderFacade {

    public static final String USERS_PATH = "users";

    public static final String FRIENDSHIPS_PATH = "friendships";

    public static final String FRIENDS_PATH = "friend";

    public static final int USERS_CODE = 1;

    public static final int FRIENDSHIPS_CODE = 2;

    public static final int FRIENDS_CODE = 3;

    /**
     * The constructor sets these three URIs each time an instance is created; they are null before
     * the first construction.
     */
    public static Uri CONTENT_URI_USERS;

    public static Uri CONTENT_URI_FRIENDSHIPS;

    public static Uri CONTENT_URI_FRIENDS;

    /**
     * Static, but each instance recomputes it on its first getAuthority call, because the flag
     * below is per instance. For a package "a.b" the value is "a.b.contentProvider.SQLite".
     */
    private static String authority;

    private boolean authorityResolved = false;

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public String getName() {
        return "UsersFacade";
    }

    @Override
    public String getAuthority(Context context) {

        if (!authorityResolved) {
            authority = context.getPackageName() + ".contentProvider.SQLite";
            authorityResolved = true;
        }
        return authority;
    }

    public UsersFacade(Context context) {
        super(context);
        // Replaces only the local parameter; super has already received the caller's context.
        context = context.getApplicationContext();
        addUri(USERS_PATH, USERS_CODE);
        addUri(FRIENDSHIPS_PATH, FRIENDSHIPS_CODE);
        addUri(FRIENDS_PATH, FRIENDS_CODE);
        CONTENT_URI_USERS = Uri.parse("content://" + getAuthority(context) + "/" + USERS_PATH);
        CONTENT_URI_FRIENDSHIPS = Uri.parse("content://" + getAuthority(context) + "/" + FRIENDSHIPS_PATH);
        CONTENT_URI_FRIENDS = Uri.parse("content://" + getAuthority(context) + "/" + FRIENDS_PATH);
    }

     @Override public List<String> getCreateTableStatements() {

         return Arrays.asList(
            new SqlTableBuilder("users")
              .addColumn("_id", "text")
              .addColumn("firstName", "text")
              .addColumn("lastName", "text")
              .addColumn("avatarUrl", "text")
              .addColumn("countryCode", "text")
              .addColumn("cityName", "text")
            .addColumn("updatedAt", "numeric", "0")
            .addColumn("createdAt", "numeric", "0")
            .build(),
            new SqlTableBuilder("friendships")
              .addColumn("_id", "text")
              .addColumn("status", "numeric", "2")
              .addColumn("userId", "numeric")
              .addColumn("friendId", "numeric")
              .addColumn("initiator", "numeric")
            .addColumn("updatedAt", "numeric", "0")
            .addColumn("createdAt", "numeric", "0")
            .build());
    }

    @Override public List<String> getCreateIndexStatements() {
        return new ArrayList<>(0);
    }

    @Override public List<String> getCreateInitialDataStatements() {

         return new ArrayList<>();
     }

    @Override
    public String getType(Uri uri) {

        // A known code returns its path name; any other URI ends in the exception below.
        switch (matchesUri(uri)) {
            case USERS_CODE:
                return USERS_PATH;
            case FRIENDSHIPS_CODE:
                return FRIENDSHIPS_PATH;
            case FRIENDS_CODE:
                return FRIENDS_PATH;
        }

        throw new IllegalArgumentException("uri does not match");
    }

    @Override
    public String getTable(int match) {

        switch (match) {
            case USERS_CODE:
                return USERS_PATH;
            case FRIENDSHIPS_CODE:
                return FRIENDSHIPS_PATH;
            case FRIENDS_CODE:
                // The friend path has no table of its own: it reads friendships joined to users
                // where friendships.friendId equals users._id, so each row pairs a friendship with
                // the friend's user columns.
                return String.format("%s INNER JOIN %s ON (%s.%s = %s.%s)",
                  FRIENDSHIPS_PATH, USERS_PATH,
                  FRIENDSHIPS_PATH, "friendId",
                  USERS_PATH, "_id");
        }

        // Unknown codes give null here instead of the exception that getType throws.
        return null;
    }

    @Override
    public List<String> onUpgrade(int from, int to) {

        return new ArrayList<>(0);
    }
}
