/*
 * Holds one row of the users table, plus a static cache of its column indices. The fields of
 * UserIndex are shared by every caller, so buildIndex must run on a users cursor before they are
 * read, and a later call replaces them for everyone. The cache has no index for countryCode or
 * cityName.
 */
package com.dradatro.android.friends.model.data;

import android.database.Cursor;

/**
 * A user as stored in the users table.
 */
public class User {

    public String id;
    public String firstName;
    public String lastName;
    public String avatarUrl;
    public String countryCode;
    public String cityName;
    public long updatedAt;
    public long createdAt;

    public String getId() {
        return id;
    }

    /**
     * Column indices of the users table, read from a cursor.
     */
    public static class UserIndex {
        public static int id = -1;
        public static int firstName = -1;
        public static int lastName = -1;
        public static int avatarUrl = -1;
        public static int updatedAt = -1;
        public static int createdAt = -1;

        public static void buildIndex(Cursor cursor) {
            // A null cursor leaves the indices as they were.
            if (cursor == null) {
                return;
            }
            // The id is read from the "_id" column.
            id = cursor.getColumnIndex("_id");
            firstName = cursor.getColumnIndex("firstName");
            lastName = cursor.getColumnIndex("lastName");
            avatarUrl = cursor.getColumnIndex("avatarUrl");
            updatedAt = cursor.getColumnIndex("updatedAt");
            createdAt = cursor.getColumnIndex("createdAt");
        }
    }
}
