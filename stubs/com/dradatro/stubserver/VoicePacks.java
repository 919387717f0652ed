// Part of the stand-in for the app's server: the voice feedback packs it offers for download, kept
// in memory and sent as a zip at GET /voicefeedback/{language}/{version}/{type}/{systemName}.zip.
package com.dradatro.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VoicePacks
{
	private static final Pattern PATH = Pattern.compile("^/voicefeedback/([^/]+)/(\\d+)/(\\d+)/([^/]+)\\.zip$");

	/** "systemName/version" to the pack's files by name. */
	private final Map<String, Map<String, byte[]>> packs = new LinkedHashMap<String, Map<String, byte[]>>();

	/** Offers the voice of a language (its system name, e.g. "de") in this version with these files. */
	public synchronized void put(String systemName, int version, Map<String, byte[]> files)
	{
		packs.put(systemName + "/" + version, new LinkedHashMap<String, byte[]>(files));
	}

	/** The pack as a zip; 404 for a pack the server does not offer; null when the path is another call's. */
	synchronized StubServer.Answer handle(String method, String path)
	{
		final Matcher matcher = PATH.matcher(path);
		if (!method.equals("GET") || !matcher.matches()) {
			return null;
		}
		final Map<String, byte[]> files = packs.get(matcher.group(4) + "/" + matcher.group(2));
		if (files == null) {
			return new StubServer.Answer(404, new byte[0], "application/zip");
		}
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try {
			final ZipOutputStream out = new ZipOutputStream(zip);
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				out.putNextEntry(new ZipEntry(file.getKey()));
				out.write(file.getValue());
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new StubServer.Answer(200, zip.toByteArray(), "application/zip");
	}
}
