/*
 * Accepts a user id only when it is neither null, empty nor the string "-1".
 */
package com.dradatro.android.leaderboard.data;

import android.text.TextUtils;

public final class UserIdValidator
{
    private String userId;

    public UserIdValidator(String userId)
    {
        this.userId = userId;
    }

    public final boolean isValid()
    {
        return !TextUtils.isEmpty(this.userId) && !"-1".equals(this.userId);
    }
}
