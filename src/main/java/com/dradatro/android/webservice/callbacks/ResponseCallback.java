package com.dradatro.android.webservice.callbacks;

import java.util.Hashtable;

/**
 * Raw answer of an HTTP call made by HttpClientHelper: the status, the body and the headers.
 */
public interface ResponseCallback
{
	void onSuccess(int statusCode, String response, Hashtable<String, String> headers);

	void onError(int statusCode, Exception e, String response, Hashtable<String, String> headers);
}
