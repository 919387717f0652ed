package com.dradatro.android.friends.model.data.communication;

/**
 * One resource of a request or response: its id, type ("user" or "friendship"), attributes and
 * relationships.
 */
public class Resource {

    public String id;
    public String type;
    public Attributes attributes;
    public Relationships relationships;

    public Resource() {
    }

    public Resource(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
