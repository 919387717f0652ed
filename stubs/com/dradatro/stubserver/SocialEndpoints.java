// Stand-in for the server's friends and leaderboard endpoints: friendships between the stub's
// users (request, accept, decline/remove, sync by update time), the user search and the distance
// leaderboard of a user and their friends, summed from the sessions the users synced. Also stands
// in for the Twitter API's status update (twitter4j pointed here by twitter4j.restBaseURL): it
// keeps the posted statuses; and for Twitter's sign-in (OAuth request token, authorization page,
// access token; twitter4j pointed here by twitter4j.oauth.requestTokenURL, authorizationURL and
// accessTokenURL): the page signs in the account whose screen name is the setting
// stubserver.twitter.screenName and allows the app, or denies it when that is not set.
package com.dradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SocialEndpoints
{
	/** Friendship states as the app stores them. */
	static final int PENDING = 4;
	static final int ACCEPTED = 2;
	static final int DECLINED = 8;
	static final int REMOVED = 16;

	private static final Pattern FRIENDSHIPS = Pattern.compile("^/users/(\\d+)/friendships(?:/(\\d+))?$");
	private static final Pattern LEADERBOARD = Pattern.compile("^/leaderboards/([^/]+)/([^/]+)$");

	private final StubServer server;
	private final Map<Long, JsonObject> friendships = new LinkedHashMap<Long, JsonObject>();
	private final List<String> tweets = new ArrayList<String>();
	/** The app's callback address of each request token not yet exchanged, and the verifiers given. */
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private long nextFriendshipId = 1;
	private long lastUpdate;

	SocialEndpoints(StubServer server)
	{
		this.server = server;
	}

	/** Null when the path is not one of these endpoints. */
	StubServer.Answer handle(String method, URI uri, byte[] body, String auth)
	{
		final String path = uri.getPath();
		final Map<String, String> query = query(uri.getRawQuery());
		final Matcher friendshipPath = FRIENDSHIPS.matcher(path);
		final Matcher leaderboardPath = LEADERBOARD.matcher(path);
		if (path.equals("/1.1/statuses/update.json") && method.equals("POST")) {
			return tweet(query(new String(body, StandardCharsets.UTF_8)).get("status"));
		}
		if (path.equals("/oauth/request_token") && method.equals("POST")) {
			return requestToken(oauth(auth, body).get("oauth_callback"));
		}
		if (path.equals("/oauth/authorize")) {
			return authorize(query.get("oauth_token"));
		}
		if (path.equals("/oauth/access_token") && method.equals("POST")) {
			return accessToken(oauth(auth, body));
		}
		if (!friendshipPath.matches() && !path.equals("/users") && !leaderboardPath.matches()) {
			return null;
		}
		synchronized (server) {
			if (server.outageStatus() != 0) {
				return server.json(server.outageStatus(), new JsonObject());
			}
			// the app's server takes a bearer token, the friends requests send access_token
			Long userId = auth != null && auth.startsWith("Bearer ") ? server.userOfToken(auth.substring(7)) : null;
			if (userId == null && query.containsKey("access_token")) {
				userId = server.userOfToken(query.get("access_token"));
			}
			if (userId == null) {
				return server.json(401, new JsonObject());
			}
			if (leaderboardPath.matches()) {
				return method.equals("GET") ? leaderboard(userId, query) : server.json(405, new JsonObject());
			}
			if (path.equals("/users")) {
				return method.equals("GET") ? search(userId, query) : server.json(405, new JsonObject());
			}
			if (Long.parseLong(friendshipPath.group(1)) != userId) {
				return server.json(403, new JsonObject());
			}
			final String friendshipId = friendshipPath.group(2);
			if (friendshipId == null && method.equals("GET")) {
				return sync(userId, query);
			}
			if (friendshipId == null && method.equals("POST")) {
				return request(userId, server.parseBody(body));
			}
			final JsonObject friendship = friendshipId == null ? null : friendships.get(Long.parseLong(friendshipId));
			if (friendship == null || !involves(friendship, userId)) {
				return server.json(404, new JsonObject());
			}
			if (method.equals("PUT")) {
				return accept(userId, friendship, server.parseBody(body));
			}
			if (method.equals("DELETE")) {
				// a request still pending is declined, a friendship is ended
				change(friendship, friendship.get("status").getAsInt() == PENDING ? DECLINED : REMOVED);
				return server.json(200, new JsonObject());
			}
			return server.json(405, new JsonObject());
		}
	}

	// ---- to fill the server from a test

	/** A friendship from one user to another in the given state. */
	long putFriendship(long initiatorId, long friendId, int status)
	{
		synchronized (server) {
			final JsonObject friendship = new JsonObject();
			final long id = nextFriendshipId++;
			friendship.addProperty("id", id);
			friendship.addProperty("initiatorId", initiatorId);
			friendship.addProperty("friendId", friendId);
			friendship.addProperty("createdAt", now());
			change(friendship, status);
			friendships.put(id, friendship);
			return id;
		}
	}

	List<String> tweets()
	{
		synchronized (server) {
			return new ArrayList<String>(tweets);
		}
	}

	/** The state of the friendship between the two users, 0 if there is none. */
	int friendshipStatus(long userId, long otherId)
	{
		synchronized (server) {
			final JsonObject friendship = between(userId, otherId);
			return friendship == null ? 0 : friendship.get("status").getAsInt();
		}
	}

	// ---- Twitter

	private StubServer.Answer tweet(String status)
	{
		// Status updates are taken with no OAuth check and no test for repeats, so the same text
		// posted twice is stored twice; Twitter refuses unsigned calls and duplicate statuses. The
		// answer holds only an id counted from 1 and the text, not Twitter's full status object.
		synchronized (server) {
			if (status == null || status.isEmpty()) {
				return server.json(403, new JsonObject());
			}
			tweets.add(status);
			final JsonObject result = new JsonObject();
			result.addProperty("id", tweets.size());
			result.addProperty("text", status);
			return server.json(200, result);
		}
	}

	/** The OAuth parameters of a call: those of its authorization header (OAuth name="value",...) and its form. */
	private static Map<String, String> oauth(String auth, byte[] body)
	{
		final Map<String, String> parameters = query(new String(body, StandardCharsets.UTF_8));
		parameters.putAll(query(auth == null || !auth.startsWith("OAuth ") ? null : auth.substring(6).replace("\"", "").replaceAll(",\\s*", "&")));
		return parameters;
	}

	private static StubServer.Answer form(int status, String body)
	{
		return new StubServer.Answer(status, body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
	}

	private StubServer.Answer requestToken(String callback)
	{
		// Signatures and consumer keys are never checked, and the returned token secret is random
		// and never looked at again; Twitter rejects a wrongly signed token request with 401.
		synchronized (server) {
			if (callback == null) {
				return form(401, "");
			}
			final String token = UUID.randomUUID().toString();
			requestTokens.put(token, callback);
			return form(200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		}
	}

	/** The sign-in page: on to the app's callback address, with a verifier or denied. */
	private StubServer.Answer authorize(String token)
	{
		// No sign-in page is shown. The 302 answer at once carries the app's callback address with
		// a verifier, or with denied when the screen-name setting is absent, whereas Twitter first
		// asks the user to sign in and to allow the app.
		synchronized (server) {
			final String callback = requestTokens.get(token);
			if (callback == null) {
				return form(404, "");
			}
			if (System.getProperty("stubserver.twitter.screenName") == null) {
				return new StubServer.Answer(302, (callback + "?denied=" + token).getBytes(StandardCharsets.UTF_8), "text/plain");
			}
			final String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			return new StubServer.Answer(302, (callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier).getBytes(StandardCharsets.UTF_8),
				"text/plain");
		}
	}

	/** The access token of the signed-in account, for a request token and its verifier. */
	private StubServer.Answer accessToken(Map<String, String> oauth)
	{
		synchronized (server) {
			final String token = oauth.get("oauth_token");
			final String screenName = System.getProperty("stubserver.twitter.screenName");
			// The verifier must match the one given by authorize for this request token. Both are
			// dropped once they are used, so each request token can be exchanged only once.
			if (token == null || screenName == null || !verifiers.containsKey(token) || !verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
				return form(401, "");
			}
			verifiers.remove(token);
			requestTokens.remove(token);
			// The user id is the screen name's hash with the sign bit cleared, so one screen name
			// always maps to the same id; Twitter gives the account's own id instead.
			final long userId = screenName.hashCode() & 0x7fffffffL;
			return form(200, "oauth_token=" + userId + "-" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + userId
				+ "&screen_name=" + java.net.URLEncoder.encode(screenName, StandardCharsets.UTF_8));
		}
	}

	// ---- friendships

	private StubServer.Answer request(long userId, JsonObject body)
	{
		final String friendId = body.has("data") ? relationshipId(body.getAsJsonObject("data"), "friend") : null;
		if (friendId == null || server.user(Long.parseLong(friendId)) == null || Long.parseLong(friendId) == userId) {
			return server.json(422, new JsonObject());
		}
		JsonObject friendship = between(userId, Long.parseLong(friendId));
		if (friendship != null && (friendship.get("status").getAsInt() == PENDING || friendship.get("status").getAsInt() == ACCEPTED)) {
			return server.json(409, new JsonObject());
		}
		if (friendship != null) {
			friendships.remove(friendship.get("id").getAsLong());
		}
		final long id = putFriendship(userId, Long.parseLong(friendId), PENDING);
		final JsonObject result = new JsonObject();
		result.add("data", resource(friendships.get(id), userId));
		return server.json(201, result);
	}

	/** Only the user a request was sent to can accept it. */
	private StubServer.Answer accept(long userId, JsonObject friendship, JsonObject body)
	{
		final JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
		final JsonObject attributes = data.has("attributes") ? data.getAsJsonObject("attributes") : new JsonObject();
		if (!attributes.has("status") || attributes.get("status").getAsInt() != ACCEPTED) {
			return server.json(422, new JsonObject());
		}
		if (friendship.get("status").getAsInt() != PENDING || friendship.get("friendId").getAsLong() != userId) {
			return server.json(403, new JsonObject());
		}
		change(friendship, ACCEPTED);
		final JsonObject result = new JsonObject();
		result.add("data", resource(friendship, userId));
		return server.json(200, result);
	}

	/** The user's friendships changed after filter[updated_since], oldest first, page[size] at a time. */
	private StubServer.Answer sync(long userId, Map<String, String> query)
	{
		final long since = query.containsKey("filter[updated_since]") ? Long.parseLong(query.get("filter[updated_since]")) : 0L;
		final int size = query.containsKey("page[size]") ? Integer.parseInt(query.get("page[size]")) : 100;
		final List<JsonObject> changed = new ArrayList<JsonObject>();
		for (JsonObject friendship : friendships.values()) {
			if (involves(friendship, userId) && friendship.get("updatedAt").getAsLong() > since) {
				changed.add(friendship);
			}
		}
		Collections.sort(changed, new Comparator<JsonObject>()
		{
			@Override
			public int compare(JsonObject a, JsonObject b)
			{
				return Long.compare(a.get("updatedAt").getAsLong(), b.get("updatedAt").getAsLong());
			}
		});
		final List<JsonObject> page = changed.subList(0, Math.min(size, changed.size()));
		final JsonArray data = new JsonArray();
		final JsonArray included = new JsonArray();
		long lastUpdatedAt = since;
		for (JsonObject friendship : page) {
			data.add(resource(friendship, userId));
			included.add(userResource(other(friendship, userId)));
			lastUpdatedAt = Math.max(lastUpdatedAt, friendship.get("updatedAt").getAsLong());
		}
		return server.json(200, document(data, included, lastUpdatedAt, changed.size() > page.size(), changed.size()));
	}

	// ---- search

	/** filter[name] (part of the name), filter[any_email] or filter[facebook_id] (comma lists). */
	private StubServer.Answer search(long userId, Map<String, String> query)
	{
		final int number = query.containsKey("page[number]") ? Integer.parseInt(query.get("page[number]")) : 1;
		final int size = query.containsKey("page[size]") ? Integer.parseInt(query.get("page[size]")) : 100;
		final List<Long> found = new ArrayList<Long>();
		for (Map.Entry<Long, JsonObject> user : server.allUsers().entrySet()) {
			if (user.getKey() != userId && matches(user.getValue(), query)) {
				found.add(user.getKey());
			}
		}
		final int from = Math.min(found.size(), Math.max(0, (number - 1) * size));
		final int to = Math.min(found.size(), from + size);
		final JsonArray data = new JsonArray();
		final JsonArray included = new JsonArray();
		for (Long id : found.subList(from, to)) {
			data.add(userResource(id));
			final JsonObject friendship = between(userId, id);
			if (friendship != null) {
				included.add(resource(friendship, userId));
			}
		}
		return server.json(200, document(data, included, null, to < found.size(), found.size()));
	}

	private static boolean matches(JsonObject user, Map<String, String> query)
	{
		if (query.containsKey("filter[name]")) {
			final String name = (StubServer.str(user, "firstName") + " " + StubServer.str(user, "lastName")).toLowerCase(Locale.US);
			return name.contains(query.get("filter[name]").toLowerCase(Locale.US).trim());
		}
		if (query.containsKey("filter[any_email]")) {
			final String email = StubServer.str(user, "email");
			for (String wanted : query.get("filter[any_email]").split(",")) {
				if (email != null && email.equalsIgnoreCase(wanted.trim())) {
					return true;
				}
			}
			return false;
		}
		if (query.containsKey("filter[facebook_id]")) {
			final String facebookId = StubServer.str(user, "facebookId");
			for (String wanted : query.get("filter[facebook_id]").split(",")) {
				if (facebookId != null && facebookId.equals(wanted.trim())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	// ---- leaderboard

	/**
	 * The user and their friends ranked by the distance of their sessions started between
	 * startTime and endTime; users without distance are not ranked. around=userId&limit=n gives n
	 * entries with the user in the middle (from the top when unranked); from=a&to=b gives the
	 * entries numbered a to b.
	 */
	private StubServer.Answer leaderboard(long userId, Map<String, String> query)
	{
		final long start = Long.parseLong(query.get("startTime"));
		final long end = Long.parseLong(query.get("endTime"));
		final Set<Long> members = new LinkedHashSet<Long>();
		members.add(userId);
		for (JsonObject friendship : friendships.values()) {
			if (involves(friendship, userId) && friendship.get("status").getAsInt() == ACCEPTED) {
				members.add(other(friendship, userId));
			}
		}
		final Map<Long, Float> scores = new HashMap<Long, Float>();
		for (Map.Entry<Integer, JsonObject> session : server.allSessions().entrySet()) {
			final Long owner = server.ownerOf(session.getKey());
			final JsonObject data = session.getValue();
			if (owner != null && members.contains(owner) && data.has("startTime") && data.has("distance")) {
				final long startTime = data.get("startTime").getAsLong();
				if (startTime >= start && startTime < end) {
					final Float score = scores.get(owner);
					scores.put(owner, (score == null ? 0f : score) + data.get("distance").getAsFloat());
				}
			}
		}
		final List<Long> ranked = new ArrayList<Long>();
		for (Long member : members) {
			if (scores.containsKey(member) && scores.get(member) > 0) {
				ranked.add(member);
			}
		}
		Collections.sort(ranked, new Comparator<Long>()
		{
			@Override
			public int compare(Long a, Long b)
			{
				final int byScore = Float.compare(scores.get(b), scores.get(a));
				return byScore != 0 ? byScore : Long.compare(a, b);
			}
		});
		int from;
		int to;
		if (query.containsKey("around")) {
			final int limit = Integer.parseInt(query.get("limit"));
			final int index = ranked.indexOf(Long.parseLong(query.get("around")));
			from = index == -1 ? 0 : Math.max(0, Math.min(index - limit / 2, ranked.size() - limit));
			to = Math.min(ranked.size(), from + limit);
		} else {
			from = Math.max(0, Integer.parseInt(query.get("from")) - 1);
			to = Math.min(ranked.size(), Integer.parseInt(query.get("to")));
		}
		final JsonArray entries = new JsonArray();
		int userPosition = -1;
		for (int i = from; i < to; i++) {
			final long member = ranked.get(i);
			final JsonObject user = server.user(member);
			final JsonObject entry = new JsonObject();
			entry.addProperty("entryNumber", i + 1);
			entry.addProperty("userId", member);
			entry.addProperty("name", (StubServer.str(user, "firstName") + " " + nullToEmpty(StubServer.str(user, "lastName"))).trim());
			entry.addProperty("score", scores.get(member));
			entry.addProperty("avatarUrl", StubServer.str(user, "avatarUrl"));
			entries.add(entry);
			if (member == userId) {
				userPosition = i - from;
			}
		}
		final JsonObject result = new JsonObject();
		result.add("entries", entries);
		result.addProperty("userPosition", userPosition);
		result.addProperty("totalEntries", ranked.size());
		return server.json(200, result);
	}

	// ---- helpers

	private void change(JsonObject friendship, int status)
	{
		friendship.addProperty("status", status);
		friendship.addProperty("updatedAt", now());
	}

	/** Strictly increasing, so a sync from the last update time never misses a change. */
	private long now()
	{
		lastUpdate = Math.max(lastUpdate + 1, System.currentTimeMillis());
		return lastUpdate;
	}

	private static boolean involves(JsonObject friendship, long userId)
	{
		return friendship.get("initiatorId").getAsLong() == userId || friendship.get("friendId").getAsLong() == userId;
	}

	private static long other(JsonObject friendship, long userId)
	{
		final long initiator = friendship.get("initiatorId").getAsLong();
		return initiator == userId ? friendship.get("friendId").getAsLong() : initiator;
	}

	private JsonObject between(long userId, long otherId)
	{
		for (JsonObject friendship : friendships.values()) {
			if (involves(friendship, userId) && other(friendship, userId) == otherId) {
				return friendship;
			}
		}
		return null;
	}

	/** The friendship as the given user sees it: user is them, friend the other one. */
	private static JsonObject resource(JsonObject friendship, long userId)
	{
		final JsonObject attributes = new JsonObject();
		attributes.addProperty("status", friendship.get("status").getAsInt());
		attributes.addProperty("initiator", friendship.get("initiatorId").getAsLong() == userId);
		attributes.addProperty("created_at", friendship.get("createdAt").getAsLong());
		attributes.addProperty("updated_at", friendship.get("updatedAt").getAsLong());
		final JsonObject relationships = new JsonObject();
		relationships.add("user", link(userId, "user"));
		relationships.add("friend", link(other(friendship, userId), "user"));
		final JsonObject resource = new JsonObject();
		resource.addProperty("id", friendship.get("id").getAsString());
		resource.addProperty("type", "friendship");
		resource.add("attributes", attributes);
		resource.add("relationships", relationships);
		return resource;
	}

	private JsonObject userResource(long id)
	{
		final JsonObject user = server.user(id);
		final JsonObject attributes = new JsonObject();
		attributes.addProperty("first_name", StubServer.str(user, "firstName"));
		attributes.addProperty("last_name", StubServer.str(user, "lastName"));
		attributes.addProperty("avatar_url", StubServer.str(user, "avatarUrl"));
		attributes.addProperty("country_code", StubServer.str(user, "countryCode"));
		final JsonObject resource = new JsonObject();
		resource.addProperty("id", String.valueOf(id));
		resource.addProperty("type", "user");
		resource.add("attributes", attributes);
		return resource;
	}

	private static JsonObject link(long id, String type)
	{
		final JsonObject data = new JsonObject();
		data.addProperty("id", String.valueOf(id));
		data.addProperty("type", type);
		final JsonObject link = new JsonObject();
		link.add("data", data);
		return link;
	}

	private static String relationshipId(JsonObject resource, String name)
	{
		if (!resource.has("relationships") || !resource.getAsJsonObject("relationships").has(name)) {
			return null;
		}
		final JsonObject link = resource.getAsJsonObject("relationships").getAsJsonObject(name);
		return link.has("data") ? StubServer.str(link.getAsJsonObject("data"), "id") : null;
	}

	private static JsonObject document(JsonArray data, JsonArray included, Long lastUpdatedAt, boolean more, int total)
	{
		final JsonObject meta = new JsonObject();
		if (lastUpdatedAt != null) {
			meta.addProperty("last_updated_at", lastUpdatedAt);
		}
		meta.addProperty("more_data_available", more);
		meta.addProperty("total_count", total);
		final JsonObject document = new JsonObject();
		document.add("data", data);
		document.add("included", included);
		document.add("meta", meta);
		return document;
	}

	private static String nullToEmpty(String value)
	{
		return value == null ? "" : value;
	}

	private static Map<String, String> query(String raw)
	{
		final Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				final int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
