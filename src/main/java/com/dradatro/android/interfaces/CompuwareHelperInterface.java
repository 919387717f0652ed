package com.dradatro.android.interfaces;

import android.content.Context;

import com.squareup.okhttp.Request;

/**
 * The app-monitoring agent: started once, told about actions (web requests) and errors.
 */
public interface CompuwareHelperInterface {
    void startup(Context context, String appKey, String url, boolean useCertificate, Object certificate);

    void enableCrashReporting(boolean enable);

    void shutdown();

    void beforeInvocation(String actionName);

    void afterInvocation(String actionName);

    void reportError(String message, Throwable throwable);

    void reportValue(String name, Object value);

    /**
     * The request to send instead, tagged for the agent.
     */
    Request requestInterception(Request request, String url);
}
