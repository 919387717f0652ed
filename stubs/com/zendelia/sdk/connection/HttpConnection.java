// Stand-in for the zendelia ad SDK: its HTTP client. No ad server is reached on this machine: every
// request answers on the handler with a failure (what 1, an Exception in obj).
package com.zendelia.sdk.connection;

import android.os.Handler;

public final class HttpConnection {
    private final Handler handler;

    public HttpConnection(Handler handler) {
        this.handler = handler;
    }

    public void get(String url) {
        handler.sendMessage(handler.obtainMessage(1, new Exception("ad server not reachable: " + url)));
    }
}
