/*
 * Turns a server reply, whose resources arrive split between data and included, into Friend pairs
 * seen from one user's side. getFriends merges both lists and keeps the first user resource for
 * each id, in order of arrival. It then indexes the friendships by the other user's id and pairs
 * each user with its friendship, or with a status-0 placeholder when there is none. Friendships
 * whose user resource is absent are added last, with a user that has only an id.
 */
package com.dradatro.android.friends.model.data.communication;

import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.model.data.Friendship;
import com.dradatro.android.friends.model.data.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A response of user and friendship resources, in data and included, turned into Friends.
 */
public class ResourceResponse {

    public List<Resource> data;
    public List<Resource> included;
    public Meta meta;

    public Meta getMeta() {
        // A missing meta is replaced by an empty Meta, so moreDataAvailable reads false,
        // lastUpdatedAt reads null, and callers need no null check.
        return meta == null ? new Meta() : meta;
    }

    /**
     * One Friend per user resource other than userId. The friendship is the one whose friend is
     * that user; without one, the friendship has status 0 (none) and links userId to the user.
     */
    public List<Friend> getFriends(String userId) {
        Map<String, Resource> users = new HashMap<>();
        List<Resource> friendships = new ArrayList<>();
        // data is added before included, so a user in data wins over a user with the same id in
        // included.
        List<Resource> all = new ArrayList<>();
        if (data != null) {
            all.addAll(data);
        }
        if (included != null) {
            all.addAll(included);
        }
        List<String> userOrder = new ArrayList<>();
        for (Resource resource : all) {
            if ("friendship".equals(resource.type)) {
                friendships.add(resource);
            } else if ("user".equals(resource.type) && !users.containsKey(resource.id)) {
                users.put(resource.id, resource);
                userOrder.add(resource.id);
            }
        }
        Map<String, Friendship> byFriendId = new HashMap<>();
        for (Resource resource : friendships) {
            Friendship friendship = toFriendship(resource, userId);
            if (friendship.friendId != null) {
                // Friendships without a friend id are dropped. If two friendships name the same
                // friend, the later one in the merged list replaces the earlier.
                byFriendId.put(friendship.friendId, friendship);
            }
        }
        List<Friend> friends = new ArrayList<>();
        for (String id : userOrder) {
            // The given user also appears in responses but is never listed as their own friend.
            // With a null userId, no user is skipped this way.
            if (id == null || id.equals(userId)) {
                continue;
            }
            Friendship friendship = byFriendId.get(id);
            // For example, with users u1 and u2 and a friendship only to u2, u1 gets a placeholder
            // with userId and friendId set, status 0 and a null id.
            if (friendship == null) {
                friendship = new Friendship();
                friendship.userId = userId;
                friendship.friendId = id;
                friendship.status = 0;
            }
            friends.add(new Friend(toUser(users.get(id)), friendship));
        }
        // Removed friendships may come without their user.
        for (Friendship friendship : byFriendId.values()) {
            // For example, a friendship to u9 with no u9 user resource gives a Friend whose user
            // has only the id u9. These Friends follow HashMap order, so their order is not fixed.
            if (!users.containsKey(friendship.friendId)) {
                User user = new User();
                user.id = friendship.friendId;
                friends.add(new Friend(user, friendship));
            }
        }
        return friends;
    }

    private static Friendship toFriendship(Resource resource, String userId) {
        Friendship friendship = new Friendship();
        friendship.id = resource.id;
        friendship.userId = userId;
        if (resource.relationships != null) {
            // getId gives null when the link has no data.
            String ownerId = resource.relationships.user == null ? null : resource.relationships.user.getId();
            String friendId = resource.relationships.friend == null ? null : resource.relationships.friend.getId();
            // The server may list the friendship from the other user's side.
            if (friendId != null && friendId.equals(userId)) {
                friendId = ownerId;
            }
            friendship.friendId = friendId;
        }
        Attributes a = resource.attributes;
        if (a != null) {
            // Each missing attribute reads as 0 or false, and so does each field when there are no
            // attributes at all. A null status becomes 0, the same value the placeholder
            // friendships get.
            friendship.status = a.status == null ? 0 : a.status;
            friendship.initiator = a.initiator != null && a.initiator;
            friendship.createdAt = a.createdAt == null ? 0 : a.createdAt;
            friendship.updatedAt = a.updatedAt == null ? 0 : a.updatedAt;
        }
        return friendship;
    }

    private static User toUser(Resource resource) {
        User user = new User();
        // toUser receives users.get(id) only for ids taken from userOrder, so the resource here is
        // never null.
        user.id = resource.id;
        Attributes a = resource.attributes;
        if (a != null) {
            user.firstName = a.firstName;
            user.lastName = a.lastName;
            user.avatarUrl = a.avatarUrl;
            user.countryCode = a.countryCode;
            user.cityName = a.cityName;
            user.createdAt = a.createdAt == null ? 0 : a.createdAt;
            user.updatedAt = a.updatedAt == null ? 0 : a.updatedAt;
        }
        return user;
    }
}
