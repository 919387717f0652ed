// Stand-in for the app's server (its webservice) and, when reached as an HTTP proxy through the
// http.proxyHost/http.proxyPort settings, for the outside services the app calls over plain HTTP
// (URL shortener, weather, geocoding, map tiles: see OutsideServices); also for the asset host's
// story run catalogue and the audio bucket's story run files. Keeps what it is sent in memory and
// answers from it. Start: java -cp target/classes:GSON_JAR com.dradatro.stubserver.StubServer 8080
package com.dradatro.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer implements HttpHandler
{
	private final HttpServer server;
	private final OutsideServices outside;
	private final SocialEndpoints social;
	private final Gson gson = new Gson();

	// ---- what the server keeps
	private final JsonObject appSettings = new JsonObject();
	private final List<JsonObject> appEvents = new ArrayList<JsonObject>();
	private final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
	private final Map<Long, String> passwords = new HashMap<Long, String>();
	private final Map<String, Long> facebookTokens = new HashMap<String, Long>();
	private final Map<String, Long> providerIds = new HashMap<String, Long>();
	private final Map<String, Long> accessTokens = new HashMap<String, Long>();
	private final Map<Long, byte[]> avatars = new HashMap<Long, byte[]>();
	private final Set<String> passwordResets = new HashSet<String>();
	private final Map<Integer, JsonObject> sessions = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, Long> sessionOwners = new HashMap<Integer, Long>();
	private final Map<Integer, JsonObject> liveSessions = new HashMap<Integer, JsonObject>();
	private final Map<Integer, Long> deletedSessions = new HashMap<Integer, Long>();
	private final VoicePacks voicePacks = new VoicePacks();
	private final List<JsonObject> photos = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> routes = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> routeTraces = new HashMap<String, JsonObject>();
	/** The route lists of the user (bookmarked, owned, used): their route ids. */
	private final Map<String, Set<String>> routeDirectories = new LinkedHashMap<String, Set<String>>();
	private final Map<Integer, JsonObject> trainingPlans = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Long, Set<Integer>> boughtPlans = new HashMap<Long, Set<Integer>>();
	private final Map<Long, Set<String>> storyRuns = new HashMap<Long, Set<String>>();
	private final JsonArray storyRunCatalogue = new JsonArray();
	private final Map<String, Integer> subscriptionMonths = new HashMap<String, Integer>();
	private final Map<Long, JsonObject> subscriptions = new HashMap<Long, JsonObject>();
	private final Map<String, Long> subscriptionTokens = new HashMap<String, Long>();
	private final Map<String, JsonObject> promoCodes = new HashMap<String, JsonObject>();
	private final Map<Long, JsonObject> redeemedPromotions = new HashMap<Long, JsonObject>();
	private final Map<String, Set<Long>> promoRedeemers = new HashMap<String, Set<Long>>();
	private long nextUserId = 1;
	private int nextSessionId = 1;
	private int nextAssetId = 1;
	private long lastChange;
	private int outageStatus;

	public StubServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		outside = new OutsideServices(this);
		social = new SocialEndpoints(this);
		seed();
	}

	public static void main(String[] args) throws IOException
	{
		final StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		stub.start();
		System.out.println("stub server on " + stub.getBaseUrl());
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/** Settings, one route, two training plans and the promo codes the server starts with. */
	private void seed()
	{
		appSettings.addProperty("adRequestInterval", 60);
		appSettings.addProperty("elevationServiceCanyonThreshold", 30);
		appSettings.addProperty("elevationServiceRefreshRate", 300);
		appSettings.addProperty("enableCrossPromoScreen", true);
		appSettings.addProperty("flatGradientZoneBorderHigh", 2.0f);
		appSettings.addProperty("flatGradientZoneBorderLow", -2.0f);
		appSettings.addProperty("goodGpsAccuracy", 20.0f);
		appSettings.addProperty("goodGpsModuleQuality", true);
		appSettings.addProperty("gpsLostTimeout", 30000);
		appSettings.addProperty("hrmDongleNoiseThreshold", 5);
		appSettings.addProperty("loginRequiredForPromoCode", false);
		appSettings.addProperty("maxAverageFilterDistanceFactor", 3.0f);
		appSettings.addProperty("maxGeoImageSize", 1024);
		appSettings.addProperty("maxGpsPositionAge", 10000);
		appSettings.addProperty("maxValidGpsAccuracy", 50.0f);
		appSettings.addProperty("showRateDialog", true);
		appSettings.addProperty("speedFilterForInvalidAcceleration", 10.0f);
		appSettings.addProperty("upsellingAdFrequencySessionCompleted", 3);
		appSettings.addProperty("weatherCacheTimeout", 1800000);
		appSettings.addProperty("useDradatroElevationService", false);
		final JsonObject liveTracking = new JsonObject();
		liveTracking.addProperty("maxNumberOfLocations", 100);
		// seconds, as the live tracking module reads it
		liveTracking.addProperty("updateInterval", 30);
		appSettings.add("liveTracking", liveTracking);
		final JsonObject autoPause = new JsonObject();
		autoPause.addProperty("minGpsAccuracyEnter", 25.0f);
		autoPause.addProperty("minGpsAccuracyExit", 15.0f);
		autoPause.addProperty("allowed", true);
		appSettings.add("autoPause", autoPause);

		final JsonObject route = new JsonObject();
		route.addProperty("id", "r1");
		route.addProperty("name", "Forest loop");
		route.addProperty("sportTypeId", 3);
		route.addProperty("distance", 12000);
		route.addProperty("elevationGain", 45);
		route.addProperty("elevationLoss", 35);
		route.addProperty("createdAt", 1400000000000L);
		route.addProperty("latitude", 48.3f);
		route.addProperty("longitude", 14.3f);
		final float[][] forestLoop = { { 14.3f, 48.3f, 300f }, { 14.305f, 48.302f, 320f }, { 14.31f, 48.305f, 345f },
			{ 14.314f, 48.309f, 330f }, { 14.318f, 48.312f, 310f } };
		route.addProperty("encodedTrace", encodePolyline(forestLoop));
		putRoute(route, encodeRouteTrace(forestLoop), 5);
		putRouteDirectory("bookmarked", "r1");

		putTrainingPlan(1, "Base endurance", 3);
		putTrainingPlan(2, "Hill climbing", 3);

		putStoryRun("story_run_adventure_1", "adventure", 1, false);
		putStoryRun("story_run_fantasy_1", "fantasy", 2, true);
		subscriptionMonths.put("gold_monthly", 1);
		subscriptionMonths.put("gold_yearly", 12);

		final JsonObject features = new JsonObject();
		features.addProperty("noAds", true);
		features.addProperty("routes", true);
		putPromoCode("FREERIDE", features, null, 100);
		final JsonObject products = new JsonObject();
		final JsonArray runs = new JsonArray();
		runs.add("storyrun_forest");
		products.add("storyRuns", runs);
		putPromoCode("STORYRUN", new JsonObject(), products, 100);
	}

	// ---- to fill the server from a test

	/** Puts routes into one of the route lists (bookmarked, owned, used) that the route sync sends. */
	public synchronized void putRouteDirectory(String directoryId, String... routeIds)
	{
		if (!routeDirectories.containsKey(directoryId)) {
			routeDirectories.put(directoryId, new java.util.LinkedHashSet<String>());
		}
		for (String routeId : routeIds) {
			routeDirectories.get(directoryId).add(routeId);
		}
	}

	/**
	 * A route trace as the server sends it: Base64 of the point count, then per point longitude,
	 * latitude and altitude (floats), gain and loss so far (shorts) and the distance so far in metres (int).
	 */
	public static String encodeRouteTrace(float[][] lonLatAlt)
	{
		final java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(4 + 20 * lonLatAlt.length);
		buffer.putInt(lonLatAlt.length);
		double distance = 0;
		float gain = 0f;
		float loss = 0f;
		for (int i = 0; i < lonLatAlt.length; i++) {
			final float[] p = lonLatAlt[i];
			final float climb = i == 0 ? 0f : p[2] - lonLatAlt[i - 1][2];
			gain += Math.max(0f, climb);
			loss += Math.max(0f, -climb);
			if (i > 0) {
				final double dLat = Math.toRadians(p[1] - lonLatAlt[i - 1][1]);
				final double dLon = Math.toRadians(p[0] - lonLatAlt[i - 1][0]) * Math.cos(Math.toRadians(p[1]));
				distance += 6371000.0 * Math.sqrt(dLat * dLat + dLon * dLon);
			}
			buffer.putFloat(p[0]).putFloat(p[1]).putFloat(p[2]);
			buffer.putShort((short) Math.round(gain)).putShort((short) Math.round(loss));
			buffer.putInt((int) Math.round(distance));
		}
		return java.util.Base64.getEncoder().encodeToString(buffer.array());
	}

	/** The route's points in the encoded polyline form that route search results carry (1e-5 degrees). */
	public static String encodePolyline(float[][] lonLatAlt)
	{
		final StringBuilder out = new StringBuilder();
		long lastLat = 0;
		long lastLon = 0;
		for (float[] p : lonLatAlt) {
			final long lat = Math.round(p[1] * 1e5);
			final long lon = Math.round(p[0] * 1e5);
			for (long delta : new long[] { lat - lastLat, lon - lastLon }) {
				long value = delta < 0 ? ~(delta << 1) : delta << 1;
				while (value >= 0x20) {
					out.append((char) ((0x20 | (value & 0x1f)) + 63));
					value >>= 5;
				}
				out.append((char) (value + 63));
			}
			lastLat = lat;
			lastLon = lon;
		}
		return out.toString();
	}

	public synchronized void putRoute(JsonObject route, String encodedTrace, int count)
	{
		route.addProperty("updatedAt", System.currentTimeMillis());
		if (!route.has("isPrivate")) {
			route.addProperty("isPrivate", false);
		}
		routes.put(route.get("id").getAsString(), route);
		final JsonObject trace = new JsonObject();
		trace.addProperty("count", count);
		trace.addProperty("trace", encodedTrace);
		trace.addProperty("version", 1);
		routeTraces.put(route.get("id").getAsString(), trace);
	}

	public synchronized void putTrainingPlan(int id, String name, int sportTypeId)
	{
		final JsonObject plan = new JsonObject();
		plan.addProperty("id", id);
		plan.addProperty("referenceId", id);
		plan.addProperty("name", name);
		plan.addProperty("sportTypeId", sportTypeId);
		// three days a week for four weeks
		final JsonArray days = new JsonArray();
		for (int dayNumber = 1; dayNumber <= 26; dayNumber += (dayNumber % 7 == 5) ? 3 : 2) {
			final JsonObject day = new JsonObject();
			day.addProperty("id", id * 100 + dayNumber);
			day.addProperty("dayNumber", dayNumber);
			days.add(day);
		}
		plan.add("trainingDays", days);
		trainingPlans.put(id, plan);
	}

	/** A story run of the catalogue, with an English and a German voice. */
	public synchronized void putStoryRun(String key, String genre, int sortOrder, boolean purchasable)
	{
		final JsonObject run = new JsonObject();
		run.addProperty("storyRunKey", key);
		run.addProperty("genreKey", genre);
		run.addProperty("storyWriter", "Story writer");
		run.addProperty("soundProducer", "Sound studio");
		run.addProperty("duration", 1800 + 300 * sortOrder);
		run.addProperty("sortOrder", sortOrder);
		run.addProperty("purchasable", purchasable);
		run.addProperty("isNew", sortOrder == 1);
		run.addProperty("releaseDate", "2015-01-01");
		final JsonArray items = new JsonArray();
		for (String language : new String[] { "en", "de" }) {
			final JsonObject item = new JsonObject();
			item.addProperty("language", language);
			item.addProperty("voiceOverArtist", "Voice " + language);
			items.add(item);
		}
		run.add("items", items);
		storyRunCatalogue.add(run);
	}

	private boolean hasStoryRunItem(String key, String language)
	{
		for (JsonElement run : storyRunCatalogue) {
			if (key.equals(str(run.getAsJsonObject(), "storyRunKey"))) {
				for (JsonElement item : run.getAsJsonObject().getAsJsonArray("items")) {
					if (language.equals(str(item.getAsJsonObject(), "language"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** A second of silence: MPEG-1 layer III frames of 417 bytes (128 kbit/s, 44.1 kHz) with empty audio data. */
	private static byte[] silentMp3()
	{
		final byte[] audio = new byte[417 * 38];
		for (int i = 0; i < audio.length; i += 417) {
			audio[i] = (byte) 0xff;
			audio[i + 1] = (byte) 0xfb;
			audio[i + 2] = (byte) 0x90;
		}
		return audio;
	}

	/** The subscription recorded for the user, or null. */
	public synchronized JsonObject getSubscription(long userId)
	{
		return subscriptions.get(userId);
	}

	/** A code that grants these features and products to at most maxUses users. */
	public synchronized void putPromoCode(String code, JsonObject features, JsonObject products, int maxUses)
	{
		final JsonObject promo = new JsonObject();
		promo.add("features", features);
		if (products != null) {
			promo.add("products", products);
		}
		promo.addProperty("maxUses", maxUses);
		promo.addProperty("campaignId", promoCodes.size() + 1);
		promo.addProperty("welcomeTitle", "Welcome");
		promo.addProperty("welcomeMessage", "Code " + code + " redeemed.");
		promoCodes.put(code, promo);
	}

	/** A user with an e-mail login. */
	public synchronized long putUser(String email, String password, String firstName, String lastName)
	{
		final JsonObject userData = new JsonObject();
		userData.addProperty("email", email);
		userData.addProperty("firstName", firstName);
		userData.addProperty("lastName", lastName);
		final long userId = addUser(userData);
		passwords.put(userId, password);
		return userId;
	}

	/** A user who signs in with Facebook: the account of this Facebook id and token. */
	public synchronized long putFacebookUser(String facebookId, String token, String firstName, String lastName)
	{
		final JsonObject userData = new JsonObject();
		userData.addProperty("firstName", firstName);
		userData.addProperty("lastName", lastName);
		final long userId = addUser(userData);
		providerIds.put("facebook:" + facebookId, userId);
		facebookTokens.put(token, userId);
		return userId;
	}

	/** The user's data as the server keeps it. */
	public synchronized JsonObject getUser(long userId)
	{
		return users.get(userId);
	}

	/** A new access token of the user, as a login gives it. */
	public synchronized String putToken(long userId)
	{
		return newToken(userId);
	}

	/** A synced session of the user. */
	public synchronized void putSession(long userId, long startTime, int distance)
	{
		final JsonObject session = new JsonObject();
		final int sessionId = nextSessionId++;
		session.addProperty("id", sessionId);
		session.addProperty("startTime", startTime);
		session.addProperty("distance", distance);
		session.addProperty("updatedAt", System.currentTimeMillis());
		sessions.put(sessionId, session);
		sessionOwners.put(sessionId, userId);
	}

	/** A friendship in a state of the app's (4 requested, 2 accepted, 8 declined, 16 removed). */
	public long putFriendship(long initiatorId, long friendId, int status)
	{
		return social.putFriendship(initiatorId, friendId, status);
	}

	/** The state of the friendship between the two users, 0 if there is none. */
	public int getFriendshipStatus(long userId, long otherId)
	{
		return social.friendshipStatus(userId, otherId);
	}

	/** The statuses posted to Twitter, oldest first. */
	public List<String> getTweets()
	{
		return social.tweets();
	}

	// ---- for the social endpoints (callers hold the server's lock)

	int outageStatus()
	{
		return outageStatus;
	}

	Long userOfToken(String token)
	{
		return accessTokens.get(token);
	}

	JsonObject user(long userId)
	{
		return users.get(userId);
	}

	Map<Long, JsonObject> allUsers()
	{
		return users;
	}

	Map<Integer, JsonObject> allSessions()
	{
		return sessions;
	}

	Long ownerOf(int sessionId)
	{
		return sessionOwners.get(sessionId);
	}

	JsonObject parseBody(byte[] body)
	{
		return parse(body);
	}

	public synchronized List<JsonObject> getAppEvents()
	{
		return new ArrayList<JsonObject>(appEvents);
	}

	public synchronized JsonObject getSession(int id)
	{
		return sessions.get(id);
	}

	/** While set (not 0), every call of the app's server is answered with this status, as in an outage. */
	public synchronized void setOutage(int status)
	{
		outageStatus = status;
	}

	public VoicePacks getVoicePacks()
	{
		return voicePacks;
	}

	public synchronized JsonObject getLiveSession(int id)
	{
		return liveSessions.get(id);
	}

	public synchronized boolean wasPasswordResetRequested(String email)
	{
		return passwordResets.contains(email);
	}

	public synchronized List<JsonObject> getPhotos()
	{
		return new ArrayList<JsonObject>(photos);
	}

	// ---- HTTP

	static final class Answer
	{
		final int status;
		final byte[] body;
		final String contentType;

		Answer(int status, byte[] body, String contentType)
		{
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}
	}

	private static boolean inBox(JsonObject box, float latitude, float longitude)
	{
		if (!box.has("nwLatitude") || !box.has("seLatitude")) {
			return true;
		}
		return latitude <= box.get("nwLatitude").getAsFloat() && latitude >= box.get("seLatitude").getAsFloat()
				&& longitude >= box.get("nwLongitude").getAsFloat() && longitude <= box.get("seLongitude").getAsFloat();
	}

	Answer json(int status, JsonElement body)
	{
		return new Answer(status, (body == null ? "{}" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private Answer error(int status)
	{
		return json(status, new JsonObject());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Answer answer;
		try {
			// the friends requests come gzip-compressed
			final byte[] raw = readAll(exchange.getRequestBody());
			final byte[] body = raw.length > 0 && "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
				? readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw))) : raw;
			final String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
				: String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
			answer = outside.handle(host, exchange.getRequestURI(), body);
			if (answer == null) {
				answer = voicePacks.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
			}
			final String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (answer == null) {
				answer = social.handle(exchange.getRequestMethod(), exchange.getRequestURI(), body, auth);
			}
			if (answer == null) {
				answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body, auth);
			}
		} catch (RuntimeException e) {
			answer = json(400, new JsonObject());
		}
		if (answer.status == 301 || answer.status == 302) {
			exchange.getResponseHeaders().set("Location", new String(answer.body, StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(answer.status, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", answer.contentType);
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(answer.body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private JsonObject parse(byte[] body)
	{
		if (body.length == 0) {
			return new JsonObject();
		}
		final JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
	}

	private static final Pattern ID_PATH = Pattern.compile("^/(users|sessions|routes)/([^/]+)/(\\w+)(?:/(\\w+))?$");
	/** A story run file in the audio bucket: its folder (a hash), the run's key, preview or not, the language. */
	private static final Pattern STORY_RUN_AUDIO = Pattern.compile("^/[0-9a-f]{32}/(\\w+?)_(preview_)?([a-z]{2})\\.mp3$");

	private synchronized Answer route(String method, String path, byte[] rawBody, String auth)
	{
		if (outageStatus != 0) {
			return error(outageStatus);
		}
		final Long userId = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
		final Matcher idPath = ID_PATH.matcher(path);
		final String id = idPath.matches() ? idPath.group(2) : null;
		final String action = idPath.matches() ? idPath.group(3) + (idPath.group(4) == null ? "" : "/" + idPath.group(4)) : null;

		if (path.equals("/settings/app")) {
			return json(200, appSettings);
		}
		if (path.equals("/app/events")) {
			appEvents.add(parse(rawBody));
			return json(200, null);
		}
		if (path.equals("/auth/login/email")) {
			return loginEmail(parse(rawBody), false);
		}
		if (path.equals("/auth/login/facebook")) {
			return loginFacebook(parse(rawBody), false);
		}
		if (path.startsWith("/auth/v2/login/")) {
			final String provider = path.substring("/auth/v2/login/".length());
			if (provider.equals("dradatro")) {
				return loginEmail(parse(rawBody), true);
			}
			if (provider.equals("facebook")) {
				return loginFacebook(parse(rawBody), true);
			}
			return loginProvider(provider, parse(rawBody));
		}
		if (path.equals("/auth/exists")) {
			return checkUserExists(parse(rawBody));
		}
		if (path.equals("/auth/register")) {
			return register(parse(rawBody));
		}
		if (path.equals("/auth/password/reset")) {
			final String email = str(parse(rawBody), "email");
			if (email == null || findByEmail(email) == null) {
				return error(404);
			}
			passwordResets.add(email);
			return json(200, null);
		}
		if ("users".equals(path.split("/").length > 1 ? path.split("/")[1] : "") && "avatar".equals(action) && method.equals("GET")) {
			final byte[] image = avatars.get(Long.valueOf(id));
			return image == null ? error(404) : new Answer(200, image, "image/jpeg");
		}
		if (path.equals("/assets/storyrunning/v11/storyrun_metadata.json")) {
			final JsonObject catalogue = new JsonObject();
			catalogue.add("storyRuns", storyRunCatalogue);
			return json(200, catalogue);
		}
		final Matcher audio = STORY_RUN_AUDIO.matcher(path);
		if (audio.matches()) {
			// the audio and preview files of the catalogue's runs, public as the catalogue
			return hasStoryRunItem(audio.group(1), audio.group(3)) ? new Answer(200, silentMp3(), "audio/mpeg") : error(404);
		}
		if (path.equals("/storyRuns/purchase") || path.equals("/trainingPlans/categorized")) {
			// these need no login for the catalogue; the purchase checks it below
		} else if (userId == null) {
			return error(401);
		}
		if (path.equals("/users/me")) {
			if (method.equals("PUT")) {
				final JsonObject user = users.get(userId);
				for (Map.Entry<String, JsonElement> field : parse(rawBody).entrySet()) {
					if (!field.getKey().equals("id")) {
						user.add(field.getKey(), field.getValue());
					}
				}
			}
			return json(200, me(userId));
		}
		if ("users".equals(path.split("/")[1]) && "avatar".equals(action)) {
			if (!String.valueOf(userId).equals(id)) {
				return error(403);
			}
			avatars.put(userId, rawBody);
			final String url = "http://127.0.0.1:" + getPort() + "/users/" + userId + "/avatar";
			users.get(userId).addProperty("avatarUrl", url);
			final JsonObject result = new JsonObject();
			result.addProperty("avatarUrl", url);
			return json(200, result);
		}
		if (path.equals("/promotion/redeem")) {
			return redeem(userId, str(parse(rawBody), "promoCode"));
		}
		if (path.equals("/sessions/sync/v3")) {
			return syncSessions(userId, parse(rawBody));
		}
		if (path.equals("/sessions/start")) {
			final int sessionId = nextSessionId++;
			final JsonObject live = parse(rawBody);
			live.add("updates", new JsonArray());
			liveSessions.put(sessionId, live);
			sessionOwners.put(sessionId, userId);
			final JsonObject result = new JsonObject();
			result.addProperty("runSessionId", sessionId);
			return json(200, result);
		}
		if (path.equals("/sessions/photos")) {
			final JsonObject photo = parse(rawBody);
			final int assetId = nextAssetId++;
			photo.addProperty("assetId", assetId);
			photos.add(photo);
			final JsonObject result = new JsonObject();
			result.addProperty("assetId", assetId);
			return json(200, result);
		}
		if ("sessions".equals(path.split("/")[1]) && id != null) {
			return sessionCall(userId, Integer.parseInt(id), action, parse(rawBody));
		}
		if (path.equals("/routes/sync")) {
			final JsonObject body = parse(rawBody);
			final long since = body.has("routesUpdatedAt") && !body.get("routesUpdatedAt").isJsonNull() ? body.get("routesUpdatedAt").getAsLong() : 0L;
			final JsonArray changed = new JsonArray();
			for (JsonObject route : routes.values()) {
				if (route.get("updatedAt").getAsLong() > since) {
					changed.add(route);
				}
			}
			final JsonObject result = new JsonObject();
			result.add("routes", changed);
			final JsonArray directories = new JsonArray();
			for (Map.Entry<String, Set<String>> list : routeDirectories.entrySet()) {
				final JsonObject directory = new JsonObject();
				directory.addProperty("id", list.getKey());
				directory.addProperty("name", list.getKey());
				directory.add("routeIds", gson.toJsonTree(list.getValue()));
				directory.addProperty("updatedAt", System.currentTimeMillis());
				directories.add(directory);
			}
			result.add("routeDirectories", directories);
			result.addProperty("now", System.currentTimeMillis());
			return json(200, result);
		}
		if (path.equals("/routes/search")) {
			// Routes whose first point lies in the searched box, one page at a time.
			final JsonObject body = parse(rawBody);
			final JsonArray found = new JsonArray();
			for (JsonObject route : routes.values()) {
				if (inBox(body, route.get("latitude").getAsFloat(), route.get("longitude").getAsFloat())) {
					found.add(route);
				}
			}
			final int perPage = body.has("perPage") ? body.get("perPage").getAsInt() : 20;
			final int page = body.has("page") ? body.get("page").getAsInt() : 1;
			final JsonArray pageRoutes = new JsonArray();
			for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
				pageRoutes.add(found.get(i));
			}
			final JsonObject result = new JsonObject();
			result.add("routes", pageRoutes);
			result.addProperty("totalCount", found.size());
			return json(200, result);
		}
		if ("routes".equals(path.split("/")[1]) && "trace".equals(action)) {
			final JsonObject trace = routeTraces.get(id);
			if (trace == null) {
				return error(404);
			}
			final JsonObject result = new JsonObject();
			result.add("routeTrace", trace);
			return json(200, result);
		}
		if (path.equals("/trainingPlans/categorized")) {
			return categorizedPlans(parse(rawBody));
		}
		if ("users".equals(path.split("/")[1]) && "trainingPlans/details".equals(action)) {
			final JsonArray plans = new JsonArray();
			final Set<Integer> bought = boughtPlans.get(userId);
			if (bought != null) {
				for (Integer planId : bought) {
					plans.add(trainingPlans.get(planId));
				}
			}
			final JsonObject result = new JsonObject();
			result.add("trainingPlans", plans);
			result.add("trainingActivities", new JsonArray());
			return json(200, result);
		}
		if (path.equals("/trainingPlans/purchase")) {
			return purchaseTrainingPlan(userId, parse(rawBody));
		}
		if (path.equals("/storyRuns/purchase")) {
			return purchaseStoryRun(userId, parse(rawBody));
		}
		if (path.equals("/subscriptions/purchase")) {
			return purchaseSubscription(userId, parse(rawBody));
		}
		return error(404);
	}

	// ---- login and registration

	static String str(JsonObject o, String key)
	{
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private Long findByEmail(String email)
	{
		for (Map.Entry<Long, JsonObject> user : users.entrySet()) {
			if (email.equalsIgnoreCase(str(user.getValue(), "email"))) {
				return user.getKey();
			}
		}
		return null;
	}

	private String newToken(long userId)
	{
		final String token = UUID.randomUUID().toString();
		accessTokens.put(token, userId);
		return token;
	}

	/** An unknown e-mail is refused with 403, a wrong password with 401. */
	private Answer loginEmail(JsonObject body, boolean v2)
	{
		final String email = str(body, "email");
		final Long userId = email == null ? null : findByEmail(email);
		if (userId == null) {
			return error(403);
		}
		if (!String.valueOf(str(body, "password")).equals(passwords.get(userId))) {
			return error(401);
		}
		return loggedIn(userId, v2, false);
	}

	/** A Facebook token no account was registered with is refused with 403 (v2) or 401. */
	private Answer loginFacebook(JsonObject body, boolean v2)
	{
		final String token = str(body, "accessToken");
		final Long userId = token == null ? null : facebookTokens.get(token);
		if (userId == null) {
			return error(v2 ? 403 : 401);
		}
		return loggedIn(userId, v2, false);
	}

	/** Google and Docomo sign-in: the provider's user id names the account; a new one is made. */
	private Answer loginProvider(String provider, JsonObject body)
	{
		final String providerUserId = str(body, "userId");
		if (providerUserId == null || str(body, "token") == null) {
			return error(401);
		}
		Long userId = providerIds.get(provider + ":" + providerUserId);
		final boolean created = userId == null;
		if (created) {
			final JsonObject user = new JsonObject();
			user.addProperty("email", str(body, "email"));
			user.addProperty("firstName", str(body, "firstName"));
			user.addProperty("lastName", str(body, "lastName"));
			userId = addUser(user);
			providerIds.put(provider + ":" + providerUserId, userId);
		}
		return loggedIn(userId, true, created);
	}

	private Answer loggedIn(long userId, boolean v2, boolean registrationNeeded)
	{
		final JsonObject result = new JsonObject();
		result.addProperty("accessToken", newToken(userId));
		if (v2) {
			final JsonObject me = users.get(userId).deepCopy();
			me.addProperty("registered", registrationNeeded);
			result.add("me", me);
		} else {
			result.addProperty("userId", userId);
			result.addProperty("uidt", str(users.get(userId), "uidt"));
		}
		return json(200, result);
	}

	private long addUser(JsonObject userData)
	{
		final long userId = nextUserId++;
		userData.addProperty("id", userId);
		userData.addProperty("uidt", "uidt-" + userId);
		users.put(userId, userData);
		return userId;
	}

	private Answer checkUserExists(JsonObject body)
	{
		final String email = str(body, "email");
		boolean exists = email != null && findByEmail(email) != null;
		if (!exists && body.has("fbUserId")) {
			exists = providerIds.containsKey("facebook:" + body.get("fbUserId").getAsString());
		}
		final JsonObject result = new JsonObject();
		result.addProperty("exists", exists);
		return json(200, result);
	}

	/** An e-mail that has an account already is refused with 460. */
	private Answer register(JsonObject body)
	{
		final String email = str(body, "email");
		if (email != null && findByEmail(email) != null) {
			return error(460);
		}
		final JsonObject userData = body.has("userData") && body.get("userData").isJsonObject() ? body.getAsJsonObject("userData") : new JsonObject();
		if (email != null) {
			userData.addProperty("email", email);
		}
		final long userId = addUser(userData);
		if (str(body, "password") != null) {
			passwords.put(userId, str(body, "password"));
		}
		if (str(body, "accessToken") != null) {
			facebookTokens.put(str(body, "accessToken"), userId);
		}
		final JsonObject result = new JsonObject();
		result.addProperty("userId", userId);
		result.addProperty("accessToken", newToken(userId));
		result.addProperty("uidt", str(userData, "uidt"));
		return json(200, result);
	}

	private JsonObject me(long userId)
	{
		final JsonObject userInfo = new JsonObject();
		userInfo.add("userData", users.get(userId));
		final JsonObject settings = new JsonObject();
		settings.addProperty("myFitnessPalConnected", false);
		settings.addProperty("jawboneConnected", false);
		userInfo.add("userSettings", settings);
		final JsonObject me = new JsonObject();
		me.add("userInfo", userInfo);
		me.add("abilities", new JsonObject());
		me.add("notifications", new JsonArray());
		if (redeemedPromotions.containsKey(userId)) {
			me.add("promotion", redeemedPromotions.get(userId));
		}
		final JsonObject products = new JsonObject();
		final JsonArray runs = new JsonArray();
		if (storyRuns.containsKey(userId)) {
			for (String run : storyRuns.get(userId)) {
				runs.add(run);
			}
		}
		products.add("storyRuns", runs);
		me.add("products", products);
		return me;
	}

	// ---- promo codes

	/** Refusals carry errorCode 3 (unknown code), 1 (already redeemed) or 2 (used up). */
	private Answer redeem(long userId, String code)
	{
		final JsonObject promo = code == null ? null : promoCodes.get(code.trim().toUpperCase());
		if (promo == null) {
			return promoError(3);
		}
		Set<Long> redeemers = promoRedeemers.get(code.trim().toUpperCase());
		if (redeemers == null) {
			redeemers = new HashSet<Long>();
			promoRedeemers.put(code.trim().toUpperCase(), redeemers);
		}
		if (redeemers.contains(userId)) {
			return promoError(1);
		}
		if (redeemers.size() >= promo.get("maxUses").getAsInt()) {
			return promoError(2);
		}
		redeemers.add(userId);
		final JsonObject result = new JsonObject();
		result.add("features", promo.get("features"));
		result.addProperty("validTo", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		result.addProperty("customizationToken", "cust-" + code.trim().toLowerCase());
		result.add("campaignId", promo.get("campaignId"));
		result.add("welcomeTitle", promo.get("welcomeTitle"));
		result.add("welcomeMessage", promo.get("welcomeMessage"));
		if (promo.has("products")) {
			result.add("products", promo.get("products"));
			for (JsonElement run : promo.getAsJsonObject("products").getAsJsonArray("storyRuns")) {
				grantStoryRun(userId, run.getAsString());
			}
		}
		redeemedPromotions.put(userId, result);
		return json(200, result);
	}

	private Answer promoError(int code)
	{
		final JsonObject result = new JsonObject();
		result.addProperty("errorCode", code);
		return json(400, result);
	}

	// ---- sessions

	/** A time of change no other change has: syncs page by it without losing sessions that changed together. */
	private long stamp()
	{
		lastChange = Math.max(System.currentTimeMillis(), lastChange + 1);
		return lastChange;
	}

	private Answer syncSessions(long userId, JsonObject body)
	{
		for (String list : new String[] { "newSessions", "changedSessions" }) {
			if (body.has(list) && body.get(list).isJsonArray()) {
				for (JsonElement element : body.getAsJsonArray(list)) {
					final JsonObject session = element.getAsJsonObject();
					int sessionId = session.has("id") && !session.get("id").isJsonNull() ? session.get("id").getAsInt() : -1;
					if (sessionId <= 0 || !userId_owns(userId, sessionId)) {
						sessionId = nextSessionId++;
					}
					session.addProperty("id", sessionId);
					session.addProperty("updatedAt", stamp());
					sessions.put(sessionId, session);
					sessionOwners.put(sessionId, userId);
				}
			}
		}
		if (body.has("deletedSessions") && body.get("deletedSessions").isJsonArray()) {
			for (JsonElement element : body.getAsJsonArray("deletedSessions")) {
				final JsonElement idElement = element.getAsJsonObject().get("id");
				if (idElement != null && !idElement.isJsonNull() && userId_owns(userId, idElement.getAsInt())) {
					sessions.remove(idElement.getAsInt());
					deletedSessions.put(idElement.getAsInt(), stamp());
				}
			}
		}
		final long since = body.has("syncedUntil") ? body.get("syncedUntil").getAsLong() : 0L;
		// deletions since the last sync, by any of the user's devices (this one's own included)
		final JsonArray deletedIds = new JsonArray();
		for (Map.Entry<Integer, Long> deleted : deletedSessions.entrySet()) {
			if (userId_owns(userId, deleted.getKey()) && deleted.getValue() > since) {
				deletedIds.add(deleted.getKey());
			}
		}
		final int maxItems = body.has("maxItems") ? body.get("maxItems").getAsInt() : 50;
		final List<JsonObject> candidates = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, JsonObject> session : sessions.entrySet()) {
			if (userId_owns(userId, session.getKey()) && session.getValue().get("updatedAt").getAsLong() > since) {
				candidates.add(session.getValue());
			}
		}
		candidates.sort((a, b) -> Long.compare(a.get("updatedAt").getAsLong(), b.get("updatedAt").getAsLong()));
		final JsonArray changed = new JsonArray();
		long syncedUntil = since;
		final boolean more = candidates.size() > maxItems;
		for (JsonObject session : candidates.subList(0, Math.min(maxItems, candidates.size()))) {
			changed.add(session);
			syncedUntil = session.get("updatedAt").getAsLong();
		}
		if (!more) {
			for (JsonElement deleted : deletedIds) {
				syncedUntil = Math.max(syncedUntil, deletedSessions.get(deleted.getAsInt()));
			}
		}
		final JsonObject result = new JsonObject();
		result.add("sessions", changed);
		result.add("deletedSessionIds", deletedIds);
		result.addProperty("syncedUntil", syncedUntil);
		result.addProperty("moreItemsAvailable", more);
		return json(200, result);
	}

	private boolean userId_owns(long userId, int sessionId)
	{
		return Long.valueOf(userId).equals(sessionOwners.get(sessionId));
	}

	private Answer sessionCall(long userId, int sessionId, String action, JsonObject body)
	{
		if (!userId_owns(userId, sessionId)) {
			return error(404);
		}
		if (action.equals("details")) {
			final JsonObject session = sessions.get(sessionId);
			return session == null ? error(404) : json(200, session);
		}
		final JsonObject live = liveSessions.get(sessionId);
		if (live == null || live.has("ended")) {
			return error(404);
		}
		if (action.equals("live")) {
			live.getAsJsonArray("updates").add(body);
			final JsonObject result = new JsonObject();
			result.add("cheerings", new JsonArray());
			result.add("maxNumberOfLocations", appSettings.getAsJsonObject("liveTracking").get("maxNumberOfLocations"));
			result.add("updateInterval", appSettings.getAsJsonObject("liveTracking").get("updateInterval"));
			return json(200, result);
		}
		if (action.equals("end")) {
			live.getAsJsonArray("updates").add(body);
			live.addProperty("ended", true);
			final JsonObject session = body.deepCopy();
			session.addProperty("id", sessionId);
			session.add("sportTypeId", live.get("sportTypeId"));
			session.add("startTime", live.get("startTime"));
			session.addProperty("liveTrackingEnabled", true);
			session.addProperty("updatedAt", stamp());
			sessions.put(sessionId, session);
			return json(200, null);
		}
		return error(404);
	}

	// ---- training plans and story runs

	private Answer categorizedPlans(JsonObject body)
	{
		final Set<Integer> sportTypes = new HashSet<Integer>();
		if (body.has("sportTypeIds") && body.get("sportTypeIds").isJsonArray()) {
			for (JsonElement sportType : body.getAsJsonArray("sportTypeIds")) {
				sportTypes.add(sportType.getAsInt());
			}
		}
		final JsonArray plans = new JsonArray();
		for (JsonObject plan : trainingPlans.values()) {
			if (sportTypes.isEmpty() || sportTypes.contains(plan.get("sportTypeId").getAsInt())) {
				plans.add(plan);
			}
		}
		final JsonObject category = new JsonObject();
		// the category the app sells as its first tier (tp_trainingplan_cat1_1)
		category.addProperty("category", "cat1_1");
		category.add("trainingPlans", plans);
		final JsonArray categories = new JsonArray();
		categories.add(category);
		final JsonObject result = new JsonObject();
		result.add("categorizedTrainingPlans", categories);
		return json(200, result);
	}

	/** The verification the app computes: hex SHA-256 of "timestamp|token". */
	static String verification(String timestamp, String token)
	{
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest((timestamp + "|" + (token == null ? "" : token)).getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean verified(JsonObject body)
	{
		final String token = str(body, "purchaseToken");
		final String timestamp = str(body, "purchaseTimestamp");
		return token != null && token.length() > 0 && timestamp != null && verification(timestamp, token).equals(str(body, "purchaseVerification"));
	}

	private static JsonObject status(int status)
	{
		final JsonObject result = new JsonObject();
		result.addProperty("status", status);
		return result;
	}

	/** Status 0 verified, 3 bought already (quota reached), 1 refused. */
	private Answer purchaseTrainingPlan(long userId, JsonObject body)
	{
		if (!verified(body) || !body.has("trainingPlanId") || !trainingPlans.containsKey(body.get("trainingPlanId").getAsInt())) {
			return json(200, status(1));
		}
		Set<Integer> bought = boughtPlans.get(userId);
		if (bought == null) {
			bought = new HashSet<Integer>();
			boughtPlans.put(userId, bought);
		}
		if (!bought.add(body.get("trainingPlanId").getAsInt())) {
			return json(200, status(3));
		}
		return json(200, status(0));
	}

	/**
	 * Status 0 when the purchase token verifies, or when the story run was granted already (by a
	 * promo code); 1 otherwise.
	 */
	private Answer purchaseStoryRun(Long userId, JsonObject body)
	{
		final String key = str(body, "storyRunKey");
		if (key == null) {
			return json(200, status(1));
		}
		final boolean granted = userId != null && storyRuns.containsKey(userId) && storyRuns.get(userId).contains(key);
		final JsonObject gold = userId == null ? null : subscriptions.get(userId);
		if (!granted && !verified(body)) {
			// a running Gold subscription makes every story run free
			return json(200, status(gold != null && gold.get("validTo").getAsLong() > System.currentTimeMillis() ? 0 : 1));
		}
		if (userId != null) {
			grantStoryRun(userId, key);
		}
		return json(200, status(0));
	}

	/**
	 * Records a subscription bought in the store: a known product whose token verifies and that
	 * no other user sent before. It runs a month or a year from the purchase, from the end of the
	 * user's running one when that is later; the same token again only answers the record. A
	 * refusal is 403.
	 */
	private Answer purchaseSubscription(long userId, JsonObject body)
	{
		final String sku = str(body, "sku");
		final String token = str(body, "purchaseToken");
		if (sku == null || !subscriptionMonths.containsKey(sku) || !verified(body)) {
			return error(403);
		}
		final Long owner = subscriptionTokens.get(token);
		if (owner != null && owner != userId) {
			return error(403);
		}
		if (owner == null) {
			final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
			format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			long from;
			try {
				from = format.parse(str(body, "purchaseTimestamp")).getTime();
			} catch (java.text.ParseException e) {
				return error(400);
			}
			final JsonObject running = subscriptions.get(userId);
			if (running != null && running.get("validTo").getAsLong() > from) {
				from = running.get("validTo").getAsLong();
			}
			final java.util.Calendar validTo = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
			validTo.setTimeInMillis(from);
			validTo.add(java.util.Calendar.MONTH, subscriptionMonths.get(sku));
			final JsonObject subscription = new JsonObject();
			subscription.addProperty("sku", sku);
			subscription.addProperty("paymentProviderText", "Google Play");
			subscription.addProperty("validTo", validTo.getTimeInMillis());
			subscriptions.put(userId, subscription);
			subscriptionTokens.put(token, userId);
		}
		final JsonObject result = new JsonObject();
		result.add("subscription", subscriptions.get(userId));
		return json(200, result);
	}

	private void grantStoryRun(long userId, String key)
	{
		Set<String> runs = storyRuns.get(userId);
		if (runs == null) {
			runs = new HashSet<String>();
			storyRuns.put(userId, runs);
		}
		runs.add(key);
	}
}
