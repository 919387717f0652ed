/*
 * Carries the new user id; LoginCallback fires it when the logged-in id changes.
 */
package com.dradatro.android.common.util.events;

public final class UserIdEvent extends BaseEvent {
    private final long userId;

    public UserIdEvent(long userId) {
        super(1);
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
