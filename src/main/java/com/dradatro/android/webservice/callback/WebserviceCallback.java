package com.dradatro.android.webservice.callback;

/**
 * The same callback as callbacks.WebserviceCallback, under the package name some callers import.
 */
public interface WebserviceCallback extends com.dradatro.android.webservice.callbacks.WebserviceCallback
{
}
