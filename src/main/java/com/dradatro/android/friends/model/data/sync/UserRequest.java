package com.dradatro.android.friends.model.data.sync;

import com.dradatro.android.friends.model.data.communication.Resource;

/**
 * A request body carrying one resource.
 */
public class UserRequest {

    public Resource data;
}
