package com.dradatro.android.network;

/**
 * A call's two halves: the body to send, and the typed result read from the answer.
 */
public interface ServerRequest<Req, Resp>
{
	Req createRequest(Object... params);

	Resp parseResponse(String response);
}
