// Stand-in for the zendelia ad SDK: the web view that shows an ad.
package com.zendelia.sdk.adview;

import android.content.Context;
import android.webkit.WebView;

import com.zendelia.sdk.mraid.JavaScriptInterface;

import java.util.ArrayList;
import java.util.List;

public class YocAdView extends WebView {
    public interface YocAdViewListener {
        void onDetached();
    }

    private final List<YocAdViewListener> listeners = new ArrayList<YocAdViewListener>();

    public YocAdView(Context context, JavaScriptInterface jsInterface) {
        super(context);
        addJavascriptInterface(jsInterface, "bridge");
    }

    public void addListener(YocAdViewListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (YocAdViewListener listener : listeners) {
            listener.onDetached();
        }
    }
}
