package com.dradatro.android.util.async;

import at.dradatro.server.comm.resources.data.routes.RouteSyncRequest;
import at.dradatro.server.comm.resources.data.routes.SyncListResponse;

import com.dradatro.android.webservice.RequestHandler;

/**
 * The routes screen's request builder.
 */
public final class RouteSyncUtils
{
	/** The routes changed since the last sync. */
	public static RequestHandler<RouteSyncRequest, SyncListResponse> getRouteSyncIdentifier()
	{
		return WebserviceRequestBuilder.routeSync();
	}
}
