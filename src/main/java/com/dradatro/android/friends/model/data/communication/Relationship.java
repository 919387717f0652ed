package com.dradatro.android.friends.model.data.communication;

/**
 * A link from one resource to another, e.g. a friendship's user and friend.
 */
public class Relationship {

    public Resource data;

    public Relationship() {
    }

    public Relationship(Resource data) {
        this.data = data;
    }

    public String getId() {
        return data == null ? null : data.id;
    }
}
