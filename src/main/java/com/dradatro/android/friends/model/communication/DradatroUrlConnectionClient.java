/*
 * Runs each Retrofit request over a new HttpURLConnection. execute opens the connection and sets
 * the timeouts, prepareRequest copies the method, headers and body onto it, and readResponse turns
 * the status, headers and body stream into a Retrofit Response. Both steps are package-private, so
 * subclasses in the same package can replace them. The order matters: the body must be written
 * before the response is read, because asking for the response code sends the request.
 */
package com.dradatro.android.friends.model.communication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit client over HttpURLConnection whose request preparation subclasses can replace.
 */
public class DradatroUrlConnectionClient implements Client {

    /**
     * Up to 15 s to connect and up to 20 s of waiting between reads; passing either limit throws a
     * SocketTimeoutException out of execute.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000;
    private static final int READ_TIMEOUT_MILLIS = 20 * 1000;

    @Override
    public Response execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(READ_TIMEOUT_MILLIS);
        prepareRequest(connection, request);
        return readResponse(connection);
    }

    void prepareRequest(HttpURLConnection connection, Request request) throws IOException {
        connection.setRequestMethod(request.getMethod());
        connection.setDoInput(true);
        for (Header header : request.getHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        TypedOutput body = request.getBody();
        if (body != null) {
            // setDoOutput must come before getOutputStream, which otherwise throws.
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", body.mimeType());
            // Writing the body is the last step, because request properties can no longer be
            // changed once the output stream is open.
            body.writeTo(connection.getOutputStream());
        }
    }

    Response readResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        String reason = connection.getResponseMessage();
        // Some responses carry no reason phrase; the empty string keeps the reason passed to
        // Response non-null.
        if (reason == null) {
            reason = "";
        }
        List<Header> headers = new ArrayList<>();
        // Each value of a multi-valued field becomes its own Header. HttpURLConnection also lists
        // the status line under a null key, so one header has a null name.
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            String name = field.getKey();
            for (String value : field.getValue()) {
                headers.add(new Header(name, value));
            }
        }
        final String mimeType = connection.getContentType();
        // This is -1 when the server sends no length, and that value is passed on as the body
        // length.
        final int length = connection.getContentLength();
        // For status 400 and above, getInputStream throws, so the error stream is used instead. It
        // is null when there is no error body, and the Response then has no body.
        final InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // The live stream is wrapped without being read: in() returns the same stream on every
        // call, so the body can be consumed only once.
        TypedInput body = stream == null ? null : new TypedInput() {
            @Override
            public String mimeType() {
                return mimeType;
            }

            @Override
            public long length() {
                return length;
            }

            @Override
            public InputStream in() throws IOException {
                return stream;
            }
        };
        return new Response(connection.getURL().toString(), status, reason, headers, body);
    }
}
