// Stand-in for the zendelia ad SDK: the object an ad's script calls, handing each call to its delegate.
package com.zendelia.sdk.mraid;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
    private JavaScriptBridgeDelegate delegate;

    public void setDelegate(JavaScriptBridgeDelegate delegate) {
        this.delegate = delegate;
    }

    @JavascriptInterface
    public void close() {
        if (delegate != null) {
            delegate.close();
        }
    }

    @JavascriptInterface
    public void open(String url) {
        if (delegate != null) {
            delegate.openInBrowser(url);
        }
    }
}
