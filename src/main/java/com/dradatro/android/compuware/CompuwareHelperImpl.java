/*
 * Satisfies the monitoring helper interface with no agent behind it. Startup, crash reporting and
 * shutdown do nothing; entering and leaving an action and reported values go to the debug log;
 * errors go to the error log with their throwable; requests pass through untouched.
 */
package com.dradatro.android.compuware;

import android.content.Context;

import com.dradatro.android.common.util.log.LogFacade;
import com.dradatro.android.interfaces.CompuwareHelperInterface;
import com.squareup.okhttp.Request;

/**
 * The monitoring agent is not part of this build: actions and values are only logged and requests
 * go out unchanged.
 */
public class CompuwareHelperImpl implements CompuwareHelperInterface {
    private static final String TAG = "CompuwareHelperImpl";

    @Override
    public void startup(Context context, String appKey, String url, boolean useCertificate, Object certificate) {
    }

    @Override
    public void enableCrashReporting(boolean enable) {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void beforeInvocation(String actionName) {
        LogFacade.debug(TAG, "enter " + actionName);
    }

    @Override
    public void afterInvocation(String actionName) {
        LogFacade.debug(TAG, "leave " + actionName);
    }

    @Override
    public void reportError(String message, Throwable throwable) {
        LogFacade.error(TAG, message, throwable);
    }

    @Override
    public void reportValue(String name, Object value) {
        LogFacade.debug(TAG, name + ": " + value);
    }

    @Override
    public Request requestInterception(Request request, String url) {
        // The same request object comes back, so the caller's request goes on exactly as built;
        // url is not used.
        return request;
    }
}
