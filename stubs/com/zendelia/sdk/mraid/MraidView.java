// Stand-in for the zendelia ad SDK: the web view of an expanded rich media ad.
package com.zendelia.sdk.mraid;

import android.content.Context;
import android.webkit.WebView;

public class MraidView extends WebView {
    public MraidView(Context context) {
        super(context);
    }

    public void loadAdFromUrl(String url) {
        loadUrl(url);
    }
}
