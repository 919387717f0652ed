/*
 * Sends Retrofit requests over HttpURLConnection with the whole request body gzip-compressed in
 * memory before it is written. Because compression finishes first, the connection can stream in
 * fixed-length mode using the compressed byte count. The gzip content-encoding header is not set
 * here; the request interceptor in FriendCommunication adds it.
 */
package com.dradatro.android.friends.model.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.mime.TypedOutput;

public final class DradatroGzipUrlConnectionClient extends DradatroUrlConnectionClient {
	/**
	 * Copies the method and every Retrofit header onto the connection, then writes the body only
	 * when one exists, so body-less requests never enable output.
	 */
	@Override final void prepareRequest(HttpURLConnection connection, Request request) throws IOException {
	    connection.setRequestMethod(request.getMethod());
	    connection.setDoInput(true);

	    for (Header header : request.getHeaders()) {
	    	connection.addRequestProperty(header.getName(), header.getValue());
	    }

	    TypedOutput body = request.getBody();
	    try {
	    	if (body != null) {
	    		byte[] zipped = getZippedBody(body);
	    		connection.setDoOutput(true);
	    		// The content type comes from the body's own mime type; the interceptor also adds
	    		// a content-type header.
	    		connection.addRequestProperty("Content-Type", body.mimeType());
	    		long length = zipped.length;
	    		if (length != -1) {
	    			connection.setFixedLengthStreamingMode((int) length);
	    			connection.addRequestProperty("Content-Length", String.valueOf(length));
	    		} else {
	    			connection.setChunkedStreamingMode(4096);
	    		}
	    		connection.getOutputStream().write(zipped);
	    	}
	    } catch (Exception e) {
	    	// Errors while compressing or writing the body are printed and fail the request.
	    	e.printStackTrace();
	    	// IOExceptions are rethrown unchanged and any other failure is wrapped, so callers
	    	// only ever see IOException.
	    	if (e instanceof IOException) {
	    		throw (IOException) e;
	    	}
	    	throw new IOException(e);
	    }
	}

	/**
	 * Serializes the body into a byte buffer, then gzips that buffer into a second one.
	 */
	private byte[] getZippedBody(TypedOutput body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
    	body.writeTo(out);
    	out.close();
    	byte[] raw = out.toByteArray();

    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	GZIPOutputStream gz = new GZIPOutputStream(bos);
    	gz.write(raw);
    	// Closing the gzip stream finishes the deflate data and writes the trailer; reading bos
    	// before this would return an incomplete archive.
    	gz.close();
    	return bos.toByteArray();
	}
}
