package com.dradatro.android.webservice.callback;

/**
 * The same listener as callbacks.DownloadListener, under the package name some callers import.
 */
public interface DownloadListener extends com.dradatro.android.webservice.callbacks.DownloadListener, WebserviceCallback
{
}
