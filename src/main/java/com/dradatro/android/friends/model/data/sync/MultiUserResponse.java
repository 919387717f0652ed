package com.dradatro.android.friends.model.data.sync;

import com.dradatro.android.friends.model.data.communication.ResourceResponse;

/**
 * The friendships of a user with their users, one page of a sync.
 */
public class MultiUserResponse extends ResourceResponse {
}
