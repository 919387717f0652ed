/*
 * Counts one user's stored friendship rows with status 2, the value acceptFriendship writes on
 * success. A single count(*) query runs through the content manager's resolver, and the number is
 * returned through setResult.
 */
package com.dradatro.android.friends.model;

import android.database.Cursor;

import com.dradatro.android.common.contentProvider.BaseContentProviderManager;
import com.dradatro.android.common.contentProvider.CursorHelper;
import com.dradatro.android.friends.model.facade.UsersFacade;

final class CountFriendsOperation extends BaseContentProviderManager.ContentProviderManagerOperation<Integer> {

    final FriendsContentManager contentManager;

    final String userId;

    CountFriendsOperation(FriendsContentManager contentManager, String userId) {
        contentManager.super();
        this.contentManager = contentManager;
        this.userId = userId;
    }

    @Override
    public final void execute() {
        Cursor cursor = contentManager.resolver.query(UsersFacade.CONTENT_URI_FRIENDSHIPS, new String[] { "count(*) AS count" },
                "status=2 AND userId=" + userId, null, null);
        int count = 0;
        // An empty cursor leaves the count at 0. The cursor is closed before the result is set.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        CursorHelper.closeCursor(cursor);
        setResult(count);
    }
}
