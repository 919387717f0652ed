/*
 * Static helpers that turn Friend objects and search terms into the request bodies and query maps
 * that CommunicationInterface sends. Each friendship body wraps one Resource of type "friendship"
 * in a UserRequest. The three public search methods differ only in how they build the search
 * value, and all go through the private searchRequest.
 */
package com.dradatro.android.friends.model.communication;

import android.text.TextUtils;

import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.communication.Attributes;
import com.dradatro.android.friends.model.data.communication.Relationship;
import com.dradatro.android.friends.model.data.communication.Relationships;
import com.dradatro.android.friends.model.data.communication.Resource;
import com.dradatro.android.friends.model.data.sync.UserRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the bodies and query parameters of the friends requests.
 */
public final class RequestBuilder {

    /**
     * Only static helpers; no instances.
     */
    private RequestBuilder() {
    }

    /**
     * A new friendship to the friend's user; the server sets the status (4, pending).
     */
    public static UserRequest getRequestFriendshipRequest(Friend friend) {
        // The id is null because the friendship does not exist yet. No attributes are set, so no
        // status is sent, and the friend is linked through relationships.friend.
        Resource resource = new Resource(null, "friendship");
        resource.relationships = new Relationships();
        resource.relationships.friend = new Relationship(new Resource(friend.user.id, "user"));
        UserRequest request = new UserRequest();
        request.data = resource;
        return request;
    }

    /**
     * The friend's friendship with status 2 (accepted).
     */
    public static UserRequest getAcceptFriendshipRequest(Friend friend) {
        // friend.friendship must be set, because its id identifies the friendship to update. The
        // attributes carry only the new status.
        Resource resource = new Resource(friend.friendship.id, "friendship");
        resource.attributes = new Attributes();
        resource.attributes.status = 2;
        UserRequest request = new UserRequest();
        request.data = resource;
        return request;
    }

    public static Map<String, String> userSearchRequest(String pattern, String filter, int page, int size) {
        return searchRequest(pattern, filter, page, size);
    }

    public static Map<String, String> emailUserSearchRequest(List<String> emails, String filter, int page, int size) {
        // The addresses are joined with commas, so ["a", "b"] becomes "a,b".
        return searchRequest(TextUtils.join(",", emails), filter, page, size);
    }

    public static Map<String, String> facebookUserSearchRequest(List<String> facebookIds, String filter, int page, int size) {
        return searchRequest(TextUtils.join(",", facebookIds), filter, page, size);
    }

    private static Map<String, String> searchRequest(String value, String filter, int page, int size) {
        Map<String, String> params = new HashMap<>();
        // The filter name goes inside the brackets. For example, filter "name", page 2 and size 50
        // give filter[name]=value, page[number]=2, page[size]=50 and include=friendships.
        params.put("filter[" + filter + "]", value);
        params.put("page[number]", String.valueOf(page));
        params.put("page[size]", String.valueOf(size));
        // Asks the server to include the friendships, which ResourceResponse.getFriends pairs with
        // the users it finds.
        params.put("include", "friendships");
        return params;
    }
}
