/*
 * Holds the two links of a friendship resource.
 */
package com.dradatro.android.friends.model.data.communication;

/**
 * user is the side that owns the friendship and friend is the other user;
 * ResourceResponse.toFriendship reads them that way.
 */
public class Relationships {

    public Relationship user;
    public Relationship friend;
}
