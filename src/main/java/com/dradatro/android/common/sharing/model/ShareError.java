/*
 * Wraps the exception behind a failed share. A null exception is replaced by a generic "Unknown
 * reason" exception, so getError never returns null.
 */
package com.dradatro.android.common.sharing.model;

public class ShareError
{
    private final Exception error;

    public ShareError(Exception exception)
    {
        if (exception == null)
        {
            error = new Exception("Unknown reason");
            return;
        }

        error = exception;
    }

    public final Exception getError()
    {
        return error;
    }
}
