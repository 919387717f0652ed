package com.dradatro.android.util.events;

import at.dradatro.server.comm.resources.data.apps.AppEvent;

import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.WebserviceRequest;

import java.util.Map;

/**
 * Builds the request that reports an app event (such as the install) to the server.
 */
public final class AppEventHelper
{
	public static WebserviceRequest<AppEvent, Void> createEvent(String name, Map<String, String> parameters, long timestamp)
	{
		final AppEvent event = new AppEvent();
		event.setName(name);
		event.setParameters(parameters);
		event.setTimestamp(timestamp);
		return new WebserviceRequest<AppEvent, Void>()
		{
			@Override
			public AppEvent createRequest(Object... params)
			{
				return event;
			}
		};
	}
}
