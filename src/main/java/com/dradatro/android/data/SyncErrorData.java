package com.dradatro.android.data;

/**
 * Posted when a sync request failed, with the server's error.
 */
public class SyncErrorData {
    public final int errorCode;
    public final Exception exception;
    public final String message;

    public SyncErrorData(int errorCode, Exception exception, String message) {
        this.errorCode = errorCode;
        this.exception = exception;
        this.message = message;
    }
}
