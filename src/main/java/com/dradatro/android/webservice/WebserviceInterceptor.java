package com.dradatro.android.webservice;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Gives every call of a client it is added to the webservice's default headers (access token,
 * customization token) that the call does not set itself.
 */
public class WebserviceInterceptor implements Interceptor
{
	/**
	 * A named value describing a reported event.
	 */
	public static class EventDescription extends WebServiceInterceptor.EventParameter
	{
		public EventDescription(String name, Object value)
		{
			super(name, value);
		}
	}

	@Override
	public Response intercept(Chain chain) throws IOException
	{
		final Request request = chain.request();
		final Request.Builder builder = request.newBuilder();
		final Hashtable<String, String> headers = Webservice.getDefaultHeaders();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (request.header(header.getKey()) == null) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		return chain.proceed(builder.build());
	}
}
