package com.dradatro.android.webservice.callbacks;

/**
 * Result of a webservice call. callId is the HTTP status of the answer; local failures (no
 * connection, unreadable answer) report -500.
 */
public interface WebserviceCallback
{
	void onSuccess(int callId, Object response);

	void onError(int callId, Exception e, String response);
}
