package com.dradatro.android.webservice;

import com.dradatro.android.network.ServerRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP call whose answer is read as text. Built with a URL it is a plain call; the request
 * builders override createRequest and parseResponse to give a call its body and typed result.
 */
public class WebserviceRequest<Req, Resp> extends HttpRequestTypes<String> implements ServerRequest<Req, Resp>
{
	public WebserviceRequest()
	{
		super(null);
	}

	public WebserviceRequest(String url)
	{
		super(url);
	}

	/** No body unless a builder gives one. */
	@Override
	public Req createRequest(Object... params)
	{
		return null;
	}

	/** No typed result unless a builder gives one. */
	@Override
	public Resp parseResponse(String response)
	{
		return null;
	}

	@Override
	protected Object readResponse(InputStream stream)
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Webservice.Log.e("WebService_lib", "could not read the answer", e);
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}
	}
}
