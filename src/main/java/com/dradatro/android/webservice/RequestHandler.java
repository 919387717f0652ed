package com.dradatro.android.webservice;

/**
 * A WebserviceRequest that must say how its body is built and how its answer is read.
 */
public abstract class RequestHandler<Req, Resp> extends WebserviceRequest<Req, Resp>
{
	@Override
	public abstract Req createRequest(Object... params);

	@Override
	public abstract Resp parseResponse(String response);
}
