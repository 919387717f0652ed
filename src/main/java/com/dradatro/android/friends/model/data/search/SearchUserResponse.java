package com.dradatro.android.friends.model.data.search;

import com.dradatro.android.friends.model.data.communication.Meta;
import com.dradatro.android.friends.model.data.communication.ResourceResponse;

/**
 * The users a search found, with the friendships to them that exist.
 */
public class SearchUserResponse extends ResourceResponse {

    public Meta getMetaData() {
        return getMeta();
    }
}
