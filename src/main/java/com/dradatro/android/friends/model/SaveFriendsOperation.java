/*
 * Applies a batch of deletions and upserts to the users and friendships tables between
 * contentManager.begin and commit. It first deletes the friendship and user rows of the friends to
 * remove, then reads the ids still stored. For each friend to save, it updates the friendship and
 * user rows whose ids already exist and inserts the others. Any exception calls rollback and sets
 * the result to false; otherwise the result is true after commit.
 */
package com.dradatro.android.friends.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.facade.UsersFacade;

import java.util.HashSet;
import java.util.List;

final class SaveFriendsOperation extends BaseContentProviderManager.ContentProviderManagerOperation<Boolean> {

    final FriendsContentManager contentManager;

    /**
     * Both lists are raw; execute casts their elements to Friend.
     */
    final List friendsToRemove;

    final List friendsToSave;

    SaveFriendsOperation(FriendsContentManager contentManager, List friendsToRemove, List friendsToSave) {
        contentManager.super();
        this.contentManager = contentManager;
        this.friendsToRemove = friendsToRemove;
        this.friendsToSave = friendsToSave;
    }

    @Override
    public final void execute() {
        // Both builders take their starting size from the remove list, at 15 characters per id.
        FriendsContentManager.InClauseBuilder userIds = contentManager.new InClauseBuilder("_id IN (", ")", friendsToRemove.size() * 15);
        FriendsContentManager.InClauseBuilder friendshipIds = contentManager.new InClauseBuilder("_id IN (", ")", friendsToRemove.size() * 15);
        for (int i = 0; i < this.friendsToRemove.size(); i++) {
            Friend friend = (Friend) friendsToRemove.get(i);
            // Null ids are skipped on their own, so a friend with only a user id still has its
            // user row deleted.
            if (friend.user.id != null) {
                userIds.append(friend.user.id);
            }
            if (friend.friendship.id != null) {
                friendshipIds.append(friend.friendship.id);
            }
        }
        try {
            contentManager.begin();
            // With an empty remove list both selections become _id IN (), so nothing is deleted.
            contentManager.resolver.delete(UsersFacade.CONTENT_URI_FRIENDSHIPS, friendshipIds.build(), null);
            contentManager.resolver.delete(UsersFacade.CONTENT_URI_USERS, userIds.build(), null);
            // Stored ids are read after the deletions, so a friend that is both removed and saved
            // is inserted again rather than updated.
            Cursor idCursor = contentManager.resolver.query(UsersFacade.CONTENT_URI_FRIENDSHIPS, new String[] { "_id" }, null, null, null);
            HashSet<String> ids = new HashSet<>();
            for (idCursor.moveToFirst(); !idCursor.isAfterLast(); idCursor.moveToNext()) {
                String id = idCursor.getString(idCursor.getColumnIndex("_id"));
                ids.add(id);
            }
            CursorHelper.closeCursor(idCursor);
            // getUserIds likewise runs after the user deletions.
            HashSet<String> storedUserIds = contentManager.getUserIds();
            for (Friend friend : (List<Friend>) friendsToSave) {
                ContentValues friendshipValues = new ContentValues();
                friendshipValues.put("_id", friend.friendship.id);
                friendshipValues.put("userId", friend.friendship.userId);
                friendshipValues.put("friendId", friend.friendship.friendId);
                friendshipValues.put("status", friend.friendship.status);
                // The initiator boolean is read back by LoadFriendsOperation and
                // updateFriendshipStatus, which compare the column to 1.
                friendshipValues.put("initiator", friend.friendship.initiator);
                friendshipValues.put("updatedAt", friend.friendship.updatedAt);
                friendshipValues.put("createdAt", friend.friendship.createdAt);
                // For example, with stored friendship ids {a, b}, a friend whose friendship id is
                // c is inserted, while one with id a updates that row.
                if (ids.contains(friend.friendship.id)) {
                    contentManager.resolver.update(UsersFacade.CONTENT_URI_FRIENDSHIPS, friendshipValues, "_id=?", new String[] { friend.friendship.id });
                } else {
                    contentManager.resolver.insert(UsersFacade.CONTENT_URI_FRIENDSHIPS, friendshipValues);
                }
                ContentValues userValues = new ContentValues();
                userValues.put("_id", friend.user.id);
                userValues.put("firstName", friend.user.firstName);
                userValues.put("lastName", friend.user.lastName);
                userValues.put("avatarUrl", friend.user.avatarUrl);
                // cityName and countryCode are written here, though LoadFriendsOperation does not
                // read them back.
                userValues.put("cityName", friend.user.cityName);
                userValues.put("countryCode", friend.user.countryCode);
                if (storedUserIds.contains(friend.user.id)) {
                    contentManager.resolver.update(UsersFacade.CONTENT_URI_USERS, userValues, "_id=?", new String[] { friend.user.id });
                } else {
                    contentManager.resolver.insert(UsersFacade.CONTENT_URI_USERS, userValues);
                }
            }
            contentManager.commit();
        } catch (Exception e) {
            // An exception from any step, the deletions included, leads here; rollback is called
            // and the result is false.
            contentManager.rollback();
            setResult(false);
            return;
        }
        // Reached only after commit, so the result is true.
        setResult(true);
    }
}
