/*
 * Loads one user's friends from the content provider in two queries. The first reads the
 * friendship rows that match the status filter; the second reads the user rows for the collected
 * friend ids, and each user is paired with its friendship through the id. The result follows the
 * order of the second query: first and last name ignoring case, or newest rowid first.
 */
package com.dradatro.android.friends.model;

import android.database.Cursor;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.Friendship;
import com.dradatro.android.friends.model.data.User;
import com.dradatro.android.friends.model.facade.UsersFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoadFriendsOperation extends BaseContentProviderManager.ContentProviderManagerOperation<List<Friend>> {

    private final FriendsContentManager contentManager;

    private final String userId;

    private final int status;

    final boolean sortByName;

    LoadFriendsOperation(FriendsContentManager contentManager, String userId, int status, boolean sortByName) {
        contentManager.super();
        this.contentManager = contentManager;
        this.userId = userId;
        this.status = status;
        this.sortByName = sortByName;
    }

    @Override
    public final void execute() {
        List<Friend> friends = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("userId=").append(userId);
        // Status 4 also requires initiator 0, and status 2 filters on status alone. Any other
        // value adds no status filter, so all of the user's friendships are loaded.
        if (status == 4) {
            where.append(" AND ");
            where.append("status=").append(4);
            where.append(" AND ");
            where.append("initiator=").append(0);
        } else if (status == 2) {
            where.append(" AND ");
            where.append("status=").append(2);
        }

        Cursor cursor = contentManager.resolver.query(UsersFacade.CONTENT_URI_FRIENDSHIPS, null, where.toString(), null, null);
        Friendship.FriendshipIndex.buildIndex(cursor);
        Map<String, Friendship> friendshipMap = new HashMap<>();
        // 64 is only the builder's starting capacity.
        FriendsContentManager.InClauseBuilder userIds = contentManager.new InClauseBuilder("_id IN (", ")", 64);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Friendship friendship = new Friendship();
            friendship.id = cursor.getString(cursor.getColumnIndex("_id"));
            friendship.status = cursor.getInt(cursor.getColumnIndex("status"));
            friendship.userId = cursor.getString(cursor.getColumnIndex("userId"));
            friendship.friendId = cursor.getString(cursor.getColumnIndex("friendId"));
            friendship.updatedAt = cursor.getLong(cursor.getColumnIndex("updatedAt"));
            friendship.createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
            friendship.initiator = cursor.getInt(cursor.getColumnIndex("initiator")) == 1 ? true : false;
            // The map is keyed by friendId, so if two rows share a friendId the later row wins.
            friendshipMap.put(friendship.friendId, friendship);
            // A null friend id is left out of the IN list but still goes into the map.
            if (friendship.friendId != null) {
                userIds.append(friendship.friendId);
            }
        }

        CursorHelper.closeCursor(cursor);
        // rowid DESC puts the most recently inserted user rows first.
        String orderBy = sortByName ? "firstName COLLATE NOCASE, lastName COLLATE NOCASE"
                : "rowid DESC";
        // If no friendship row matched, the selection is _id IN (), which matches no users, so the
        // result is an empty list.
        cursor = contentManager.resolver.query(UsersFacade.CONTENT_URI_USERS, null, userIds.build(), null, orderBy);
        User.UserIndex.buildIndex(cursor);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            User user = new User();
            user.id = cursor.getString(cursor.getColumnIndex("_id"));
            user.firstName = cursor.getString(cursor.getColumnIndex("firstName"));
            user.lastName = cursor.getString(cursor.getColumnIndex("lastName"));
            user.avatarUrl = cursor.getString(cursor.getColumnIndex("avatarUrl"));
            user.updatedAt = cursor.getLong(cursor.getColumnIndex("updatedAt"));
            user.createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
            // A user row with no friendship keyed by its id gets a null friendship.
            Friend friend = new Friend(user, friendshipMap.get(user.id));
            friends.add(friend);
        }
        CursorHelper.closeCursor(cursor);
        setResult(friends);
    }
}
