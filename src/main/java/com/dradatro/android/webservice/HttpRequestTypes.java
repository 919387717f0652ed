/*
 * Collects a URL, headers and a body; execute then sends them in one blocking call over
 * Webservice.getClient's client. It stores the status and whatever the subclass's readResponse
 * makes of the answer stream, so getResponseCode and getResponse mean something only after execute
 * returns.
 */
package com.dradatro.android.webservice;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One blocking HTTP call over the webservice's client: headers and an optional JSON body in, the
 * status and the answer (as readResponse turns it) out.
 */
public abstract class HttpRequestTypes<T>
{
	public enum HttpMethod
	{
		GET, POST, PUT, DELETE
	}

	private String requestUrl;
	/**
	 * Insertion order is kept, and a later addHeader with the same key replaces the earlier value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private byte[] body;
	private String contentType = "application/json";
	private int responseCode;
	private Object response;

	public HttpRequestTypes(String p_requestUrl)
	{
		this.requestUrl = p_requestUrl;
	}

	protected abstract Object readResponse(InputStream p_responseStream);

	public void setRequestUrl(String requestUrl)
	{
		this.requestUrl = requestUrl;
	}

	public String getRequestUrl()
	{
		return requestUrl;
	}

	public void addHeader(String key, String value)
	{
		if (key != null && value != null) {
			headers.put(key, value);
		}
	}

	public void setBody(byte[] body, String contentType)
	{
		this.body = body;
		this.contentType = contentType;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public Object getResponse()
	{
		return response;
	}

	public void execute(HttpMethod method) throws IOException
	{
		final Request.Builder builder = new Request.Builder().url(requestUrl);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		// A body is built for every method, but only POST and PUT carry it; no body sends an empty
		// one, with JSON as the content type unless setBody chose another.
		final RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), body == null ? new byte[0] : body);
		switch (method) {
		case POST:
			builder.post(requestBody);
			break;
		case PUT:
			builder.put(requestBody);
			break;
		case DELETE:
			builder.delete();
			break;
		default:
			builder.get();
			break;
		}
		final Response httpResponse = Webservice.getClient().newCall(builder.build()).execute();
		// Any status, 4xx and 5xx included, is stored rather than thrown, and readResponse reads
		// the answer stream for each of them.
		responseCode = httpResponse.code();
		response = readResponse(httpResponse.body().byteStream());
	}
}
