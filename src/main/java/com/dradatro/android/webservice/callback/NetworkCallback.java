package com.dradatro.android.webservice.callback;

/**
 * Result of a WebServiceHelper call: the same contract as WebserviceCallback.
 */
public interface NetworkCallback extends WebserviceCallback
{
}
