package com.dradatro.android.network.callback;

import com.dradatro.android.webservice.callbacks.WebserviceCallback;

/**
 * Result of a ServerClient call: the same contract as WebserviceCallback.
 */
public interface ResponseCallback extends WebserviceCallback
{
}
