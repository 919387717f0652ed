package com.dradatro.android.friends.model.events;

/**
 * Posted (sticky) when the friends were synced: the counts kept on the device and the HTTP status
 * of the sync.
 */
public class FriendsLoadedEvent {
    public int friendsCount;
    public int openRequestsCount;
    public int status;
}
