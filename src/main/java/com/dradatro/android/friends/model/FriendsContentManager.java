/*
 * Wraps the content provider for users and friendships behind a lazily created singleton that
 * holds the application context's resolver. Saving, counting and loading are handed to operation
 * objects that read the package-private resolver field. Counts and loads call the operation's
 * execute and read its result right away; saves are passed to the base class execute.
 * updateFriendshipStatus merges stored friendship state into freshly fetched Friend objects, and
 * InClauseBuilder builds the escaped id lists used in selections.
 */
package com.dradatro.android.friends.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.facade.UsersFacade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class FriendsContentManager extends BaseContentProviderManager {

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static FriendsContentManager instance;
    final ContentResolver resolver;
    private final Context context;

    private FriendsContentManager(Context context) {
        // Both fields use the application context, so the singleton does not keep an Activity
        // alive.
        this.resolver = context.getApplicationContext().getContentResolver();
        this.context = context.getApplicationContext();
    }

    public static FriendsContentManager getInstance(Context context) {
        if (instance == null) {
            instance = new FriendsContentManager(context);
        }
        return instance;
    }

    public final void saveFriends(List<Friend> friendsToSave, List<Friend> friendsToDelete) {
        // SaveFriendsOperation takes the delete list before the save list, the reverse of this
        // method's parameter order.
        execute(new SaveFriendsOperation(this, friendsToDelete, friendsToSave));
    }

    public final int countPendingRequests(String userId) {
        ContentProviderManagerOperation<Integer> operation = new CountPendingRequestsOperation(this, userId);
        operation.execute();
        return operation.getResult();
    }

    public final int countFriends(String userId) {
        ContentProviderManagerOperation<Integer> operation = new CountFriendsOperation(this, userId);
        operation.execute();
        return operation.getResult();
    }

    public final List<Friend> loadFriends(String userId, int status, boolean sortByName) {
        ContentProviderManagerOperation<List<Friend>> operation = new LoadFriendsOperation(this, userId, status, sortByName);
        operation.execute();
        return operation.getResult();
    }

    public final HashSet<String> getUserIds() {
        // Collects every stored user id; SaveFriendsOperation uses this set to choose between
        // update and insert.
        Cursor cursor = resolver.query(UsersFacade.CONTENT_URI_USERS, new String[] { "_id" }, null, null,
                null);
        HashSet<String> ids = new HashSet<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            ids.add(id);
        }
        CursorHelper.closeCursor(cursor);
        return ids;
    }

    public final void updateFriendshipStatus(List<Friend> friends, String userId) {
        // An empty list returns before any query runs.
        if (friends.isEmpty()) {
            return;
        }
        // The capacity allows 15 characters per id as a starting size; the StringBuilder grows
        // past it when needed.
        InClauseBuilder builder = new InClauseBuilder("friendId IN (", ")", friends.size() * 15);
        Map<String, Friend> idToFriendMapping = new HashMap<>(friends.size());
        for (Friend friend : friends) {
            // Only friends whose friendship belongs to the given userId are matched; all others
            // are neither queried nor changed.
            if (friend.friendship.userId.equals(userId)) {
                idToFriendMapping.put(friend.friendship.getFriendId(), friend);
                builder.append(friend.friendship.getFriendId());
            }
        }
        String inClauseString = builder.build();
        Cursor cursor = resolver
                .query(UsersFacade.CONTENT_URI_FRIENDSHIPS, new String[] { "friendId", "initiator",
                        "status" }, inClauseString, null, null);

        // A null cursor or no matching rows leaves the list as it was.
        if (cursor == null || !cursor.moveToFirst()) {
            CursorHelper.closeCursor(cursor);
            return;
        }
        do {
            final String friendId = cursor.getString(cursor.getColumnIndex("friendId"));
            final int status = cursor.getInt(cursor.getColumnIndex("status"));
            final boolean wasInitiator = cursor.getInt(cursor.getColumnIndex("initiator")) == 1;

            Friend friend = idToFriendMapping.get(friendId);
            if (friend != null) {
                // For example, a stored status 8 resets the friend to 0, and status 4 with
                // initiator 0 removes the friend from the list. Any other row, such as status 2 or
                // status 4 with initiator 1, copies its status and initiator onto the friend.
                boolean handleDeny = status == 8;
                boolean handleUnknown = !wasInitiator && status == 4;
                if (handleDeny) {
                    friend.friendship.status = 0;
                } else if (handleUnknown) {
                    // The removal changes the caller's list, so the caller sees it shrink; the
                    // loop walks the cursor, not the list.
                    friends.remove(friend);
                } else {
                    friend.friendship.initiator = wasInitiator;
                    friend.friendship.status = status;
                }
            }
        } while (cursor.moveToNext());
        CursorHelper.closeCursor(cursor);
    }

    public final void clearCache() {
        // Deletes every row in both tables, since no selection is given.
        resolver.delete(UsersFacade.CONTENT_URI_USERS, null, null);
        resolver.delete(UsersFacade.CONTENT_URI_FRIENDSHIPS, null, null);
    }

    // Builds an SQL "IN (...)" clause out of escaped values
    final class InClauseBuilder {

        /**
         * Tracks whether a comma is needed before the next value.
         */
        private boolean first = true;

        private final String suffix;

        private StringBuilder builder;

        public InClauseBuilder(String prefix, String suffix, int expectedLength) {
            this.suffix = suffix;
            builder = new StringBuilder(expectedLength);
            builder.append(prefix);
        }

        /**
         * For example, new InClauseBuilder("friendId IN (", ")", n) with append("a"), append("b")
         * and then build() gives friendId IN ('a','b').
         */
        public void append(String part) {
            if (first) {
                first = false;
            } else {
                builder.append(",");
            }
            // sqlEscapeString wraps the value in single quotes and doubles any quotes inside it,
            // so ids are compared as strings.
            builder.append(DatabaseUtils.sqlEscapeString(part));
        }

        public String build() {
            // Each call appends the suffix again, so build should be called only once per builder.
            builder.append(suffix);
            return builder.toString();
        }
    }
}
