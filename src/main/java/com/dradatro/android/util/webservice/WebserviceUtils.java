package com.dradatro.android.util.webservice;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;

import com.dradatro.android.util.async.WebserviceRequestBuilder;
import com.dradatro.android.webservice.RequestHandler;

/**
 * The session detail screen's request builder.
 */
public final class WebserviceUtils
{
	/** The session with all its traces. */
	public static RequestHandler<RunSessionDetailRequest, RunSessionDetailResponse> getSessionDetailRequest()
	{
		return WebserviceRequestBuilder.getRunSessionDetail();
	}
}
