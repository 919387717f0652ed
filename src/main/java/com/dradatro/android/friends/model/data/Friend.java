package com.dradatro.android.friends.model.data;

/**
 * A user together with the friendship that links them to the logged-in user.
 */
public class Friend {

    public User user;
    public Friendship friendship;

    public Friend() {
    }

    public Friend(User user, Friendship friendship) {
        this.user = user;
        this.friendship = friendship;
    }
}
