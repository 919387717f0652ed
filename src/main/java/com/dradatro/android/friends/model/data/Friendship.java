/*
 * Holds one row of the friendships table, plus a static cache of the table's column indices for
 * reading rows from a cursor. The fields of FriendshipIndex are shared by every caller: buildIndex
 * must run on a friendships cursor before the indices are used. A later call with a different
 * cursor overwrites them for everyone.
 */
package com.dradatro.android.friends.model.data;

import android.database.Cursor;

/**
 * A friendship between userId and friendId; status and initiator as stored in the friendships table.
 */
public class Friendship {

    public String id;
    public int status;
    public String userId;
    public String friendId;
    public long updatedAt;
    public long createdAt;
    public boolean initiator;

    public String getId() {
        return id;
    }

    public String getFriendId() {
        return friendId;
    }

    /**
     * Column indices of the friendships table, read from a cursor.
     */
    public static class FriendshipIndex {
        /**
         * Every index is -1 until buildIndex runs; getColumnIndex also returns -1 for a missing
         * column.
         */
        public static int id = -1;
        public static int status = -1;
        public static int userId = -1;
        public static int friendId = -1;
        public static int initiator = -1;
        public static int updatedAt = -1;
        public static int createdAt = -1;

        public static void buildIndex(Cursor cursor) {
            // A null cursor leaves the indices as they were.
            if (cursor == null) {
                return;
            }
            // The id is read from the "_id" column, not from an "id" column.
            id = cursor.getColumnIndex("_id");
            status = cursor.getColumnIndex("status");
            userId = cursor.getColumnIndex("userId");
            friendId = cursor.getColumnIndex("friendId");
            initiator = cursor.getColumnIndex("initiator");
            updatedAt = cursor.getColumnIndex("updatedAt");
            createdAt = cursor.getColumnIndex("createdAt");
        }
    }
}
