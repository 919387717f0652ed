/*
 * Mutable holder around a ShareCallback; the public field allows the listener to be swapped or
 * cleared after construction.
 */
package com.dradatro.android.common.sharing.model;

import com.dradatro.android.common.sharing.listener.ShareCallback;

public final class ShareListenerHolder
{
    public ShareCallback listener;

    public ShareListenerHolder(ShareCallback shareCallback)
    {
        listener = shareCallback;
    }
}
