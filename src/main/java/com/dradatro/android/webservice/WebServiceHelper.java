/*
 * Forwards the registration screen's user-exists check to Webservice.checkUserExists, which runs
 * it in the background without logging in first.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.network.ServerRequest;
import com.dradatro.android.webservice.callback.NetworkCallback;

/**
 * The registration screen's call, made through Webservice.
 */
public final class WebServiceHelper
{
	private WebServiceHelper()
	{
	}

	public static void checkUserExist(ServerRequest<?, ?> request, NetworkCallback callback)
	{
		Webservice.checkUserExists(request, callback);
	}
}
