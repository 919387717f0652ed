// Stand-in for the outside services the app calls: the URL shortener (a small working one), and
// plain stand-ins for the weather service, reverse geocoding (the nearest of a few known towns) and
// map tiles. Reached on the stub server's port, by path (the geocoding address is the setting
// dradatro.geocode.baseUrl) or, as an HTTP proxy set with http.proxyHost/http.proxyPort, by host.
package com.dradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class OutsideServices
{
	private final StubServer server;
	private final List<String> shortened = new ArrayList<String>();
	/** Towns reverse geocoding knows: name, latitude, longitude. */
	private static final Object[][] TOWNS = { { "Linz", 48.306, 14.286 }, { "Vienna", 48.208, 16.373 },
		{ "Innsbruck", 47.269, 11.404 }, { "Salzburg", 47.809, 13.055 }, { "Graz", 47.071, 15.439 } };

	OutsideServices(StubServer server)
	{
		this.server = server;
	}

	/** The answer of an outside service, or null when the call is for the app's server. */
	StubServer.Answer handle(String host, URI uri, byte[] body)
	{
		final String path = uri.getPath();
		final String h = host == null ? "" : host;
		if (h.contains("tinyurl") || path.equals("/api-create.php")) {
			return shorten(query(uri, "url"));
		}
		if (path.startsWith("/s/")) {
			return expand(path.substring(3));
		}
		if (h.contains("wunderground") || path.matches("/api/[^/]+/conditions/.*")) {
			return weather();
		}
		if (h.contains("googleapis") || path.equals("/maps/api/geocode/json")) {
			return geocode(query(uri, "latlng"));
		}
		if (h.startsWith("tile.") || h.contains(".tile.") || path.startsWith("/tiles/")) {
			// The same tile comes back for every zoom level and position, unlike a tile server,
			// whose tiles show the map at the place asked for.
			return new StubServer.Answer(200, tile(), "image/png");
		}
		return null;
	}

	private static String query(URI uri, String key)
	{
		final String raw = uri.getRawQuery();
		if (raw == null) {
			return null;
		}
		for (String pair : raw.split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Answers the short address as plain text, as the shortener does. */
	private synchronized StubServer.Answer shorten(String url)
	{
		if (url == null || url.isEmpty()) {
			return new StubServer.Answer(400, "Error".getBytes(StandardCharsets.UTF_8), "text/plain");
		}
		int index = shortened.indexOf(url);
		if (index < 0) {
			shortened.add(url);
			index = shortened.size() - 1;
		}
		// Short addresses point at the stub server and use the base-36 index of the long address,
		// so the same address always gets the same short one. For example, the 37th address
		// shortened has index 36 and gets /s/10, whereas the service hands out its own host and
		// codes.
		final String shortUrl = server.getBaseUrl() + "/s/" + Integer.toString(index, 36);
		return new StubServer.Answer(200, shortUrl.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	private synchronized StubServer.Answer expand(String key)
	{
		try {
			final int index = Integer.parseInt(key, 36);
			if (index >= 0 && index < shortened.size()) {
				return new StubServer.Answer(301, shortened.get(index).getBytes(StandardCharsets.UTF_8), "text/plain");
			}
		} catch (NumberFormatException e) {
			// not a short address
		}
		return new StubServer.Answer(404, new byte[0], "text/plain");
	}

	/**
	 * Every place gets the same conditions (18 °C, partly cloudy, wind from 270 degrees), unlike
	 * the weather service, which reports the observation for the location asked about.
	 */
	private StubServer.Answer weather()
	{
		final JsonObject observation = new JsonObject();
		observation.addProperty("icon", "partlycloudy");
		observation.addProperty("weather", "Partly Cloudy");
		observation.addProperty("temp_c", 18.0f);
		observation.addProperty("wind_kph", 10.0f);
		observation.addProperty("wind_degrees", 270);
		observation.addProperty("relative_humidity", "60%");
		final JsonObject result = new JsonObject();
		result.add("current_observation", observation);
		return server.json(200, result);
	}

	/** The town nearest to "latitude,longitude", within 50 km; no result farther away. */
	private StubServer.Answer geocode(String latlng)
	{
		final JsonArray results = new JsonArray();
		final String[] position = latlng == null ? new String[0] : latlng.split(",");
		// A missing or malformed latlng gets HTTP 400 here, while the geocoding service answers
		// 200 and reports INVALID_REQUEST only in the status field.
		if (position.length != 2) {
			final JsonObject invalid = new JsonObject();
			invalid.add("results", results);
			invalid.addProperty("status", "INVALID_REQUEST");
			return server.json(400, invalid);
		}
		final double latitude = Double.parseDouble(position[0]);
		final double longitude = Double.parseDouble(position[1]);
		Object[] nearest = null;
		double nearestKm = 50;
		// Only five towns are known, and a result carries just a locality name, whereas the
		// service covers any position and gives full addresses. For example, 48.3,14.3 lies about
		// 1.2 km from Linz and gives Linz, while a point more than 50 km from every town gives
		// ZERO_RESULTS.
		for (Object[] town : TOWNS) {
			final double dLat = Math.toRadians((Double) town[1] - latitude);
			final double dLon = Math.toRadians((Double) town[2] - longitude) * Math.cos(Math.toRadians(latitude));
			final double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
			if (km < nearestKm) {
				nearest = town;
				nearestKm = km;
			}
		}
		final JsonObject result = new JsonObject();
		result.add("results", results);
		result.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
		if (nearest == null) {
			return server.json(200, result);
		}
		final JsonObject component = new JsonObject();
		component.addProperty("long_name", (String) nearest[0]);
		final JsonArray types = new JsonArray();
		types.add("locality");
		component.add("types", types);
		final JsonArray components = new JsonArray();
		components.add(component);
		final JsonObject first = new JsonObject();
		first.add("address_components", components);
		results.add(first);
		return server.json(200, result);
	}

	/** A 256x256 PNG of one light green. */
	private static byte[] tile()
	{
		final int size = 256;
		final ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(0xc8);
				raw.write(0xe6);
				raw.write(0xc8);
			}
		}
		final Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		final ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(png, "IHDR", new byte[] { 0, 0, 1, 0, 0, 0, 1, 0, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data)
	{
		final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		final CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value)
	{
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
