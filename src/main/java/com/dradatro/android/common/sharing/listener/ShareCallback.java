/*
 * Single-method callback through which a prepared ShareRequest is handed to its listener.
 */
package com.dradatro.android.common.sharing.listener;

import com.dradatro.android.common.sharing.request.ShareRequest;

public interface ShareCallback
{
    void onRequestReady(ShareRequest request);
}
